/*
 * Lets the user replace a leading run of characters on the phone numbers in the device contacts. A
 * click checks both contact permissions and asks for confirmation. After the user confirms, the
 * two prefixes are read on the UI thread and a background thread walks the phone rows of the
 * contacts provider. For each row it strips the number to digits and '+', runs replacePrefix and
 * writes back only the numbers that changed. Progress and results are posted back through the
 * activity, and showProgress and hideProgress do nothing once onDestroyView has cleared the
 * binding.
 */
package lhc.app.PrefixNumber.ui.change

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
import lhc.app.PrefixNumber.databinding.FragmentChangeBinding

class ChangeFragment : Fragment() {
    private var _binding: FragmentChangeBinding? = null
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    val PERMISSION_REQUEST_CODE = 1000

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val changeViewModel =
                ViewModelProvider(this).get(ChangeViewModel::class.java)

        _binding = FragmentChangeBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Runs on every onCreateView, so each return to this screen asks again while a permission
        // is missing, and the system decides whether a prompt appears; the answer arrives in
        // onRequestPermissionsResult.
        requestPermissions(
            arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
            PERMISSION_REQUEST_CODE
        )

        binding.btnChangePrefix.setOnClickListener {

            // Both permissions are checked again at click time rather than taken from the earlier
            // request result, because the user can grant or revoke them in settings in between;
            // the dialog opens only when both are granted.
            if (ActivityCompat.checkSelfPermission(
                    this.requireContext(),
                    Manifest.permission.READ_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                    this.requireContext(),
                    Manifest.permission.WRITE_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val diaMsgBox = AlertDialog.Builder(this.requireContext())
                diaMsgBox.setTitle("Change your prefix number")
                diaMsgBox.setMessage(
                    "Do you want change prefix number from ${binding.txtOldPrefix.text.toString()} " +
                            "to ${binding.txtNewPrefix.text.toString()}?\nPlease backup your contact " +
                            "before change."
                )
                // The handler is empty, so choosing NO only closes the dialog and no contact is
                // touched.
                diaMsgBox.setNegativeButton(
                    "NO",
                    { dialogInterface: DialogInterface, i: Int -> })
                diaMsgBox.setPositiveButton("YES", { dialogInterface: DialogInterface, i: Int ->
                    // Taken before the run, which goes on after the user leaves this screen.
                    val activity = requireActivity()
                    // Read here on the UI thread because the binding getter throws once
                    // onDestroyView has set _binding to null, which can happen while the thread is
                    // still running.
                    val oldPrefix = binding.txtOldPrefix.text.toString()
                    val newPrefix = binding.txtNewPrefix.text.toString()

                    // start thread for operate contact.
                    thread(start = true) {

                        // Phone.CONTENT_URI gives one row per phone number, so a contact with two
                        // numbers is visited twice; a row's _ID is its id in the Data table, which
                        // the update below selects by.
                        val uri: Uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                        val projection =
                            arrayOf(ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER)
                        val cursor = activity.contentResolver.query(uri, projection, null, null, null)

                        // When query returns null, the user only gets a toast and nothing else
                        // runs on this thread.
                        if (cursor == null) {
                            activity.runOnUiThread(java.lang.Runnable {
                                Toast.makeText(
                                    activity,
                                    "Cannot get contacts from your device.",
                                    Toast.LENGTH_LONG
                                ).show()
                            })
                        } else {
                            // moveToFirst is false when there are no rows, which skips the loop
                            // and the completion toast; inside the loop countRecord is therefore
                            // at least 1, so the percent division never divides by zero.
                            if (cursor.moveToFirst()) {
                                val countRecord = cursor.count
                                var index = 0
                                try {
                                    do {
                                        val numberColumn: Int =
                                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                                        val idColumn =
                                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)
                                        val phoneNumber = cursor.getString(numberColumn)
                                        val rowId: String? = cursor.getString(idColumn)

                                        // index is captured by these posted runnables and changed
                                        // only on the UI thread, in posting order. The percent
                                        // counts rows already handled: with 4 rows the first shows
                                        // 0 and the last shows 75, and the bar never shows 100
                                        // before hideProgress resets it to 0.
                                        activity.runOnUiThread(java.lang.Runnable {
                                            index++
                                            showProgress(
                                                "Process ${phoneNumber} (${index}/${countRecord})",
                                                (index - 1) * 100 / countRecord
                                            )
                                        })

                                        // separators break prefix matching in replacePrefix,
                                        // so keep only digits and +.
                                        val cleanNumber = phoneNumber.replace(Regex("[^0-9+]"), "")
                                        // For example, "09 1234-5678" cleans to "0912345678", and
                                        // with old "09" and new "039" it becomes "03912345678".
                                        val newPhoneNumber = replacePrefix(
                                            cleanNumber,
                                            oldPrefix,
                                            newPrefix
                                        )
                                        // Compared with the cleaned number, not the stored one: a
                                        // number without the prefix is left exactly as stored,
                                        // separators included, while a changed number is written
                                        // back without separators.
                                        if (cleanNumber != newPhoneNumber) {
                                            // update phone number.
                                            val ops = ArrayList<ContentProviderOperation>()
                                            // Each changed number gets its own one-operation
                                            // batch, matched by Data._ID = rowId, so an exception
                                            // here ends the loop with the earlier rows already
                                            // written.
                                            val operation = ContentProviderOperation
                                                .newUpdate(ContactsContract.Data.CONTENT_URI)
                                                .withSelection(
                                                    ContactsContract.Data._ID + " = ? ", arrayOf(
                                                        rowId
                                                    )
                                                )
                                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, newPhoneNumber)
                                                .build()
                                            ops.add(operation)

                                            activity.contentResolver.applyBatch(
                                                ContactsContract.AUTHORITY,
                                                ops
                                            )
                                        }

                                    } while (cursor.moveToNext())

                                    activity.runOnUiThread(java.lang.Runnable {
                                        Toast.makeText(
                                            activity,
                                            "Completed successfully! Thank for using.",
                                            Toast.LENGTH_LONG
                                        ).show()
                                        hideProgress()
                                    })


                                } catch (ex: Exception) {
                                    // Any exception inside the loop ends the run; its message is
                                    // shown and the progress UI is restored.
                                    activity.runOnUiThread(java.lang.Runnable {
                                        Toast.makeText(
                                            activity,
                                            ex.message,
                                            Toast.LENGTH_LONG
                                        ).show()
                                        hideProgress()
                                    })
                                }
                            }
                            // Reached after the loop completes, after a caught exception, and when
                            // there were no rows.
                            cursor.close()
                        }
                    }
                })

                diaMsgBox.show()
            } else {
                Toast.makeText(
                    requireActivity(),
                    "Permission denied to read your contact. Please allow app access your contact first.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Swaps oldPrefix for newPrefix only when phone starts with it; otherwise phone comes back
     * unchanged. An empty oldPrefix matches every number, so "123" with "" and "0" gives "0123".
     */
    fun replacePrefix(phone: String, oldPrefix: String, newPrefix: String): String {
        var output = phone

        if (phone.startsWith(oldPrefix)) {
            output = newPrefix + phone.removeRange(0, oldPrefix.length)
        }

        return output
    }

    /**
     * Called from runnables posted by the worker thread, which may run after the view is gone. The
     * first call makes the label and the bar visible. The button is hidden so it cannot be clicked
     * while a run is in progress.
     */
    fun showProgress(msg: String, percent: Int) {
        val binding = _binding ?: return // the user has left the screen
        if (binding.lblStatus.visibility == View.INVISIBLE) {
            binding.lblStatus.visibility = View.VISIBLE
            binding.prgbar.visibility = View.VISIBLE
        }
        binding.lblStatus.text = msg
        binding.prgbar.progress = percent
        binding.btnChangePrefix.visibility = View.INVISIBLE
    }

    /**
     * Undoes showProgress: hides the label and the bar, shows the button again and clears the text
     * and progress. It does nothing when the view is gone.
     */
    fun hideProgress() {
        val binding = _binding ?: return
        binding.lblStatus.visibility = View.INVISIBLE
        binding.prgbar.visibility = View.INVISIBLE
        binding.btnChangePrefix.visibility = View.VISIBLE

        binding.lblStatus.text = ""
        binding.prgbar.progress = 0
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        // Both permissions are requested together, but only grantResults[0], the READ_CONTACTS
        // result, is checked. An empty result array also shows the denial toast.
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                if (grantResults.size > 0 && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(
                        this.requireContext(),
                        "Permission denied to access your contact. Please allow this app to access your contact in settings",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
