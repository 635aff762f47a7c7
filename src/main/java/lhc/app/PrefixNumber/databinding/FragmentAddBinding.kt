/*
 * Inflates fragment_add and looks up, once at construction, the prefix and length inputs, the run
 * button, the status label and the progress bar, exposing them as typed fields.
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

/** View binding of fragment_add, written by hand. */
class FragmentAddBinding private constructor(val root: View) {
    val txtPrefix: EditText = root.findViewById(R.id.txtPrefix)
    val txtLength: EditText = root.findViewById(R.id.txtLength)
    val btnAddPrefix: Button = root.findViewById(R.id.btnAddPrefix)
    val lblStatus: TextView = root.findViewById(R.id.lblStatus)
    val prgbar: ProgressBar = root.findViewById(R.id.prgbar)

    companion object {
        // With attachToParent true the inflater hands back parent itself, so root and every lookup
        // then cover the whole container.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentAddBinding(inflater.inflate(R.layout.fragment_add, parent, attachToParent))
    }
}
