/*
 * Inflates fragment_format and resolves, once at construction, the format input, the run button,
 * the status label and the progress bar as typed fields.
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

/** View binding of fragment_format, written by hand. */
class FragmentFormatBinding private constructor(val root: View) {
    val txtFormat: EditText = root.findViewById(R.id.txtFormat)
    val btnFormat: Button = root.findViewById(R.id.btnFormat)
    val lblStatus: TextView = root.findViewById(R.id.lblStatus)
    val prgbar: ProgressBar = root.findViewById(R.id.prgbar)

    companion object {
        // Root is the inflated layout only when attachToParent is false; with true the inflater
        // returns parent and the lookups search it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentFormatBinding(inflater.inflate(R.layout.fragment_format, parent, attachToParent))
    }
}
