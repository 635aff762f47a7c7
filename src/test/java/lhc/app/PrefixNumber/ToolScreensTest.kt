/*
 * Drives each tool screen of MainActivity through its UI, on rows inserted into the contacts
 * provider that startApp registers, and reads the rows back to check the result. open seeds the
 * rows and picks a tab, and type fills the inputs. run taps the button and then the dialog's
 * positive button, and polls until the success toast shows. rows lists (contact id, number) pairs.
 * The last three tests cover a missing permission, an empty length and a denied permission
 * request.
 */
package lhc.app.PrefixNumber

import android.app.AlertDialog
import android.content.ContentValues
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Data
import android.view.View
import android.widget.EditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Each tool screen driven from MainActivity as a user drives it, on contacts in the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ToolScreensTest {
    /**
     * run waits for this exact toast text, so it must match what the screens show on success.
     */
    private val done = "Completed successfully! Thank for using."

    /**
     * Drains the main looper so posted work such as fragment transactions and toasts runs before
     * the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the app with these (contact id, number) rows and opens the given tab. */
    private fun open(tab: Int, vararg rows: Pair<Int, String>, grant: Boolean = true): MainActivity {
        val activity = startApp(grant)
        // Rows go in after startApp has registered the provider, and each gets the next _id, which
        // rows() sorts by.
        for ((contact, number) in rows) {
            activity.contentResolver.insert(Data.CONTENT_URI, ContentValues().apply {
                put(Phone.CONTACT_ID, contact)
                put(Phone.NUMBER, number)
            })
        }
        // Setting selectedItemId acts as a tap on that tab; idle lets the navigation finish before
        // the activity is returned.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = tab
        idle()
        return activity
    }

    /**
     * Only sets the text and fires no button, so the tests press buttons themselves.
     */
    private fun MainActivity.type(field: Int, text: String) = findViewById<EditText>(field).setText(text)

    /** Taps the button, then YES, maybe goes back to Home at once, and waits for the worker thread to finish. */
    private fun MainActivity.run(button: Int, leave: Boolean = false) {
        findViewById<View>(button).performClick()
        // If the click opened no dialog, getLatestAlertDialog returns null and this call throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        if (leave) {
            // Switching to Home and running the host's pending child transactions removes the
            // tool's fragment before the run can finish.
            findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_home
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
                .childFragmentManager.executePendingTransactions()
        }
        // Polls up to 500 times with 10 ms sleeps, about five seconds plus idle time, because the
        // run finishes off the main thread and reports through the main looper.
        for (i in 0 until 500) {
            idle()
            if (ShadowToast.getTextOfLatestToast() == done) break
            Thread.sleep(10)
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast())
        // After leaving, the tool's views are no longer shown, so their visibility is not checked.
        if (leave) return
        assertEquals(View.INVISIBLE, findViewById<View>(R.id.prgbar).visibility)
        assertEquals(View.INVISIBLE, findViewById<View>(R.id.lblStatus).visibility)
    }

    private fun MainActivity.rows(): List<Pair<Int, String>> {
        // Sorting by Phone._ID returns rows in insertion order, which the expected lists rely on.
        val cursor = contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.CONTACT_ID, Phone.NUMBER), null, null, Phone._ID)!!
        // use closes the cursor, and generateSequence stops at the first null, which comes once
        // moveToNext returns false.
        return cursor.use { generateSequence { if (it.moveToNext()) it.getInt(0) to it.getString(1) else null }.toList() }
    }

    @Test
    fun addPrefixGoesToNumbersOfTheLength() {
        // Only 9-digit numbers get the prefix: "912 345 678" has nine digits once its spaces are
        // dropped and becomes "0912345678", while the 10-digit number and "12345" are left.
        val app = open(R.id.navigation_add, 1 to "912 345 678", 1 to "0912345678", 2 to "12345")
        app.type(R.id.txtPrefix, "0")
        app.type(R.id.txtLength, "9")
        app.run(R.id.btnAddPrefix)
        assertEquals(listOf(1 to "0912345678", 1 to "0912345678", 2 to "12345"), app.rows())
    }

    @Test
    fun changePrefixReplacesTheOldOne() {
        // "0912-345-678" loses its dashes and its leading 0, which becomes +84; "+1 555 0100" does
        // not start with 0 and stays as it is.
        val app = open(R.id.navigation_change, 1 to "0912-345-678", 2 to "+1 555 0100")
        app.type(R.id.txtOldPrefix, "0")
        app.type(R.id.txtNewPrefix, "+84")
        app.run(R.id.btnChangePrefix)
        assertEquals(listOf(1 to "+84912345678", 2 to "+1 555 0100"), app.rows())
    }

    @Test
    fun formatCountsOnlyTheNinesOfTheFormat() {
        // "0999 999 999" has nine 9s, so only the 9-digit number is rewritten: its digits fill the
        // 9s in order and the other characters are copied, giving "0123 456 789".
        val app = open(R.id.navigation_format, 1 to "123456789", 2 to "0123456789")
        app.type(R.id.txtFormat, "0999 999 999")
        app.run(R.id.btnFormat)
        assertEquals(listOf(1 to "0123 456 789", 2 to "0123456789"), app.rows())
    }

    @Test
    fun removeDeletesRepeatsWithinAContactOnly() {
        // Contact 1's "+1 555-0100" and "15550100" share the digits 15550100, so the later row
        // goes; contact 2's copy stays because repeats count only within one contact.
        val app = open(R.id.navigation_remove, 1 to "+1 555-0100", 1 to "15550100", 1 to "999", 2 to "15550100")
        app.run(R.id.btnRemove)
        assertEquals(listOf(1 to "+1 555-0100", 1 to "999", 2 to "15550100"), app.rows())
    }

    /** The user leaves each tool for Home right after YES: the run goes on to the end, and the app does not crash. */
    @Test
    fun aRunGoesOnAfterTheUserLeavesTheScreen() {
        // Each triple is the tab, the run button and the inputs to type; results lines up with it
        // by index through zip.
        val tools = listOf(
            Triple(R.id.navigation_add, R.id.btnAddPrefix, listOf(R.id.txtPrefix to "0", R.id.txtLength to "9")),
            Triple(R.id.navigation_change, R.id.btnChangePrefix, listOf(R.id.txtOldPrefix to "9", R.id.txtNewPrefix to "09")),
            Triple(R.id.navigation_format, R.id.btnFormat, listOf(R.id.txtFormat to "0999 999 999")),
            Triple(R.id.navigation_remove, R.id.btnRemove, listOf()))
        val twice = { number: String -> listOf(1 to number, 1 to number) }
        // Both seeded rows are "912345678". Adding 0 at length 9 and changing 9 to 09 both give
        // "0912345678" on each row, format gives "0912 345 678", and remove keeps one row.
        val results = listOf(twice("0912345678"), twice("0912345678"), twice("0912 345 678"), listOf(1 to "912345678"))
        for ((tool, result) in tools.zip(results)) {
            // Clears toasts so the poll in run cannot match the success toast left by the previous
            // tool.
            ShadowToast.reset()
            val app = open(tool.first, 1 to "912345678", 1 to "912345678")
            for ((field, text) in tool.third) app.type(field, text)
            app.run(tool.second, leave = true)
            assertEquals(result, app.rows())
        }
    }

    @Test
    fun aTapWithoutPermissionChangesNothing() {
        // Without the grant, the tap should only show a toast, opening no dialog and leaving the
        // row unchanged.
        val app = open(R.id.navigation_change, 1 to "0912", grant = false)
        app.type(R.id.txtOldPrefix, "0")
        app.findViewById<View>(R.id.btnChangePrefix).performClick()
        assertEquals("Permission denied to read your contact. Please allow app access your contact first.",
            ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf(1 to "0912"), app.rows())
    }

    @Test
    fun anEmptyLengthAsksForItWithoutADialog() {
        // No rows are seeded, since the empty length is rejected before any dialog or contact
        // access.
        val app = open(R.id.navigation_add)
        app.type(R.id.txtPrefix, "0")
        app.findViewById<View>(R.id.btnAddPrefix).performClick()
        assertEquals("Please enter the length of the phone numbers to add prefix.", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun aDeniedRequestReachesTheScreen() {
        val app = open(R.id.navigation_remove, grant = false)
        // Takes the permission request the app made when the grant was withheld and answers DENIED
        // for each permission in it.
        val request = shadowOf(app).lastRequestedPermission
        app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // Lets the delivered result reach the screen and post its toast before the check.
        idle()
        assertEquals("Permission denied to access your contact. Please allow this app to access your contact in settings",
            ShadowToast.getTextOfLatestToast())
    }
}
