/*
 * Inflates fragment_notifications and resolves its one text view once, at construction.
 */
package lhc.app.PrefixNumber.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lhc.app.PrefixNumber.R

/** View binding of fragment_notifications, written by hand. */
class FragmentNotificationsBinding private constructor(val root: View) {
    val textNotifications: TextView = root.findViewById(R.id.text_notifications)

    companion object {
        // Parent supplies the layout params; with attachToParent false the inflated layout is left
        // for the caller to attach.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentNotificationsBinding(inflater.inflate(R.layout.fragment_notifications, parent, attachToParent))
    }
}
