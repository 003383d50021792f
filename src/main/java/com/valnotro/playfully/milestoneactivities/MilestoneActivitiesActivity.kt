/*
 * Shows the activities for one milestone, using the milestone ID passed in the launching intent.
 * onCreate registers for local broadcasts and starts a fetch for the current child. The API
 * manager answers through didReturnResponse, which accepts only the stored pending request, pairs
 * it with the cached milestone and rebuilds the list. Profile broadcasts, and a details screen
 * that reports completion, both trigger a new fetch. ClickListener sends a tap to a paywall or to
 * the details screen depending on subscription state, and onDestroy unregisters the receiver and
 * cancels any pending request.
 */
package com.valnotro.playfully.milestoneactivities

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLMilestoneGamesRequest
import com.valnotro.fetchers.PFLMilestoneGamesResponse
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.playfully.R
import com.valnotro.playfully.activitydetails.ActivityDetailsActivity
import com.valnotro.playfully.datasources.MilestoneDataSource
import com.valnotro.playfully.datasources.getOrCreateMilestoneDataSource
import com.valnotro.playfully.paywall.PayWallActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.LightActivity
import com.valnotro.viewmodels.Milestone

/**
 * Intent extra key under which the caller passes the milestone ID that onCreate reads.
 */
const val EXTRA_MILESTONE_ID = "com.valnotro.playfully.MILESTONE_ID"

/**
 * Request code used to open the details screen; onActivityResult only refetches when the returned
 * code matches it.
 */
const val ACTIVITY_DETAILS_START_REQUEST = 1

// Displays the activities for a single milestone
class MilestoneActivitiesActivity : AppCompatActivity(), PFLAPIManagerCallback {

