package com.valnotro.playfully.settings.caregivers

import android.content.BroadcastReceiver
import android.content.Context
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
import com.valnotro.playfully.datasources.InviteDataSource
import com.valnotro.playfully.datasources.getOrCreateInviteDataSource
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.Invite

// MARK: Constants

const val SEND_INVITE_REQUEST_CODE = 1

/**
 * Package-prefixed keys keep these extras apart from others in one Intent.
 */
const val EXTRA_IS_DEEP_LINK = "com.valnotro.playfully.IS_DEEP_LINK"
const val EXTRA_SCREEN_TITLE = "com.valnotro.playfully.SCREEN_TITLE"
const val EXTRA_INVITES_UPDATED = "com.valnotro.playfully.INVITES_UPDATED"

/**
 * Lists the user's linked caregivers and pending invitations (sent and received) and acts on them
 * through the invite data source; result extra EXTRA_INVITES_UPDATED tells whether anything changed.
 */
class InviteCaregiversActivity : AppCompatActivity(), InviteCaregiversClickListener {

    private var invitesUpdated = false
    /**
     * Only the outcome of a request sent from this screen is handled here; SendCaregiverInviteActivity
     * above it gets the same broadcasts for its own invite.
     */
    private var requestInFlight = false

    lateinit var mainList: RecyclerView
    lateinit var progressBar: ConstraintLayout
    private val listData = ArrayList<InviteCaregiversListItem>()
    private var mainListAdapter: InviteCaregiversAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_caregivers)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra(EXTRA_SCREEN_TITLE)
            ?: getString(R.string.add_or_manage_caregivers)

        mainList = findViewById(R.id.invite_caregivers_list)
        mainList.layoutManager = LinearLayoutManager(this)
        progressBar = findViewById(R.id.progress)
        progressBar.visibility = View.GONE

        val filter = IntentFilter("profile_refresh")
        filter.addAction("user_profile_updated")
        for (action in listOf("Invite", "Delete", "Unlink", "Accept", "Decline")) {
            filter.addAction("InviteDataSource${action}Succeeded")
            filter.addAction("InviteDataSource${action}Failed")
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter)

        setupRows()

        // A deep link comes from a new invitation, which the stored profile may not hold yet.
        if (intent.getBooleanExtra(EXTRA_IS_DEEP_LINK, false)) {
            createDefaultProfileManager(this).refreshUserProfile()
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finishWithResult()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        finishWithResult()
    }

    private fun finishWithResult() {
        val i = Intent()
        i.putExtra(EXTRA_INVITES_UPDATED, invitesUpdated)
        setResult(RESULT_OK, i)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SEND_INVITE_REQUEST_CODE && data?.getBooleanExtra(EXTRA_INVITE_SENT, false) == true) {
            invitesUpdated = true
            setupRows()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // Rows: invite button (only with children of one's own to share), invitations received,
    // invitations sent, linked caregivers.
    private fun setupRows() {
        listData.clear()
        val profileManager = createDefaultProfileManager(this)
        val profile = profileManager.userProfile

        if ((profileManager.getPrimaryChildren()?.size ?: 0) > 0) {
            listData.add(InviteCaregiversListItem(INVITE_CAREGIVERS_TYPE_INVITE))
        }
        addInviteRows("Invitations for you", profile?.pendingInvitesReceived, false)
        addInviteRows("Pending invitations", profile?.pendingInvitesSent, true)
        val caregivers = profile?.linkedCaregivers
        if (!caregivers.isNullOrEmpty()) {
            addHeader("Linked caregivers")
            for (caregiver in caregivers) {
                val item = InviteCaregiversListItem(INVITE_CAREGIVERS_TYPE_LINKED_CAREGIVER)
                item.caregiver = caregiver
                listData.add(item)
            }
        }

        if (mainListAdapter == null) {
            mainListAdapter = InviteCaregiversAdapter(this, this, listData)
            mainList.adapter = mainListAdapter
        } else {
            mainListAdapter!!.notifyDataSetChanged()
        }
    }

    private fun addHeader(title: String) {
        val header = InviteCaregiversListItem(INVITE_CAREGIVERS_TYPE_SECTION_HEADER)
        header.title = title
        listData.add(header)
    }

    private fun addInviteRows(title: String, invites: List<Invite>?, wasSent: Boolean) {
        if (invites.isNullOrEmpty()) return
        addHeader(title)
        for (invite in invites) {
            val item = InviteCaregiversListItem(INVITE_CAREGIVERS_TYPE_PENDING_INVITATION)
            item.invite = invite
            item.wasSent = wasSent
            listData.add(item)
        }
    }

    private fun startRequest(): InviteDataSource {
        requestInFlight = true
        progressBar.visibility = View.VISIBLE
        return getOrCreateInviteDataSource(this)
    }

    // region InviteCaregiversClickListener

    override fun onInviteTapped(listItem: InviteCaregiversListItem) {
        startActivityForResult(Intent(this, SendCaregiverInviteActivity::class.java), SEND_INVITE_REQUEST_CODE)
    }

    override fun onResendTapped(listItem: InviteCaregiversListItem) {
        val invite = listItem.invite ?: return
        startRequest().sendCaregiverInvitation(invite.inviteeName, invite.inviteeEmail,
            invite.relationship ?: 0, invite.childIds ?: ArrayList(), true)
    }

    override fun onDeleteTapped(listItem: InviteCaregiversListItem) {
        val invite = listItem.invite ?: return
        startRequest().deleteCaregiverInvitation(invite.inviteId)
    }

    override fun onAcceptTapped(listItem: InviteCaregiversListItem) {
        val invite = listItem.invite ?: return
        startRequest().acceptCaregiverLinkForUser(createDefaultProfileManager(this).userProfile, invite.inviteId)
    }

    override fun onDeclineTapped(listItem: InviteCaregiversListItem) {
        val invite = listItem.invite ?: return
        startRequest().declineCaregiverInvitation(invite.inviteId)
    }

    override fun onUnlinkTapped(listItem: InviteCaregiversListItem) {
        val caregiver = listItem.caregiver ?: return
        startRequest().unlinkCaregiver(caregiver.caregiverID)
    }

    // endregion

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            if (action == "profile_refresh" || action == "user_profile_updated") {
                setupRows()
                return
            }
            if (!requestInFlight) return
            requestInFlight = false
            progressBar.visibility = View.GONE
            if (action.endsWith("Succeeded")) {
                invitesUpdated = true
                createDefaultProfileManager(this@InviteCaregiversActivity).refreshUserProfile()
            } else {
                showErrorAlertView(this@InviteCaregiversActivity, getString(R.string.oops),
                    intent?.getStringExtra("InviteServerErrorMessageExtra"))
            }
        }
    }
}
