/*
 * Launches the app through startApp and checks the Home screen: its title, its text and that the
 * ad view was given a request. It then selects each bottom tab in turn and checks the title and a
 * view that only that screen has.
 */
package lhc.app.PrefixNumber

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import lhc.app.PrefixNumber.ui.home.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsOnHomeAndEachTabShowsItsScreen() {
        val activity = startApp()
        assertEquals("Home", activity.supportActionBar!!.title.toString())
        assertEquals(HomeViewModel().text.value, activity.findViewById<TextView>(R.id.text_home).text.toString())
        assertNotNull(activity.findViewById<AdView>(R.id.adView).request)

        // mapOf keeps this order, so Home comes last and the loop also checks going back to the
        // first screen.
        val screens = mapOf(R.id.navigation_add to R.id.btnAddPrefix, R.id.navigation_change to R.id.btnChangePrefix,
            R.id.navigation_format to R.id.btnFormat, R.id.navigation_remove to R.id.btnRemove,
            R.id.navigation_home to R.id.text_home)
        val navView = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        for ((tab, view) in screens) {
            navView.selectedItemId = tab
            // Navigation runs on the main looper, so it must be drained before the title and view
            // are read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(navView.menu.findItem(tab).title, activity.supportActionBar!!.title.toString())
            assertEquals(View.VISIBLE, activity.findViewById<View>(view).visibility)
        }
    }
}
