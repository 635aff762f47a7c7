/*
 * Removes repeated phone numbers inside each contact of the device address book. onCreateView asks
 * for contact permissions and wires the remove button. After the user confirms, a worker thread
 * walks every phone data row, reduces each number to its digits, and deletes any row whose digits
 * were already seen for the same contact id. Progress, results and errors go back to the UI thread
 * through showProgress, hideProgress and toasts. Both helpers return early once the binding is
 * gone.
 */
package lhc.app.PrefixNumber.ui.remove

import android.Manifest
import android.app.AlertDialog
import android.content.ContentProviderOperation
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kotlin.concurrent.thread
import lhc.app.PrefixNumber.databinding.FragmentRemoveBinding

class RemoveFragment : Fragment() {

    private var _binding: FragmentRemoveBinding? = null
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the request made in
     * onCreateView.
     */
    val PERMISSION_REQUEST_CODE = 1000

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val removeViewModel =
            ViewModelProvider(this).get(RemoveViewModel::class.java)

        _binding = FragmentRemoveBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Asked each time the view is created. The click handler still checks both permissions
        // itself, since the user may have refused them.
        requestPermissions(arrayOf<String>(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS), PERMISSION_REQUEST_CODE);

        binding.btnRemove.setOnClickListener {
            val readContactsCheck = ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS);
            val writeContactsCheck = ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_CONTACTS);

            // Both are needed: the scan queries phone rows and the duplicates are deleted.
            if (readContactsCheck == PackageManager.PERMISSION_GRANTED && writeContactsCheck == PackageManager.PERMISSION_GRANTED) {

                val builder = AlertDialog.Builder(requireContext())
                builder.apply {
                    setTitle("Remove duplicated numbers")
                    setMessage("Do you want to remove all duplicated numbers and keep only one?\nPlease backup your contact before change.")

                    // NO only closes the dialog; nothing is read or changed.
                    setNegativeButton("NO", { dialogInterface: DialogInterface, i: Int ->

                    })
                    // YES starts the scan. phoneBooks maps a contact id to the digit strings
                    // already kept for it, and only the worker thread reads or writes it.
                    setPositiveButton("YES", { dialogInterface: DialogInterface, i: Int ->
                        val phoneBooks = HashMap<String, List<String>>()
                        var duplicate = 0
                        // Taken before the run, which goes on after the user leaves this screen.
                        val activity = requireActivity()
                        // The query and every delete are blocking provider calls, so they run
                        // here, and any UI change is posted with runOnUiThread.
                        thread {
                            val uri: Uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                            // The row _ID picks the row to delete, and CONTACT_ID groups numbers
                            // so duplicates are compared only within one contact.
                            val cols: Array<String>  = arrayOf(
                                ContactsContract.CommonDataKinds.Phone._ID,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                ContactsContract.CommonDataKinds.Phone.NUMBER )
                            val mCursor =
                                activity.contentResolver.query(uri, cols, null, null, null)

                            // A null cursor means the provider could not be queried, so the user
                            // gets a toast and nothing is changed.
                            if (mCursor == null){
                                activity.runOnUiThread {
                                    Toast.makeText(activity, "Cannot get contacts from your device.", Toast.LENGTH_LONG).show()
                                }
                            }
                            else {
                                // With no phone rows, moveToFirst is false and no toast is shown,
                                // but the cursor is still closed below.
                                if (mCursor.moveToFirst()) {
                                    val total = mCursor.count
                                    var index = 0
                                    try {
                                        do {
                                            val phone = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                            val id = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID))
                                            val cid = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))

                                            // index is raised on the UI thread, so the percentage
                                            // uses the count before this row. With total 4, the
                                            // first row shows 0% and the last shows (3*100)/4 =
                                            // 75%.
                                            activity.runOnUiThread {
                                                index++
                                                showProgress("Process $phone ($index/$total)", ((index - 1) * 100 / total))
                                            }

                                            // Keeps only digits, so "+1 (555) 010-2000" and
                                            // "15550102000" both become "15550102000" and count as
                                            // the same number.
                                            val digits = phone.replace(Regex("[^0-9]"), "")

                                            // The first number of a contact starts its list. Later
                                            // numbers are appended unless their digits are already
                                            // there.
                                            if (phoneBooks.containsKey(cid)) {
                                                // Same number already seen for this contact: delete this data row
                                                if (phoneBooks.getValue(cid).contains(digits)) {
                                                    // The row met first in cursor order is kept, and
                                                    // each later equal row is deleted.
                                                    duplicate++
                                                    val selectionArgs = arrayOf<String>(id)
                                                    // Phone rows are rows of the Data table, so the
                                                    // phone _ID selects exactly this row through the
                                                    // placeholder argument.
                                                    val delop = ContentProviderOperation.newDelete(
                                                        ContactsContract.Data.CONTENT_URI
                                                    ).withSelection(
                                                        ContactsContract.Data._ID + " = ? ", selectionArgs
                                                    ).build()
                                                    // Each duplicate goes in its own one-item batch and
                                                    // is applied at once, while the cursor is still
                                                    // open.
                                                    val operations = ArrayList<ContentProviderOperation>()
                                                    operations.add(delop)

                                                    activity.contentResolver.applyBatch(
                                                        ContactsContract.AUTHORITY, operations
                                                    )
                                                } else {
                                                    // List plus element builds a new list, which must be
                                                    // stored back under the contact id.
                                                    phoneBooks[cid] = phoneBooks.getValue(cid) + digits
                                                }
                                            } else {
                                                phoneBooks.put(cid, listOf(digits))
                                            }
                                        } while (mCursor.moveToNext());
                                        // Runs after the last row to announce the end and return
                                        // the screen to its idle state.
                                        activity.runOnUiThread {
                                            Toast.makeText(activity, "Completed successfully! Thank for using.", Toast.LENGTH_LONG)
                                                .show()
                                            hideProgress()
                                        }
                                    } catch (e: Exception) {
                                        activity.runOnUiThread {
                                            Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                                            hideProgress()
                                        }
                                    }
                                }
                                // Reached after both the finished and the caught-exception paths,
                                // and also when the cursor was empty.
                                mCursor.close()
                            }
                        }
                    })
                }

                builder.show()
            }
            else{
                // Shown when either permission is missing. The dialog is not opened.
                Toast.makeText(requireContext(), "Permission denied to read your contact. Please allow app access your contact first.", Toast.LENGTH_SHORT).show();
            }
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Afterwards the worker's calls to showProgress and hideProgress find no binding and
        // return without touching views.
        _binding = null
    }

    /**
     * Only numbers of exactly requiredLength characters get the prefix: ("912345678", "0", 9) gives
     * "0912345678". Any other length is returned unchanged.
     */
    fun addPrefix(phone: String, prefix: String, requiredLength: Int): String{
        // Length is measured on the raw string, so spaces or symbols count toward requiredLength.
        return if(phone.length == requiredLength) {
            "$prefix$phone"
        }
        else{
            phone
        }
    }

    fun showProgress(msg: String, percent: Int){
        // The worker thread can keep posting progress after the view is destroyed. This return
        // makes those posts do nothing.
        val binding = _binding ?: return // the user has left the screen
        // Only the first call of a run reveals the label and bar. Later calls just update them.
        if(binding.lblStatus.visibility == View.INVISIBLE){
            binding.lblStatus.visibility = View.VISIBLE
            binding.prgbar.visibility = View.VISIBLE
        }
        binding.lblStatus.text = msg
        binding.prgbar.progress = percent
        // Hiding the button during a run stops a second scan from being started from this view.
        binding.btnRemove.visibility = View.INVISIBLE
    }

    fun hideProgress(){
        // Restores the idle state: the label is empty and hidden, the bar is at zero and hidden,
        // and the button is visible.
        val binding = _binding ?: return
        binding.lblStatus.visibility = View.INVISIBLE
        binding.prgbar.visibility = View.INVISIBLE
        binding.btnRemove.visibility = View.VISIBLE
        binding.lblStatus.text = ""
        binding.prgbar.progress = 0
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        // Only the first result is read, which is READ_CONTACTS in the order requested. An empty
        // array, which Android returns when the request is cancelled, counts as refused.
        if (requestCode == PERMISSION_REQUEST_CODE && (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(requireContext(), "Permission denied to access your contact. Please allow this app to access your contact in settings", Toast.LENGTH_SHORT).show();
        }
    }
}
