/*
 * Inflates fragment_home and resolves its text view once, at construction, exposing it beside
 * root.
 */
package lhc.app.PrefixNumber.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lhc.app.PrefixNumber.R

/** View binding of fragment_home, written by hand. */
class FragmentHomeBinding private constructor(val root: View) {
    val textHome: TextView = root.findViewById(R.id.text_home)

    companion object {
        // Passing attachToParent true would make root the parent rather than the inflated layout.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentHomeBinding(inflater.inflate(R.layout.fragment_home, parent, attachToParent))
    }
}
