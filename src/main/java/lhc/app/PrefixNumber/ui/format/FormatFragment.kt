/*
 * Lets the user rewrite the phone numbers in the device contacts into a pattern in which each '9'
 * stands for one digit. A click checks both contact permissions and asks for confirmation. After
 * the user confirms, the pattern is read on the UI thread and a background thread walks the phone
 * rows of the contacts provider. For each row it strips the number to digits only, runs
 * applyFormat and writes back only the numbers it changed. Progress and the result are posted back
 * through the activity, and showProgress and hideProgress do nothing once onDestroyView has
 * cleared the binding.
 */
package lhc.app.PrefixNumber.ui.format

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
import lhc.app.PrefixNumber.databinding.FragmentFormatBinding

class FormatFragment : Fragment() {
    private var _binding: FragmentFormatBinding? = null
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
        val formatViewModel =
            ViewModelProvider(this).get(FormatViewModel::class.java)

        _binding = FragmentFormatBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Runs on every onCreateView, so each return to this screen asks again while a permission
        // is missing; the answer arrives in onRequestPermissionsResult.
        requestPermissions(
            arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
            PERMISSION_REQUEST_CODE
        )

        binding.btnFormat.setOnClickListener {

            // Both permissions are checked again at click time, because they can change in
            // settings after the first request; the dialog opens only when both are granted.
            if (
                ActivityCompat.checkSelfPermission(
                    this.requireContext(),
                    Manifest.permission.READ_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                    this.requireContext(),
                    Manifest.permission.WRITE_CONTACTS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val diaMsgBox = AlertDialog.Builder(this.requireContext())
                diaMsgBox.setTitle("Contact format")
                diaMsgBox.setMessage(
                    "Do you want to apply format ${
                        binding.txtFormat.text.toString()
                    } to all phone numbers?" +
                            "\nPlease backup your contact before change."
                )
                // The handler is empty, so choosing NO only closes the dialog and no contact is
                // changed.
                diaMsgBox.setNegativeButton("NO",
                    { dialogInterface: DialogInterface, i: Int -> })
                diaMsgBox.setPositiveButton("YES", { dialogInterface: DialogInterface, i: Int ->
                    // Taken before the run, which goes on after the user leaves this screen.
                    val activity = requireActivity()
                    // Read on the UI thread because the binding getter throws once onDestroyView
                    // has set _binding to null, which can happen while the thread runs.
                    val format = binding.txtFormat.text.toString()
                    thread(start = true) {
                        // This try covers the query as well as the loop, so an exception from any
                        // of them ends in a toast inside this thread.
                        try {
                            val uri: Uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                            val projection =
                                arrayOf(
                                    ContactsContract.CommonDataKinds.Phone._ID,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER
                                )
                            // One row per phone number, so a contact with several numbers is
                            // visited once per number; _ID is the Data table id that the update
                            // selects by.
                            val cursor = activity.contentResolver.query(
                                uri,
                                projection,
                                null,
                                null,
                                null
                            )

                            // When query returns null, the user only gets a toast and no row is
                            // read.
                            if (cursor == null) {
                                activity.runOnUiThread(java.lang.Runnable {
                                    Toast.makeText(
                                        activity,
                                        "Cannot get contacts from your device.",
                                        Toast.LENGTH_LONG
                                    ).show()
                                })
                            } else {
                                // No rows means no loop and no completion toast; inside the loop
                                // countRecord is at least 1, so the percent division is safe from
                                // zero.
                                if (cursor.moveToFirst()) {
                                    val countRecord = cursor.count
                                    var index = 0
                                    do {
                                        val numberColumn: Int =
                                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                                        val idColumn =
                                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)
                                        val phoneNumber = cursor.getString(numberColumn)
                                        val rowId: String? = cursor.getString(idColumn)

                                        // index is captured by these runnables and changed only on
                                        // the UI thread, in posting order. With 4 rows the bar
                                        // shows 0, 25, 50 and 75, and hideProgress resets it
                                        // before it could reach 100.
                                        activity.runOnUiThread(java.lang.Runnable {
                                            index++
                                            showProgress(
                                                "Process $phoneNumber ($index/$countRecord)",
                                                (index - 1) * 100 / countRecord
                                            )
                                        })

                                        //keep only number.
                                        val cleanNumber = phoneNumber.replace(Regex("[^0-9]"), "")
                                        // The cleaning drops '+' as well, so "+1 (234)" becomes
                                        // "1234". With format "(999) 999-9999", "0123456789"
                                        // becomes "(012) 345-6789".
                                        val newPhoneNumber = applyFormat(
                                            cleanNumber,
                                            format
                                        )

                                        // Compared with the cleaned number: a number whose digit
                                        // count does not match the format is left exactly as
                                        // stored, '+' and separators included, while a matched
                                        // number is written in the formatted form.
                                        if (cleanNumber != newPhoneNumber) {
                                            val ops = ArrayList<ContentProviderOperation>()

                                            // Each changed number gets its own one-operation
                                            // batch, matched by Data._ID = rowId, so an exception
                                            // ends the run with the earlier rows already written.
                                            val operation = ContentProviderOperation
                                                .newUpdate(ContactsContract.Data.CONTENT_URI)
                                                .withSelection(
                                                    ContactsContract.Data._ID + " = ? ", arrayOf(
                                                        rowId
                                                    )
                                                )
                                                .withValue(
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                                    newPhoneNumber
                                                )
                                                .build()
                                            ops.add(operation)

                                            activity.contentResolver.applyBatch(
                                                ContactsContract.AUTHORITY,
                                                ops
                                            )
                                        }
                                    } while (cursor.moveToNext())

                                    // Posted only after every row has been handled without an
                                    // exception.
                                    activity.runOnUiThread(java.lang.Runnable {
                                        Toast.makeText(
                                            activity,
                                            "Completed successfully! Thank for using.",
                                            Toast.LENGTH_LONG
                                        ).show()
                                        hideProgress()
                                    })
                                }
                                // Reached after the loop completes and when there were no rows.
                                cursor.close()
                            }
                        } catch (ex: Exception) {
                            // Covers exceptions from the query, the reads and each batch; the
                            // message is shown and the progress UI is restored.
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
                })


                diaMsgBox.show()
            } else {
                Toast.makeText(
                    this.requireContext(),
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
     * Prepends prefix only when the number has exactly requiredLength characters. For example,
     * "123456789" with "0" and 9 becomes "0123456789". Any other length is returned as is.
     */
    fun addPrefix(phone: String, prefix: String, requiredLength: Int): String {
        var output = phone

        // A negative requiredLength never matches, and an empty prefix returns phone unchanged
        // even when the length matches.
        if (phone.length == requiredLength) {
            output = prefix + phone
        }

        return output
    }

    /**
     * Called from runnables posted by the worker thread, which may run after the view is gone. The
     * first call shows the label and the bar. The format button stays hidden until hideProgress,
     * so it cannot be clicked during a run.
     */
    fun showProgress(msg: String, percent: Int) {
        val binding = _binding ?: return // the user has left the screen
        if (binding.lblStatus.visibility == View.INVISIBLE) {
            binding.lblStatus.visibility = View.VISIBLE
            binding.prgbar.visibility = View.VISIBLE
        }
        binding.lblStatus.text = msg
        binding.prgbar.progress = percent
        binding.btnFormat.visibility = View.INVISIBLE
    }

    /**
     * Undoes showProgress and resets the text and progress to empty and 0; it does nothing when
     * the view is gone.
     */
    fun hideProgress() {
        val binding = _binding ?: return
        binding.lblStatus.visibility = View.INVISIBLE
        binding.prgbar.visibility = View.INVISIBLE
        binding.btnFormat.visibility = View.VISIBLE

        binding.lblStatus.text = ""
        binding.prgbar.progress = 0
    }

    /**
     * Fills each '9' in format with the next phone digit, in order, and copies every other
     * character unchanged, so a literal '9' can never appear in the output. When phone's length
     * differs from the count of '9's, phone comes back unchanged. A format with no '9' turns an
     * empty phone into the format text itself.
     */
    fun applyFormat(phone: String, format: String): String {
        val output = StringBuilder()
        // Only '9' consumes a phone digit, so the count of '9's is the required length.
        val len = format.count { it == '9' }

        // Equal lengths keep phoneIndex inside phone, since exactly len characters are read.
        if (phone.length == len) {
            var phoneIndex = 0
            format.forEach { c ->
                if (c == '9') {
                    output.append(phone[phoneIndex++])
                } else {
                    output.append(c)
                }
            }
            return output.toString()
        }

        return phone
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // Both permissions are requested together, but only grantResults[0], the
                // READ_CONTACTS result, decides whether the denial toast appears; an empty result
                // array also shows it.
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
