/*
 * Lets the user invite a caregiver. It builds a list with an intro row, one preselected row per
 * primary child and a submit row, then sends the invite through the invite data source. The
 * adapter collects the caregiver fields and the child selection, and a submit tap reaches
 * handleInviteButtonClicked through ClickListener. The outcome arrives later as a local broadcast,
 * which hides the progress view and either shows the error or sets inviteSent and shows a
 * confirmation. Every exit goes through finishWithResult, so the caller always receives RESULT_OK
 * with the EXTRA_INVITE_SENT flag.
 */
package com.valnotro.playfully.settings.caregivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.datasources.getOrCreateInviteDataSource
import com.valnotro.utilities.showAlertViewWithListeners
import com.valnotro.utilities.showErrorAlertView

/**
 * Result extra key; its boolean is true only if a success broadcast arrived before the activity
 * finished.
 */
const val EXTRA_INVITE_SENT = "com.valnotro.playfully.INVITE_SENT"

//
// SendCaregiverInviteActivity
//
// Activity for inviting a new caregiver to Playfully.
//
class SendCaregiverInviteActivity : AppCompatActivity() {

    /**
     * Starts false and is set only in handleInviteSucceeded; finishWithResult reports it to the
     * caller.
     */
    private var inviteSent = false

    lateinit var mainList: RecyclerView
    /**
     * Passed to the adapter by reference, so setupRows fills the same list the adapter renders.
     */
    private val listData = ArrayList<SendCaregiverInviteListItem>()
    private var mainListAdapter: SendCaregiverInviteRecyclerViewAdapter? = null
    /**
     * Built at construction, before onCreate, so it is ready when setupRows hands it to the
     * adapter.
     */
    private val clickListener = ClickListener(this)

    lateinit var progressBar: ConstraintLayout

