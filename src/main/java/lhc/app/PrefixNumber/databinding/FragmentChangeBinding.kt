/*
 * Inflates fragment_change and resolves, once at construction, the old and new prefix inputs, the
 * run button and the two status views, which callers then reach as typed fields.
 */
package lhc.app.PrefixNumber.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import lhc.app.PrefixNumber.R

/** View binding of fragment_change, written by hand. */
class FragmentChangeBinding private constructor(val root: View) {
    val txtOldPrefix: EditText = root.findViewById(R.id.txtOldPrefix)
    val txtNewPrefix: EditText = root.findViewById(R.id.txtNewPrefix)
    val btnChangePrefix: Button = root.findViewById(R.id.btnChangePrefix)
    val lblStatus: TextView = root.findViewById(R.id.lblStatus)
    val prgbar: ProgressBar = root.findViewById(R.id.prgbar)

    companion object {
        // With attachToParent false, parent only supplies layout params and root is the inflated
        // layout; a null parent leaves those params unresolved.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentChangeBinding(inflater.inflate(R.layout.fragment_change, parent, attachToParent))
    }
}
