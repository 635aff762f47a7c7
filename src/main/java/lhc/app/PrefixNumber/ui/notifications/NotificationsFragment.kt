/*
 * Shows a screen whose one text view mirrors the text LiveData of NotificationsViewModel.
 * onCreateView inflates the binding and observes with the view's lifecycle owner, so text updates
 * follow the view rather than the fragment. onDestroyView clears the binding, and the getter would
 * throw if it were read after that.
 */
package lhc.app.PrefixNumber.ui.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import lhc.app.PrefixNumber.databinding.FragmentNotificationsBinding

class NotificationsFragment : Fragment() {

    private var _binding: FragmentNotificationsBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val notificationsViewModel =
            ViewModelProvider(this).get(NotificationsViewModel::class.java)

        _binding = FragmentNotificationsBinding.inflate(inflater, container, false)
        val root: View = binding.root

        val textView: TextView = binding.textNotifications
        // viewLifecycleOwner, not the fragment, bounds this observer, so a recreated view does not
        // gain a second subscription on an old TextView.
        notificationsViewModel.text.observe(viewLifecycleOwner) {
            textView.text = it
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
