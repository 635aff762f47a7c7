/*
 * Inflates activity_main with no parent and looks up its bottom navigation bar and ad view once,
 * at construction, so callers reach them as typed fields next to root.
 */
package lhc.app.PrefixNumber.databinding

import android.view.LayoutInflater
import android.view.View
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import lhc.app.PrefixNumber.R

/** View binding of activity_main, written by hand. */
class ActivityMainBinding private constructor(val root: View) {
    val navView: BottomNavigationView = root.findViewById(R.id.nav_view)
    val adView: AdView = root.findViewById(R.id.adView)

    companion object {
        // The layout is inflated unattached, so root is the layout itself and not a container.
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}
