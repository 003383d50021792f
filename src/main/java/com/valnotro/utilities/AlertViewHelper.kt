package com.valnotro.utilities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

import com.valnotro.playfully.R

/**
 * Ensures only one dialog displays at a time.
 */
private var contextForError: Context? = null

/**
 * True while a dialog from this file is open. An activity that is finishing or destroyed no longer
 * shows its dialog.
 */
private fun isAlertOpen(): Boolean {
    val activity = contextForError as? Activity ?: return contextForError != null
    return !activity.isFinishing && !activity.isDestroyed
}

/**
 * Shows an error dialog only if no dialog from this file is open. Calls made while one is open are
 * dropped, not queued.
 */
fun showErrorAlertView(context: Context,
                       title: String? = context.getString(R.string.oops),
                       message: String? = context.getString(R.string.default_server_error),
                       serverErrorCode: Int = 0,
                       errorCode: Int = serverErrorCode) {

    // A non-null contextForError marks a dialog as open until its activity finishes. Every way of
    // closing the dialog must reset it, or no later alert would ever appear.
    if (!isAlertOpen()) {
        contextForError = context

        // 110 is the server's no-access error code
        val errorMessage = if (errorCode == 110) {
            // The no-access text replaces whatever message was passed in.
            context.getString(R.string.no_access_error_message)
        } else {
            message
        }

        AlertDialog.Builder(context, R.style.ErrorDialogTheme).create().apply {

            setTitle(title)
            setMessage(errorMessage)

            setButton(AlertDialog.BUTTON_POSITIVE, context.resources.getString(R.string.ok),
                    DialogInterface.OnClickListener { dialog, _ ->
                        contextForError = null
                        dialog.dismiss()
                    })
            // Back press or an outside tap cancels without a button click, so the flag is cleared
            // here too.
            setOnCancelListener { contextForError = null }
            show()
        }
    }
}

/**
 * The same alert for callers that are a Context themselves (Activities).
 */
@JvmName("showErrorAlertViewFor")
fun Context.showErrorAlertView(title: String? = getString(R.string.oops),
                               message: String? = getString(R.string.default_server_error),
                               serverErrorCode: Int = 0) = showErrorAlertView(this, title, message, serverErrorCode)

/**
 * Same one-at-a-time rule as showErrorAlertView. The negative button appears only when its text is
 * non-null. A null listener just closes the dialog.
 */
fun showAlertViewWithListeners(context: Context,
                                        title: String? = context.getString(R.string.oops),
                                        message: String? = context.getString(R.string.default_server_error),
                                        positiveButtonText:String? = context.getString(R.string.ok),
                                        positiveButtonListener: DialogInterface.OnClickListener?,
                                        negativeButtonText: String?,
                                        negativeButtonListener : DialogInterface.OnClickListener?) {

    if (!isAlertOpen()) {
        contextForError = context

        AlertDialog.Builder(context, R.style.ErrorDialogTheme).create().apply {

            setTitle(title)
            setMessage(message)

            setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText,
                    DialogInterface.OnClickListener { dialog, which ->
                        contextForError = null
                        positiveButtonListener?.onClick(dialog, which)
                        dialog.dismiss()
                    })

            if (negativeButtonText != null) {
                setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonText,
                        DialogInterface.OnClickListener { dialog, which ->
                            contextForError = null
                            negativeButtonListener?.onClick(dialog, which)
                            dialog.dismiss()
                        })
            }

            setOnCancelListener { contextForError = null }
            show()
        }
    }
}

fun showToast(context: Context, text: String, duration: Int) {
    Toast.makeText(context, text, duration).show()
}
