/*
 * Collects fresh credentials before account deletion: either an email and password typed into the
 * form, or the token of the current Facebook login. Both buttons share one click listener. It
 * checks the input, passes the result to a DeleteAccountReauthDialogListener and then dismisses
 * the dialog. The view fields are filled in onCreateDialog, so no click can reach them before
 * then. The listener comes from newInstance, or from the host context in onAttach if newInstance
 * left it null.
 */
package com.valnotro.playfully.settings

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.facebook.AccessToken
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.valnotro.playfully.R

class DeleteAccountReauthDialogFragment : DialogFragment()
{
    /**
     * Views bound in onCreateDialog; they are lateinit, so reading any of them earlier throws.
     */
    lateinit var emailWrapper: TextInputLayout
    lateinit var email: EditText

    lateinit var passwordWrapper: TextInputLayout
    lateinit var password: EditText

    lateinit var fbButton : MaterialButton
    lateinit var fbErrorText : TextView

    lateinit var submitButton: MaterialButton

    private var listener: DeleteAccountReauthDialogListener? = null

    companion object
    {
        @JvmStatic
        fun newInstance(listener: DeleteAccountReauthDialogListener): DeleteAccountReauthDialogFragment
        {
            val frag = DeleteAccountReauthDialogFragment()
            // The listener is set here and, after recreation, taken from the host activity in
            // onAttach; if it is still null, a submission is dropped but the dialog still dismisses.
            frag.listener = listener
            return frag
        }
    }

    /**
     * One instance serves both buttons, and onClick tells them apart by comparing the clicked
     * view.
     */
    val buttonClickListener = ButtonClickListener()

    inner class ButtonClickListener : View.OnClickListener
    {
        override fun onClick(v: View?)
        {
            if (v == fbButton)
            {
                // The Facebook path needs no form input, only a live Facebook session; email and
                // password go to the listener as null.
                val currentAccessToken = AccessToken.getCurrentAccessToken()
                if (currentAccessToken != null)
                {
                    val listener = this@DeleteAccountReauthDialogFragment.listener
                    listener?.onCredentialsSubmitted(null, null, currentAccessToken.token)
                    this@DeleteAccountReauthDialogFragment.dismiss()
                }
                else
                {
                    // Without a session the dialog stays open and shows the error text, which
                    // onCreateDialog hid at the start.
                    fbErrorText.visibility = View.VISIBLE
                    fbErrorText.text = getString(R.string.fb_reauth_error_message)
                }
            }
            else if (v == submitButton)
            {
                // Both fields are checked before deciding, so one tap can flag an empty email and
                // an empty password at the same time.
                var formError = false

                val emailStr = email.text

                if (emailStr.isNullOrEmpty())
                {
                    emailWrapper.error = resources.getString(R.string.form_error_email_blank)
                    emailWrapper.isErrorEnabled = true
                    formError = true
                }
                else
                {
                    // Clearing the error on a filled field removes a message left by an earlier
                    // failed tap.
                    emailWrapper.isErrorEnabled = false
                    emailWrapper.error = ""
                }

                val passwordStr = password.text

                if (passwordStr.isNullOrEmpty())
                {
                    passwordWrapper.error = resources.getString(R.string.form_error_password_blank)
                    passwordWrapper.isErrorEnabled = true
                    formError = true
                }
                else
                {
                    passwordWrapper.isErrorEnabled = false
                    passwordWrapper.error = ""
                }

                // The access token goes out as null here, so the listener can tell the two paths
                // apart by which arguments are set.
                if (!formError)
                {
                    val listener = this@DeleteAccountReauthDialogFragment.listener
                    listener?.onCredentialsSubmitted(emailStr.toString(),
                                                     passwordStr.toString(), null)
                    this@DeleteAccountReauthDialogFragment.dismiss()
                }
            }
        }
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        // Only fills the listener when newInstance did not, so a listener passed in is never
        // replaced; a host that does not implement the interface leaves it null.
        if (listener == null)
        {
            listener = context as? DeleteAccountReauthDialogListener
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val inflater = activity!!.layoutInflater
        // Inflated with no parent because setView places it in the dialog; the labels of the
        // layout's Facebook and submit buttons are replaced below.
        val view = inflater.inflate(R.layout.fragment_collect_credentials, null)

        emailWrapper = view.findViewById(R.id.email_wrapper)
        email = view.findViewById(R.id.email)

        passwordWrapper = view.findViewById(R.id.password_wrapper)
        password = view.findViewById(R.id.password)

        fbButton = view.findViewById(R.id.sign_up_with_facebook)
        fbButton.text = getString(R.string.verify_with_facebook)
        fbButton.setOnClickListener(buttonClickListener)
        fbErrorText = view.findViewById(R.id.fb_error_text)
        fbErrorText.visibility = View.GONE

        submitButton = view.findViewById(R.id.submit_button)
        submitButton.text = getString(R.string.verify_account)
        submitButton.setOnClickListener(buttonClickListener)

        val builder = AlertDialog.Builder(activity, R.style.MilestoneDialogTheme)
            .setTitle("")
            .setView(view)

        return builder.create()
    }
}
