/*
 * Inflates fragment_dashboard and resolves its single text view once, at construction.
 */
package lhc.app.PrefixNumber.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lhc.app.PrefixNumber.R

/** View binding of fragment_dashboard, written by hand. */
class FragmentDashboardBinding private constructor(val root: View) {
    val textDashboard: TextView = root.findViewById(R.id.text_dashboard)

    companion object {
        // Hands parent and attachToParent straight to the inflater, so root is parent whenever
        // attachToParent is true.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentDashboardBinding(inflater.inflate(R.layout.fragment_dashboard, parent, attachToParent))
    }
}
