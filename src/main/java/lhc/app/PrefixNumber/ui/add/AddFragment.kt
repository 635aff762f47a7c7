/*
 * Prepends a typed prefix to every stored phone number whose digits-only form has a typed length.
 * A tap checks both contact permissions and the length field, asks for confirmation, then walks
 * all phone rows on a background thread. Each matching row is written back, and progress is posted
 * to the UI thread through showProgress and hideProgress. Those two read _binding, which
 * onDestroyView clears, so they do nothing once the view is gone while the thread keeps running.
 */
package lhc.app.PrefixNumber.ui.add

import android.Manifest
import android.app.AlertDialog
import android.content.ContentProviderOperation
import android.content.pm.PackageManager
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
import lhc.app.PrefixNumber.databinding.FragmentAddBinding

class AddFragment : Fragment() {

    private var _binding: FragmentAddBinding? = null
    /**
     * Matched in onRequestPermissionsResult to recognise this fragment's own permission request.
     */
    val PERMISSION_REQUEST_CODE: Int = 1000

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val addViewModel =
            ViewModelProvider(this).get(AddViewModel::class.java)

        _binding = FragmentAddBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // This is asked each time the view is created, but the answer only arrives later in
        // onRequestPermissionsResult, so the tap handler checks both permissions again itself.
        requestPermissions(
            arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
            PERMISSION_REQUEST_CODE
        )

        binding.btnAddPrefix.setOnClickListener{
            // Both are needed, because the run reads the phone rows and then writes the changed
            // ones back.
            if (ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED ) {
                Toast.makeText(requireContext(), "Permission denied to read your contact. Please allow app access your contact first.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The length field must hold a whole number; otherwise the tap ends here, with no dialog.
            val requiredLength: Int = binding.txtLength.text.toString().toIntOrNull() ?: run {
                Toast.makeText(requireContext(), "Please enter the length of the phone numbers to add prefix.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val alert = AlertDialog.Builder(requireContext())
            alert.setTitle("Add prefix")
            alert.setMessage("Do you want to add prefix number ${binding.txtPrefix.text} to all phone numbers has length is ${binding.txtLength.text}?\nPlease backup your contact before change.")
            alert.setNegativeButton("NO") { dialogInterface, i ->
            }
            alert.setPositiveButton("YES") { dialogInterface, i ->
                // Taken before the run, which goes on after the user leaves this screen.
                val activity = requireActivity()
                val prefix = binding.txtPrefix.text.toString()
                // Contact queries and writes run off the main thread, so every view change from
                // here goes through runOnUiThread.
                thread(start = true) {
                    val projection = arrayOf(
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                    )
                    // No selection is given, so every phone row on the device is returned.
                    val cursor = activity.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projection, null, null,null)
                    if (cursor == null) {
                        activity.runOnUiThread {
                            Toast.makeText(activity, "Cannot get contacts from your device.", Toast.LENGTH_LONG).show()
                        }
                        return@thread
                    }

                    // An empty result skips the loop and shows no message; the cursor is still
                    // closed below.
                    if (cursor.moveToFirst()) {
                        val numberOfContacts = cursor.getCount();
                        var index: Int = 0;
                        try {
                            do {
                                val phone = cursor.getString(cursor.getColumnIndex("data1"))
                                val rowId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID))
                                // index is changed only inside these posted blocks, on the UI
                                // thread. The percent counts the rows before this one: with 10
                                // rows, the 3rd shows (3 - 1) * 100 / 10 = 20. moveToFirst
                                // succeeded, so numberOfContacts is at least 1 and never zero
                                // here.
                                activity.runOnUiThread {
                                    index++;
                                    showProgress("Process $phone ($index/$numberOfContacts)", ((index - 1) * 100 / numberOfContacts));
                                }

                                // Only digits are kept, so "+1 (555) 123-4567" becomes
                                // "15551234567", 11 digits, before its length is compared.
                                val onlyNumbersPhone = phone.replace(Regex("[^0-9]"), "")
                                val newPhone = addPrefix(onlyNumbersPhone, prefix, requiredLength)
                                // A row whose number lacks the required length is not written. A
                                // matching row is saved in digits-only form with the prefix in
                                // front.
                                if (onlyNumbersPhone != newPhone) {
                                    val selection = "${ContactsContract.CommonDataKinds.Phone._ID} = ? "
                                    val selectionArgs = arrayOf(rowId)
                                    val operation = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                                        .withSelection(selection, selectionArgs)
                                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, newPhone)
                                        .build()
                                    // Each row is applied as its own one-operation batch, so an
                                    // exception stops the loop with the earlier rows already
                                    // changed.
                                    activity.contentResolver.applyBatch(ContactsContract.AUTHORITY, arrayListOf(operation))
                                }
                            } while (cursor.moveToNext())

                            activity.runOnUiThread {
                                Toast.makeText(activity, "Completed successfully! Thank for using.", Toast.LENGTH_LONG).show()
                                hideProgress();
                            }
                        } catch (ex: Exception) {
                            // The exception's message is shown as is, and the progress views are
                            // reset as on success.
                            activity.runOnUiThread {
                                Toast.makeText(activity, ex.message, Toast.LENGTH_LONG).show()
                                hideProgress();
                            }
                        }
                    }
                    // Reached after success, failure or an empty result.
                    cursor.close()
                }

            }
            alert.show()
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Example: phone "0912345678" (10 digits), prefix "84" and requiredLength 10 give
     * "840912345678". Any other length returns the phone unchanged, which the caller reads as "no
     * update".
     */
    fun addPrefix(phone: String, prefix: String, requiredLength: Int): String {
        if (phone.length == requiredLength) {
            return prefix + phone;
        }

        return phone;
    }

    fun showProgress(msg: String, percent: Int) {
        // Progress posts can arrive after onDestroyView has cleared _binding, and then there is
        // nothing to update.
        val binding = _binding ?: return // the user has left the screen
        if (binding.lblStatus.visibility == View.INVISIBLE) {
            binding.lblStatus.visibility = View.VISIBLE;
            binding.prgbar.visibility = View.VISIBLE;
        }

        binding.lblStatus.setText(msg);
        binding.prgbar.progress = percent;
        // The button stays hidden while a run is going, so no second run can be started from this
        // screen until hideProgress shows it again.
        binding.btnAddPrefix.visibility = View.INVISIBLE;
    }

    fun hideProgress() {
        val binding = _binding ?: return
        binding.lblStatus.visibility = View.INVISIBLE;
        binding.prgbar.visibility = View.INVISIBLE;
        binding.btnAddPrefix.visibility = View.VISIBLE;
        binding.lblStatus.setText("");
        binding.prgbar.progress = 0;
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result is looked at, which belongs to READ_CONTACTS, the first
            // permission requested.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(requireContext(), "Permission denied to access your contact. Please allow this app to access your contact in settings", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
