/*
 * Loads invite-friends content from the server and lets the user share an invite link by Facebook,
 * SMS, email, a generic share sheet or the clipboard. onCreate shows a progress view and sends one
 * request through the API manager, with the activity as the callback. didReturnResponse matches
 * the reply against the stored request, hides the progress view, and then either shows an error
 * alert or fills the screen. The stored response is state shared with the inner click listener,
 * which reads it on every click. The listener is attached only after a successful response, and
 * leaving by up or back always returns RESULT_OK.
 */
package com.valnotro.playfully.settings

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.material.button.MaterialButton
import com.valnotro.fetchers.PFLAPIManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLGetInviteFriendsInfoRequest
import com.valnotro.fetchers.PFLGetInviteFriendsInfoResponse
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.playfully.R
import com.valnotro.utilities.showAlertViewWithListeners
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.utilities.showToast

import java.util.TimeZone

class InviteFriendsActivity : AppCompatActivity(), PFLAPIManagerCallback {

    /**
     * Holds the pending request. didReturnResponse compares against it to pick out this screen's
     * reply, then clears it, so onDestroy cancels only a fetch that is still pending.
     */
    private var inviteFriendsInfoRequest: PFLGetInviteFriendsInfoRequest? = null
    /**
     * Set only when the fetch succeeds; while it is null the content stays hidden and no button
     * has a listener.
     */
    private var inviteFriendsInfoResponse: PFLGetInviteFriendsInfoResponse? = null

    lateinit var contentContainer : ConstraintLayout
    lateinit var title : TextView
    lateinit var prompt : TextView
    lateinit var promptCTA : TextView
    lateinit var facebookButton : ImageButton
    lateinit var smsButton : ImageButton
    lateinit var emailButton : ImageButton
    lateinit var otherButton : ImageButton
    lateinit var copyLinkButton : MaterialButton
    lateinit var howItWorksButton : MaterialButton
    lateinit var shareLinkText : EditText
    lateinit var progress : ConstraintLayout

