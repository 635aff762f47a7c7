/*
 * Holds a fixed dashboard message in private MutableLiveData and exposes it read-only as LiveData,
 * so observers cannot change it.
 */
package lhc.app.PrefixNumber.ui.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DashboardViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is the dashboard."
    }
    val text: LiveData<String> = _text
}