    /**
     * Pending fetch: set when a request is sent and cleared once its response is handled.
     * Responses are matched against it with ==, and onDestroy cancels it if it is still set.
     */
    private var gamesRequest: PFLMilestoneGamesRequest? = null
    /**
     * Null if the extra is absent; it is passed as-is to the request and to the cache lookup.
     */
    private var milestoneID: String? = null
    lateinit var mainList : RecyclerView
    lateinit var progressBar : ConstraintLayout
    /**
     * Created on the first successful response and reused afterwards through updateData, so the
     * RecyclerView keeps one adapter.
     */
    private var mainListAdapter: MilestoneActivitiesRecyclerViewAdapter? = null
    private lateinit var mMilestoneActivitiesClickListener: MilestoneActivitiesClickListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.milestone_activities)
        // toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Activities For Milestone"

        mainList = findViewById(R.id.milestone_activities_list)
        progressBar = findViewById(R.id.progress)

        milestoneID = intent.getStringExtra(EXTRA_MILESTONE_ID)

        // Created before the first fetch because setupScreen hands it to the adapter.
        mMilestoneActivitiesClickListener = ClickListener(this)

        // Both actions go to the same receiver, so the single unregisterReceiver call in onDestroy
        // removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(playfullyBroadcastReceiver, IntentFilter("user_profile_updated"))
        LocalBroadcastManager.getInstance(this).registerReceiver(playfullyBroadcastReceiver, IntentFilter("child_ready"))

        fetchActivitiesForMilestone()
    }

    override fun onDestroy() {
        val context = this

        LocalBroadcastManager.getInstance(context).unregisterReceiver(playfullyBroadcastReceiver)

        // Cancellation uses the stored request together with the class-name tag that
        // fetchActivitiesForMilestone put on it.
        val requestManager = createDefaultAPIManager(context)

        this.gamesRequest?.let {
            requestManager.cancelFetch(it, this::class.java.simpleName)
        }

        super.onDestroy()
    }

    /**
     * Shows the progress view first. If there is no current child profile, no request is sent and
     * the progress view stays visible.
     */
    private fun fetchActivitiesForMilestone() {
        toggleProgressView(true)

        val context = this

        val profileManager: ProfileManager = createDefaultProfileManager(context)

        profileManager.currentChildProfile?.let {
            val milestoneGamesRequest = PFLMilestoneGamesRequest()
            milestoneGamesRequest.childId = it.childId
            milestoneGamesRequest.milestoneId = this.milestoneID

            // Same string that onDestroy passes to cancelFetch.
            milestoneGamesRequest.tag = this::class.java.simpleName
            // Stored before fetch is called, so the response can be recognised even if the
            // callback arrives right away.
            gamesRequest = milestoneGamesRequest

            val requestManager = createDefaultAPIManager(context)
            requestManager.fetch(milestoneGamesRequest, this@MilestoneActivitiesActivity)
        }
    }

    /**
     * Builds the rows as an intro header and a section header, both carrying the milestone, then
     * one row per activity in order. For example, 3 activities give 5 items. If either argument is
     * null, nothing changes and the list keeps its previous content.
     */
    private fun setupScreen(activities: ArrayList<LightActivity>?, milestone: Milestone?) {
        if(activities != null && milestone != null) {

            val listItems = ArrayList<MilestoneActivitiesListItem>()

            val item = MilestoneActivitiesListItem(MILESTONE_ACTIVITIES_TYPE_INTRO_HEADER)
            item.milestone = milestone
            listItems.add(item)

            val milestoneHeader = MilestoneActivitiesListItem(MILESTONE_ACTIVITIES_TYPE_SECTION_HEADER)
            milestoneHeader.milestone = milestone
            listItems.add(milestoneHeader)

            for(activity in activities) {
                val activityItem = MilestoneActivitiesListItem(MILESTONE_ACTIVITIES_TYPE_ACTIVITY_ROW)
                activityItem.activity = activity
                listItems.add(activityItem)
            }

            // A new layout manager is assigned on every call, including refreshes.
            this.mainList.layoutManager = LinearLayoutManager(this.mainList.context)

            if (this.mainListAdapter == null) {
                this.mainListAdapter = MilestoneActivitiesRecyclerViewAdapter(this@MilestoneActivitiesActivity.mainList.context,
                        mMilestoneActivitiesClickListener, listItems)

                this.mainList.adapter = this.mainListAdapter
            } else {
                this.mainListAdapter!!.updateData(listItems)
            }
        }
    }

    private fun toggleProgressView(visible: Boolean) {
        if (visible) {
            this.progressBar.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the progress view takes no layout space.
            this.progressBar.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Refetches when the request code matches and the completed extra is true, whatever the
        // resultCode is.
        if (requestCode == ACTIVITY_DETAILS_START_REQUEST
                && data?.getBooleanExtra("com.valnotro.playfully.ACTIVITY_COMPLETED", false) == true) {

            fetchActivitiesForMilestone()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Initialised as a property so it exists before onCreate registers it; actions other than the
     * two registered ones fall through the when.
     */
    private val playfullyBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "user_profile_updated" -> {
                    handleUserProfileUpdated()
                }
                "child_ready" -> {
                    handleChildReady()
                }
            }
        }
    }

    /**
     * A newly ready child means new child data, so the list is fetched again.
     */
    private fun handleChildReady() {
        fetchActivitiesForMilestone()
    }

    /**
     * Profile changes can affect the current child, so the list is fetched again.
     */
    private fun handleUserProfileUpdated() {
        fetchActivitiesForMilestone()
    }

    // PFLAPIManagerCallback

    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {

        // Ignores responses for other requests, including an earlier request replaced by a newer
        // fetch.
        if (forRequest == gamesRequest) {

            toggleProgressView(false)

            if (response.success) {

                // Unchecked cast: a responseObj of any other type throws ClassCastException.
                val milestoneGamesResponse: PFLMilestoneGamesResponse = response.responseObj as PFLMilestoneGamesResponse

                val milestoneDS: MilestoneDataSource = getOrCreateMilestoneDataSource(this)
                // The milestone comes from the local cache, not from the response; if it is not
                // cached, setupScreen leaves the screen unchanged.
                val milestoneItem = milestoneDS.getCachedMilestoneById(this.milestoneID)

                setupScreen(milestoneGamesResponse.activities, milestoneItem)

            } else {
                // The progress view is already hidden, so a failure leaves an empty or stale list
                // under the alert.
                showErrorAlertView(this)
            }

            // Cleared so that onDestroy does not cancel a finished request and any repeated
            // callback for it is ignored.
            gamesRequest = null
        }
    }

    inner class ClickListener : MilestoneActivitiesClickListener {

        /**
         * Context used to build intents; onCreate passes the activity itself.
         */
        val context: Context

        constructor(context: Context) {
            this.context = context
        }

        /**
         * Header rows have no activity, so tapping them does nothing. If the trial or premium has
         * expired, the free-trial paywall opens only when a profile exists and both of its flags
         * are true; otherwise the regular paywall opens. If it has not expired, the details screen
         * opens.
         */
        override fun onActivityRowTapped(listItem: MilestoneActivitiesListItem) {

            listItem.activity?.let {
                val profileManager = createDefaultProfileManager(this@MilestoneActivitiesActivity)
                val isTrialOrPremiumExpire = profileManager.isTrialOrPremiumPurchaseExpired()

                if (isTrialOrPremiumExpire) {
                    if (profileManager.userProfile != null &&
                            profileManager.userProfile!!.canHaveFreeTrial &&
                            profileManager.userProfile!!.androidShowFreeTrialPaywall) {

                        val myIntent = Intent(this.context, PayWallFreeTrialActivity::class.java)
                        myIntent.putExtra("com.valnotro.playfully.PAY_WALL_INTRO", this@MilestoneActivitiesActivity.resources.getString(R.string.try_premium_free))
                        myIntent.putExtra("com.valnotro.playfully.APP_LOCATION", "AccountManagerUpgradeAccountAppLocationGamesForMilestone")
                        this@MilestoneActivitiesActivity.startActivity(myIntent)
                    } else {
                        val myIntent = Intent(this.context, PayWallActivity::class.java)
                        myIntent.putExtra("com.valnotro.playfully.PAY_WALL_INTRO", this@MilestoneActivitiesActivity.resources.getString(R.string.join_premium_from_milestone_activities))
                        myIntent.putExtra("com.valnotro.playfully.APP_LOCATION", "AccountManagerUpgradeAccountAppLocationGamesForMilestone")
                        this@MilestoneActivitiesActivity.startActivity(myIntent)
                    }
                } else {
                    val myIntent = Intent(this.context, ActivityDetailsActivity::class.java)
                    myIntent.putExtra("com.valnotro.playfully.ACTIVITY_ID", it.activityId)
                    myIntent.putExtra("com.valnotro.playfully.FROM_ACTIVITY", "MilestoneActivities")
                    val pm = createDefaultProfileManager(this.context)
                    pm.currentChildProfile?.let {
                        // Child ID is added only when a current child profile exists.
                        myIntent.putExtra("com.valnotro.playfully.ACTIVITY_DETAILS_CHILD_ID", it.childId)
                    }
                    // Started for a result so that a completed activity triggers a refetch in
                    // onActivityResult.
                    this@MilestoneActivitiesActivity.startActivityForResult(myIntent, ACTIVITY_DETAILS_START_REQUEST)
                }
            }
        }
    }
}
