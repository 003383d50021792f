/*
 * Shows a pending caregiver invite, taken from the invite info of a get-started controller, and
 * lets the user accept or decline it. When there is invite info, onCreate fills the view with the
 * invite's subject line and child name; when there is none, it hands off to the add-child flow and
 * finishes. Accepting tells the controller and closes the screen at once. Declining asks for
 * confirmation, shows a progress overlay and calls the invite data source, whose outcome arrives
 * later as a local broadcast. The receiver is registered in onCreate and removed in onDestroy; it
 * hides the progress and shows either a failure alert or a success alert whose OK button informs
 * the controller and finishes.
 */
package com.valnotro.playfully.firstuse

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.valnotro.playfully.R
import com.valnotro.playfully.datasources.getOrCreateInviteDataSource
import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedActivity
import com.valnotro.playfully.registration.FirstUseCreateAccountActivity
import com.valnotro.playfully.views.AcceptInviteListener
import com.valnotro.playfully.views.AcceptInviteView
import com.valnotro.playfully.views.GetStartedPageIndicator
import com.valnotro.utilities.showAlertViewWithListeners
import com.valnotro.utilities.showErrorAlertView

class FirstUseAcceptInviteActivity : AppCompatActivity(), AcceptInviteListener {
    var pageNum: Int = 0
    private var fromActivity: String? = null
    lateinit var acceptInviteView: AcceptInviteView
    lateinit var progress: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_use_accept_invite)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        val pageIndicator: GetStartedPageIndicator = findViewById(R.id.page_indicator)
        // The page index comes from the launching intent and is 0 if the extra is absent; it only
        // drives the page indicator.
        pageNum = intent.getIntExtra("com.valnotro.playfully.PAGE_NUM", 0)
        pageIndicator.setPage(pageNum)

        // Kept for getParentActivityIntent; null means Up navigation falls back to the default
        // parent.
        fromActivity = intent.getStringExtra(EXTRA_FROM_ACTIVITY)

        val controller = createDefaultGetStartedController(this)
        if (controller.inviteInfo != null) {
            acceptInviteView = findViewById(R.id.accept_invite_view)
            acceptInviteView.setupAcceptInviteView(controller.inviteInfo!!.subjectLine, controller.inviteInfo!!.childName, this)

            progress = findViewById(R.id.progress)
            // The progress overlay stays hidden until the user confirms a decline.
            progress.visibility = View.GONE
        } else {
            controller.goToAddChildActivity(this)
            finish()
        }

        // Register with LocalBroadcastManager to monitor the result
        // of the invite decline
        LocalBroadcastManager.getInstance(this).registerReceiver(
            inviteDataSourceReceiver,
            IntentFilter("InviteDataSourceDeclineSucceeded")
        )
        // Both actions go to the same receiver, which tells them apart by action string, so these
        // strings must match the when branches in onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            inviteDataSourceReceiver,
            IntentFilter("InviteDataSourceDeclineFailed")
        )
    }

    /**
     * Property initializers run at construction, so this receiver already exists when onCreate
     * registers it, even though it is declared later.
     */
    private val inviteDataSourceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action: String? = intent?.getAction()
            // Any action other than the two registered ones is ignored.
            if ( action!= null && intent !=null) {
                when(action) {
                    "InviteDataSourceDeclineSucceeded"-> {
                        handleInviteDeclineSucceeded(intent)
                    }
                    "InviteDataSourceDeclineFailed"-> {
                        handleInviteDeclineFailed(intent)
                    }
                }
            }
        }
    }

    override fun getParentActivityIntent(): Intent? {
        // Up returns to whichever first-use screen launched this one, as named by the
        // FROM_ACTIVITY extra. CLEAR_TOP with SINGLE_TOP brings an existing instance of that
        // activity forward and drops the activities above it, instead of stacking a new copy. Any
        // other value, or a missing one, uses the default parent.
        if( fromActivity != null) {
            when (fromActivity) {
                FROM_ACTIVITY_FIRST_USE -> {
                    var intent = Intent(this, FirstUseSimplifiedActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    return intent
                }

                FROM_ACTIVITY_FIRST_USE_CREATE -> {
                    var intent = Intent(this, FirstUseCreateAccountActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    return intent
                }
            }
        }

        return super.getParentActivityIntent()
    }

    override fun onDestroy() {
        // A single unregister call removes the receiver from both action filters.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(inviteDataSourceReceiver)

        super.onDestroy()
    }

    /* AcceptInviteListener interface override
     *
     * If the user accepted the invite.
     */
    override fun onInviteAccepted() {
        val controller = createDefaultGetStartedController(this)
        controller.inviteAccepted(this)

        finish()
    }

    /* AcceptInviteListener interface override
     *
     * If the user decline the invite.
     */

    override fun onInviteDeclined() {
        showAlertViewWithListeners(this,
            getString(R.string.decline_invite), getString(R.string.decline_invite_message),
            getString(R.string.yes), { dialog, id ->
                val controller = createDefaultGetStartedController(this)
                // With no invite id the confirmation simply closes and no request is sent.
                if (controller.inviteInfo?.inviteId != null) {
                    progress.visibility = View.VISIBLE

                    val dataSource = getOrCreateInviteDataSource(this)
                    // The result arrives asynchronously as one of the two broadcasts registered in
                    // onCreate.
                    dataSource.declineCaregiverInvitation(controller.inviteInfo!!.inviteId)
                }
            },
            getString(R.string.no), { dialog, id ->
                // do nothing
            })
    }

    // LocalBroadcastManager receiver handlers
    fun handleInviteDeclineFailed(intent: Intent) {
        progress.visibility = View.GONE

        // The message may be null; it is passed to the alert as is.
        val message: String? = intent.getStringExtra("InviteServerErrorMessageExtra")
        showErrorAlertView(this, getString(R.string.decline_invite_failed_title), message)
    }

    fun handleInviteDeclineSucceeded(intent: Intent) {
        progress.visibility = View.GONE

        showAlertViewWithListeners(this,
            getString(R.string.invite_declined_title), getString(R.string.invite_declined_message),
            getString(R.string.ok), { dialog, id ->
                val controller = createDefaultGetStartedController(this)
                // The controller learns of the decline, and the screen closes, only after the user
                // dismisses the success alert.
                controller.inviteDeclined(this)
                finish()
            },
            null, null)
    }
}
