package com.valnotro.playfully.registration

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.valnotro.playfully.R

/**
 * Dialog asking for one email address; pressing OK with non-empty text passes that text to the
 * listener.
 */
class CollectEmailDialogFragment : DialogFragment() {
    lateinit var emailWrapper: TextInputLayout
    lateinit var email: EditText
    /**
     * Set by newInstance and, after recreation, taken from the host activity in onAttach; if it is
     * null, the submitted text goes nowhere.
     */
    private var listener: CollectEmailDialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (listener == null) {
            listener = context as? CollectEmailDialogListener
        }
    }

    /**
     * The activity!! below throws if the fragment is not attached when the dialog is built.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder: AlertDialog.Builder = AlertDialog.Builder(activity, R.style.MilestoneDialogTheme)

        // Get the layout inflater
        val inflater: LayoutInflater = activity!!.layoutInflater

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        val view: View = inflater.inflate(R.layout.fragment_collect_email, null)

        emailWrapper = view.findViewById(R.id.email_wrapper)
        email = view.findViewById<EditText>(R.id.email)

        val okListener = DialogInterface.OnClickListener { dialog, id ->
                    // hand the entered email to the caller

                    val enteredEmail = email.text
                    var hasError = false

                    // Only emptiness is checked, so text made only of spaces counts as an entered
                    // email.
                    if (enteredEmail.isNullOrEmpty()) {
                        emailWrapper.error = resources.getString(R.string.form_error_fields_blank)
                        emailWrapper.isErrorEnabled = true
                        hasError = true
                    }

                    if (hasError) {
                        // Error - don't do anything with the data
                    } else {
                        emailWrapper.isErrorEnabled = false
                        emailWrapper.error = ""
                        // toString passes a String copy of the field's current text.
                        listener?.onEmailSubmitted(enteredEmail.toString())
                        dismiss()
                    }
                }

        builder.setTitle("")
                .setPositiveButton(R.string.ok, okListener)

        builder.setView(view)
        // Create the AlertDialog object and return it
        val alertDialog = builder.create()
        alertDialog.setOnShowListener {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                okListener.onClick(alertDialog, AlertDialog.BUTTON_POSITIVE)
            }
        }
        return alertDialog
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: CollectEmailDialogListener): CollectEmailDialogFragment {
            val fragment = CollectEmailDialogFragment()
            // The listener is kept in a plain field, not in the arguments bundle.
            fragment.listener = listener
            return fragment
        }
    }
}
