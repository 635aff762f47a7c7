/*
 * Inflates fragment_remove and resolves, once at construction, its run button, status label and
 * progress bar; this screen has no input fields.
 */
package lhc.app.PrefixNumber.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import lhc.app.PrefixNumber.R

/** View binding of fragment_remove, written by hand. */
class FragmentRemoveBinding private constructor(val root: View) {
    val btnRemove: Button = root.findViewById(R.id.btnRemove)
    val lblStatus: TextView = root.findViewById(R.id.lblStatus)
    val prgbar: ProgressBar = root.findViewById(R.id.prgbar)

    companion object {
        // The usual inflater rule holds: with attachToParent true, root is parent.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentRemoveBinding(inflater.inflate(R.layout.fragment_remove, parent, attachToParent))
    }
}
