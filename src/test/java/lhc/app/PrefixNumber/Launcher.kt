package lhc.app.PrefixNumber

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.provider.ContactsContract
import android.widget.TextView
import com.android.providers.contacts.ContactsProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Does the host's part, with Robolectric as the Android device: registers the contacts provider
 * stand-in, grants READ_CONTACTS and WRITE_CONTACTS as the user would at the prompt (unless told
 * not to), and launches MainActivity as the launcher intent would.
 */
fun startApp(grantContacts: Boolean = true): MainActivity {
    Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
    if (grantContacts) {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
    }
    val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/** The README's start command runs this; its name keeps it out of the test command. */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val activity = startApp()
        val menu = activity.findViewById<BottomNavigationView>(R.id.nav_view).menu
        println("Action bar: ${activity.supportActionBar?.title}")
        println("Tabs: " + (0 until menu.size()).joinToString(" | ") { menu.getItem(it).title })
        println("Home: ${activity.findViewById<TextView>(R.id.text_home).text}")
    }
}
