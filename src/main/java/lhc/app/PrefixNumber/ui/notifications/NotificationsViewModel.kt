/*
 * Keeps a fixed notifications message in private MutableLiveData and exposes it only as read-only
 * LiveData.
 */
package lhc.app.PrefixNumber.ui.notifications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "No notifications."
    }
    val text: LiveData<String> = _text
}
