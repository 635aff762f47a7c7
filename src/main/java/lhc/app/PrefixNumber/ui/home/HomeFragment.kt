/*
 * Shows a screen whose one text view mirrors the text LiveData of HomeViewModel. onCreateView
 * inflates the view binding and subscribes with the view's lifecycle owner. onDestroyView then
 * drops the binding, and binding must not be read after that.
 */
package lhc.app.PrefixNumber.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import lhc.app.PrefixNumber.databinding.FragmentHomeBinding

class HomeFragment : Fragment() {

    /**
     * Owned from onCreateView to onDestroyView, and null outside that span.
     */
    private var _binding: FragmentHomeBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val homeViewModel =
            ViewModelProvider(this).get(HomeViewModel::class.java)

        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        val root: View = binding.root

        val textView: TextView = binding.textHome
        // Observing with viewLifecycleOwner ties the subscription to this view, so updates stop
        // when it is destroyed and no stale TextView is written.
        homeViewModel.text.observe(viewLifecycleOwner) {
            textView.text = it
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