    //
    // Lifecycle methods
    //

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_caregiver_invite)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = this.getString(R.string.send_invite)

        // Set up list view
        mainList = findViewById(R.id.send_invite_list)
        progressBar = findViewById(R.id.progress)

        // Register broadcast receivers
        LocalBroadcastManager.getInstance(this).registerReceiver(
            playfullyBroadcastReceiver,
            IntentFilter("InviteDataSourceInviteSucceeded"))
        // The same receiver object serves both actions, so the single unregister call in onDestroy
        // removes it from both filters.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            playfullyBroadcastReceiver,
            IntentFilter("InviteDataSourceInviteFailed"))

        // Set up UI
        setupRows()
        // Hidden at start; it is shown only once an invite is actually sent.
        toggleProgressView(false)
    }

    // Unregister broadcast receivers
    override fun onDestroy() {
        // Stops invite results from reaching this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playfullyBroadcastReceiver)
        super.onDestroy()
    }

    // Up button handling
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Finishes with the result before the superclass handles the item, so Up returns to
            // the caller the same way Back does.
            this.finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Does not call super; finishWithResult calls finish itself, so a result is always set
        // first.
        this.finishWithResult()
    }

    private fun finishWithResult() {
        val i = Intent()
        i.putExtra(EXTRA_INVITE_SENT, inviteSent)
        setResult(RESULT_OK, i)
        finish()
    }

    //
    // UI Helper Methods
    //

    // Creates and displays the child rows
    private fun setupRows() {
        // Cleared before refilling, so a repeated call does not duplicate rows.
        listData.clear()

        // Get the children
        val profileManager = createDefaultProfileManager(this)
        val children = profileManager.getPrimaryChildren()

        // Add the introductory text row
        val introduceItem = SendCaregiverInviteListItem(SEND_INVITE_TYPE_INTRO)
        listData.add(introduceItem)

        // Add the rows of the children the user can invite the caregiver to
        children?.forEach {
            val childItem = SendCaregiverInviteListItem(SEND_INVITE_TYPE_CHILD)
            // Every child starts selected; the adapter reports the final choice through
            // selectedChildren.
            childItem.selected = true
            childItem.child = it
            listData.add(childItem)
        }

        // Add the submit button row
        val submitItem = SendCaregiverInviteListItem(SEND_INVITE_TYPE_SUBMIT)
        listData.add(submitItem)

        // Set the list adapter
        mainList.layoutManager = LinearLayoutManager(mainList.context)
        // The adapter is created only once; later calls keep it and its reference to listData.
        if (mainListAdapter == null) {
            mainListAdapter = SendCaregiverInviteRecyclerViewAdapter(mainList.context, clickListener, listData)
            mainList.adapter = mainListAdapter
        }
    }

    // Toggles the progress bar visibility
    private fun toggleProgressView(enabled: Boolean) {
        if (enabled) {
            progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
        }
    }

    //
    // Button Handling Methods
    //

    // Invite button tapped
    private fun handleInviteButtonClicked() {
        // Returns quietly if the rows have not been set up yet.
        val safeAdapter = mainListAdapter ?: return

        // Make sure we have at least one child selected
        if (safeAdapter.selectedChildren.size == 0) {
            showErrorAlertView(this, getString(R.string.oops), getString(R.string.caregiver_invite_child_error))
            return
        }

        // Make sure the caregiver info is valid
        val isValid = safeAdapter.validateCaregiverInfo()
        // Nothing is sent when the form is invalid. On a valid form, the relationship string is
        // mapped to a numeric code, and any name not listed maps to 0.
        if (isValid) {
            // Send the invite
            progressBar.visibility = View.VISIBLE

            // Map the relationship name to its numeric code
            val relationship = when (safeAdapter.caregiverRelationship) {
                "Mother" -> 1
                "Aunt" -> 5
                "Uncle" -> 5
                "Grandparent" -> 3
                "Caregiver" -> 4
                "Father" -> 2
                else -> 0
            }

            // Only the ids of the selected children are sent, in the adapter's order.
            val childIds = ArrayList<String>()
            for (profile in safeAdapter.selectedChildren) {
                childIds.add(profile.childId)
            }

            // Returns before the result is known; the progress view stays visible until a
            // broadcast handler hides it.
            getOrCreateInviteDataSource(this).sendCaregiverInvitation(
                safeAdapter.caregiverName,
                safeAdapter.caregiverEmail,
                relationship,
                childIds,
                false
            )
        }
    }

    //
    // Event Handling
    //

    private fun handleFailure(errorMessage: String?) {

        // The request failed
        progressBar.visibility = View.GONE
        // errorMessage is null when the failure broadcast carried no message extra.
        showErrorAlertView(this, getString(R.string.oops), errorMessage)
    }

    private fun handleInviteSucceeded() {
        // The request succeeded
        progressBar.visibility = View.GONE

        // Refresh the user profile
        val profileManager = createDefaultProfileManager(this)
        // Asks the profile manager to reload the user profile now that the invite has gone
        // through.
        profileManager.refreshUserProfile()

        // Set before the dialog appears, so the flag is already true when OK calls
        // finishWithResult.
        inviteSent = true
        // toUpperCase uses the default locale.
        val alertTitle = this.getString(R.string.great).toUpperCase()
        showAlertViewWithListeners(
            this,
            alertTitle,
            this.getString(R.string.invite_sent_message),
            this.getString(R.string.ok),
            DialogInterface.OnClickListener { dialog, which -> finishWithResult() },
            null,
            null
        )
    }

    /**
     * Initialized at construction, so it already exists when onCreate registers it.
     */
    private val playfullyBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any other action is ignored.
            when (intent?.action) {

                "InviteDataSourceInviteSucceeded" -> {
                    handleInviteSucceeded()
                }
                "InviteDataSourceInviteFailed" -> {
                    // The message is read from this extra key; if the extra is missing, the value
                    // is null.
                    val message = intent?.getStringExtra("InviteServerErrorMessageExtra")
                    handleFailure(message)
                }
            }
        }
    }

    //
    // Row Click Listener
    //

    inner class ClickListener(val context: Context) : SendInviteCaregiversClickListener {
        /**
         * Every tap reported to this listener starts the invite flow; the tapped item itself is
         * not used.
         */
        override fun onInviteTapped(listItem: SendCaregiverInviteListItem) {
            handleInviteButtonClicked()
        }
    }
}
