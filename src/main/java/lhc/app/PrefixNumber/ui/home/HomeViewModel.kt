/*
 * Holds the fixed home message in private MutableLiveData, set at construction so it is there
 * before any observer, and exposes it read-only.
 */
package lhc.app.PrefixNumber.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "Rewrite the phone numbers in your contacts: pick a tool below."
    }
    val text: LiveData<String> = _text
}