    /**
     * One listener serves all six buttons and tells them apart by comparing the clicked view with
     * each view field.
     */
    val buttonClickListener : ButtonClickListener = ButtonClickListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friends)
        val toolbar : Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.invite_friends))

        contentContainer = findViewById(R.id.content_container)
        title = findViewById(R.id.title_text)
        prompt = findViewById(R.id.prompt_text)
        promptCTA = findViewById(R.id.prompt_cta)
        facebookButton = findViewById(R.id.facebook_icon)
        smsButton = findViewById(R.id.sms_icon)
        emailButton = findViewById(R.id.email_icon)
        otherButton = findViewById(R.id.other_icon)
        copyLinkButton = findViewById(R.id.copy_link_button)
        howItWorksButton = findViewById(R.id.how_it_works_button)
        shareLinkText = findViewById(R.id.share_link)
        progress = findViewById(R.id.progress)

        // Progress is shown until the reply arrives. It is hidden on both success and failure, but
        // the content becomes visible only on success.
        progress.visibility = View.VISIBLE
        contentContainer.visibility = View.GONE

        val request : PFLGetInviteFriendsInfoRequest = PFLGetInviteFriendsInfoRequest()
        // rawOffset is the zone's standard offset from UTC in milliseconds, without daylight
        // saving. Dividing by 1000 gives seconds, for example UTC+05:30 gives 19800000 / 1000 =
        // 19800, and UTC-5 gives -18000.
        request.tzOffset = TimeZone.getDefault().rawOffset / 1000
        request.tag = request.javaClass.simpleName
        inviteFriendsInfoRequest = request
        val apiManager : PFLAPIManager = createDefaultAPIManager(this)
        apiManager.fetch(request,this)
    }

    override fun onDestroy() {
        val apiManager : PFLAPIManager = createDefaultAPIManager(this)
        // The field is null once a reply has been handled, so nothing is cancelled in that case.
        inviteFriendsInfoRequest?.let {
            apiManager.cancelFetch(it,javaClass.simpleName)
        }
        super.onDestroy()
    }

    /**
     * Fills the text views and the link field from the stored response, then attaches the shared
     * listener, so buttons respond only once the content exists. It does nothing when there is no
     * response.
     */
    fun updateScreen() {
        if (inviteFriendsInfoResponse != null) {
            contentContainer.visibility = View.VISIBLE

            title.text = inviteFriendsInfoResponse!!.title
            prompt.text = inviteFriendsInfoResponse!!.prompt
            promptCTA.text = inviteFriendsInfoResponse!!.promptCTA
            shareLinkText.setText(inviteFriendsInfoResponse!!.shareLink)
            copyLinkButton.text = resources.getString(R.string.copy_link)
            copyLinkButton.setOnClickListener(buttonClickListener)
            howItWorksButton.text = resources.getString(R.string.how_it_works)
            howItWorksButton.setOnClickListener(buttonClickListener)
            facebookButton.setOnClickListener(buttonClickListener)
            emailButton.setOnClickListener(buttonClickListener)
            smsButton.setOnClickListener(buttonClickListener)
            otherButton.setOnClickListener(buttonClickListener)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button finishes with a result, and the item still passes to super afterwards.
        if (item.itemId == android.R.id.home) {
            // Finishes the activity with a result code to indicate that that
            // invite friends was completed (whether an invite was sent or not)
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    // Override onBackPressed() to finish with a result code to indicate that
    // invite friends was completed
    override fun onBackPressed() {
        // super is not called, so the default back handling is replaced by finishing with a
        // result.
        finishWithResult()
    }

    /**
     * Sends an empty Intent with RESULT_OK whether or not anything was shared, so the caller
     * learns only that the screen was closed.
     */
    private fun finishWithResult() {
        val activityResult = Intent()
        setResult(Activity.RESULT_OK, activityResult)
        finish()
    }

    /**
     * Receives replies for any request; replies that are not the stored request are ignored.
     */
    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        if (forRequest == inviteFriendsInfoRequest) {
            progress.visibility = View.GONE
            var responseWasOk = false
            if (response.success) {
                inviteFriendsInfoResponse = response.responseObj as PFLGetInviteFriendsInfoResponse
                responseWasOk = true
            }
            // On failure the content container stays hidden, so the user sees only the error alert
            // over an empty screen.
            if (!responseWasOk) {
                showErrorAlertView(this, getString(R.string.oops), getString(R.string.error_getting_invite_link))
            } else {
                updateScreen()
            }
            // Cleared in both outcomes. onDestroy then has nothing to cancel, and a repeated
            // callback for the same request no longer matches.
            inviteFriendsInfoRequest = null
        }
    }

    /**
     * The activity parameter is the outer activity, passed as this. It is used for toasts, dialogs
     * and the Facebook dialog, while getString and startActivity resolve on the outer instance.
     */
    inner class ButtonClickListener(activity: Activity) : View.OnClickListener {
        val activity : Activity = activity
        override fun onClick(v: View?) {
            if (v == copyLinkButton) {
                // Each branch checks the response and the specific text it needs, so a missing
                // field makes that button do nothing.
                if (inviteFriendsInfoResponse != null && inviteFriendsInfoResponse!!.shareLink != null) {
                    val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The link goes onto the clipboard as plain text under a localized label.
                    val clip = ClipData.newPlainText(getString(R.string.playfully_invite_link), inviteFriendsInfoResponse!!.shareLink)
                    clipboard.setPrimaryClip(clip)
                    showToast(activity, getString(R.string.copied), Toast.LENGTH_LONG)
                }
            } else if (v == howItWorksButton) {
                if (inviteFriendsInfoResponse != null && inviteFriendsInfoResponse!!.howItWorksText != null) {
                    // Shows the server's explanation in a dialog whose only listener dismisses it
                    // on OK.
                    showAlertViewWithListeners(
                        activity,
                        getString(R.string.how_invites_work),
                        inviteFriendsInfoResponse!!.howItWorksText,
                        getString(R.string.ok),
                        DialogInterface.OnClickListener { dialog, _ -> run { dialog.dismiss() } },
                        null,
                        null
                    )
                }
            } else if (v == facebookButton) {
                if (inviteFriendsInfoResponse != null && inviteFriendsInfoResponse!!.shareLink != null) {
                    // The link content carries the share link and a fixed hashtag; the quote is
                    // added only when Facebook share text is present.
                    val linkContent = ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(inviteFriendsInfoResponse!!.shareLink))
                        .setShareHashtag(ShareHashtag.Builder().setHashtag("#valnotro").build())
                    if (inviteFriendsInfoResponse!!.fBShareText != null) {
                        linkContent.setQuote(inviteFriendsInfoResponse!!.fBShareText)
                    }
                    val finalLinkContent = linkContent.build()

                    // If the Facebook share dialog cannot handle this content type, a toast is
                    // shown instead.
                    if (ShareDialog.canShow(finalLinkContent.javaClass)) {
                        ShareDialog.show(this.activity, finalLinkContent)
                    } else {
                        showToast(this.activity, getString(R.string.error_sharing_via_facebook), Toast.LENGTH_LONG)
                    }
                }

            } else if (v == smsButton) {
                if (inviteFriendsInfoResponse != null && inviteFriendsInfoResponse!!.smsShareText != null) {
                    val intent : Intent = Intent(Intent.ACTION_SENDTO)
                    // smsto: with no number opens a composer with no recipient, and the text
                    // travels in the sms_body extra.
                    intent.data = Uri.parse("smsto:")
                    intent.putExtra("sms_body", inviteFriendsInfoResponse!!.smsShareText)
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        // No app handles SENDTO, fall back to ACTION_SEND
                        val intent = Intent(Intent.ACTION_SEND)
                        // The fallback lets any app accepting text/plain take the send, with the
                        // text still under the sms_body key. If no app resolves, a toast is shown.
                        intent.type = "text/plain"
                        intent.putExtra("sms_body", inviteFriendsInfoResponse!!.smsShareText)
                        if (intent.resolveActivity(packageManager) != null) {
                            startActivity(intent)
                        } else {
                            showToast(this.activity, getString(R.string.couldnt_find_sms_app), Toast.LENGTH_LONG)
                        }
                    }
                }
            } else if (v == emailButton) {
                if (inviteFriendsInfoResponse != null && inviteFriendsInfoResponse!!.emailShareText != null) {
                    val intent : Intent = Intent(Intent.ACTION_SENDTO)
                    // mailto: narrows the choice to email apps. The subject is added only when the
                    // response has one, and the body is sent as EXTRA_TEXT.
                    intent.data = Uri.parse("mailto:")
                    intent.putExtra(Intent.EXTRA_TEXT, inviteFriendsInfoResponse!!.emailShareText)
                    if (inviteFriendsInfoResponse!!.emailShareSubject != null) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, inviteFriendsInfoResponse!!.emailShareSubject)
                    }
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        showToast(this.activity, getString(R.string.couldnt_find_email_app), Toast.LENGTH_LONG)
                    }
                }
            } else if (v == otherButton) {
                if (inviteFriendsInfoResponse != null && inviteFriendsInfoResponse!!.otherShareText != null) {
                    // A generic send of plain text, so the system offers every app that accepts
                    // it.
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_TEXT, inviteFriendsInfoResponse!!.otherShareText)
                    intent.type = "text/plain"
                    startActivity(intent)
                }
            }
        }
    }
}
