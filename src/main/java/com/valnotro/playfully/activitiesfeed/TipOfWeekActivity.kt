/*
 * Shows one weekly tip for one child as a scrolling list. onCreate reads the tip and child IDs
 * from the launching intent. It then either renders a cached tip at once or asks the tip data
 * source to fetch it, and listens on the local broadcast bus. Fetch and profile broadcasts come
 * back through the receiver, which re-reads the cache and rebuilds rows through setupRows using a
 * single reused adapter. Tapping an activity row opens either a paywall or the activity details
 * screen for a result, and a completed activity triggers another fetch whose success broadcast
 * refreshes the list.
 */
package com.valnotro.playfully.activitiesfeed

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
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLGetTipOfWeekResponse
import com.valnotro.playfully.R
import com.valnotro.playfully.activitydetails.ActivityDetailsActivity
import com.valnotro.playfully.datasources.TipDataSource
import com.valnotro.playfully.datasources.getOrCreateTipDataSource
import com.valnotro.playfully.paywall.PayWallActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.utilities.showErrorAlertView

/**
 * Intent extra keys read in onCreate; the tip loads only when the child ID is present and matches
 * a known child.
 */
const val EXTRA_CHILD_ID = "com.valnotro.playfully.CHILD_ID"
const val EXTRA_TIP_ID = "com.valnotro.playfully.TIP_ID"
/**
 * Request code passed to startActivityForResult by ClickListener and matched in onActivityResult.
 */
const val TIP_TO_ACTIVITY_DETAILS_START_REQUEST = 1

class TipOfWeekActivity : AppCompatActivity() {

    // region Properties

    private lateinit var tipID: String
    /**
     * Stays null when the extra is absent, in which case onCreate shows an error and sets up no
     * list views or receivers.
     */
    private var childID: String? = null
    /**
     * Created on the first setupRows call and reused afterwards, so later fetches only swap its
     * data.
     */
    private var mainListAdapter: TipOfWeekRecyclerViewAdapter? = null
    private lateinit var mTipOfWeekClickListener: ClickListener
    /**
     * One receiver instance serves all three registered actions and is unregistered once in
     * onDestroy; actions without a branch are ignored.
     */
    private val tipActivityBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "tipFetchSucceeded" -> handleTipFetchSucceeded()
                "tipFetchFailed" -> handleTipFetchFailed()
                "user_profile_updated" -> handleUserProfileUpdated()
            }
        }
    }

    /**
     * Assigned only on onCreate's success path, so any code touching these must run after that
     * path has been taken.
     */
    lateinit var mainList: RecyclerView
    lateinit var progressBar: ConstraintLayout

    // endregion

    // region Inherited Functions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tip_of_week)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Cleared first so that a failed child lookup leaves the toolbar without a title.
        supportActionBar?.title = ""

        // Get tipID and childID from extras
        tipID = intent.getStringExtra(EXTRA_TIP_ID)
        childID = intent.getStringExtra(EXTRA_CHILD_ID)
        // Becomes false when the child ID extra is missing or the profile manager has no child
        // with that ID; either case skips list setup and shows an error instead.
        var success = true
        if (childID != null) {
            val profileManager = createDefaultProfileManager(this)
            val child = profileManager.getChildById(childID!!)
            if (child != null) {
                // For a child whose first name is "Sam", the title becomes "Sam's Tip".
                val activityTitle = child.firstName.toString() + "'s Tip"
                supportActionBar?.title = activityTitle
            } else {
                success = false
            }
        } else {
            success = false
        }

        if (success) {
            mainList = findViewById(R.id.tip_of_week_list)
            // Set up spinner
            progressBar = findViewById(R.id.progress)

            mTipOfWeekClickListener = ClickListener(this)

            // Attempt to populate the list from a cached tip
            val dataSource = getOrCreateTipDataSource(this)
            // A cache hit renders rows with the spinner hidden; a miss shows the spinner and
            // starts a fetch, whose outcome is handled by the broadcast receiver.
            val tip = dataSource.getCachedTip(tipID, childID!!)
            if (tip != null) {
                setupRows(tip)
                progressBar.visibility = View.GONE
            } else {
                progressBar.visibility = View.VISIBLE
                dataSource.fetchTip(childID!!, tipID)
            }
            // These three actions match the branches in tipActivityBroadcastReceiver, so adding an
            // action needs both a registration here and a branch there.
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(tipActivityBroadcastReceiver, IntentFilter("tipFetchSucceeded"))
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(tipActivityBroadcastReceiver, IntentFilter("tipFetchFailed"))
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(tipActivityBroadcastReceiver, IntentFilter("user_profile_updated"))
        } else {
            showErrorAlertView(this, getString(R.string.oops), getString(R.string.cant_access_tip))
        }
    }

    override fun onDestroy() {
        // Unregistering before super stops broadcasts from reaching handlers while the activity is
        // torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tipActivityBroadcastReceiver)
        super.onDestroy()
    }

    // endregion

    // region Private Functions

    private fun setupRows(tipOfWeek: PFLGetTipOfWeekResponse?) {
        // A null response leaves the current list unchanged.
        if(tipOfWeek == null) {
            return
        }
        // Rows are flattened in display order: the tip row if present, then for each section its
        // optional header followed by its activity rows. For example, a tip plus two titled
        // sections of three activities each yields 1 + 2 × (1 + 3) = 9 rows.
        val rows = java.util.ArrayList<TipOfWeekListItem>()

        if(tipOfWeek.tip != null) {
            val tipRow = TipOfWeekListItem(TIP_OF_WEEK_TYPE_TIP_ROW)
            tipRow.tip = tipOfWeek.tip
            rows.add(tipRow)
        }

        if (tipOfWeek.sections != null) {
            for (section in tipOfWeek.sections!!) {
                if(section.title != null) {
                    val titleRow = TipOfWeekListItem(TIP_OF_WEEK_TYPE_SECTION_HEADER)
                    titleRow.title = section.title
                    rows.add(titleRow)
                }

                if(section.activities != null) {
                    for (activity in section.activities!!) {
                        val newRow = TipOfWeekListItem(TIP_OF_WEEK_TYPE_ACTIVITY_ROW)
                        newRow.activity = activity
                        rows.add(newRow)
                    }
                }
            }
        }

        // A new layout manager is assigned on every call, even when the adapter is reused.
        val linearLayoutManager = LinearLayoutManager(mainList.context)
        mainList.layoutManager = linearLayoutManager
        val adapter = mainListAdapter
        // The first call builds the adapter with the click listener; later calls push new rows
        // into that same adapter.
        if (adapter == null) {
            mainListAdapter = TipOfWeekRecyclerViewAdapter(mainList.context, mTipOfWeekClickListener, rows)
            mainList.adapter = mainListAdapter
        } else {
            adapter.updateData(rows)
        }
    }

    /**
     * Runs on the "tipFetchSucceeded" broadcast, which carries no payload, so the tip is re-read
     * from the cache with the same IDs used in onCreate.
     */
    private fun handleTipFetchSucceeded() {
        // Setup Views
        progressBar.visibility = View.GONE
        val dataSource: TipDataSource = getOrCreateTipDataSource(this)
        val cachedTip: PFLGetTipOfWeekResponse? = dataSource.getCachedTip(tipID, childID!!)
        if (cachedTip != null) {
            setupRows(cachedTip)
        } else {
            // A success broadcast with nothing cached is treated the same as a failure.
            handleTipFetchFailed()
        }
    }

    private fun handleTipFetchFailed() {
        progressBar.visibility = View.GONE
        // Called with only the context, unlike the titled alert onCreate shows.
        showErrorAlertView(this)
    }

    /**
     * A profile change triggers a refetch; the spinner stays visible until a success or failure
     * broadcast hides it.
     */
    private fun handleUserProfileUpdated() {
        progressBar.visibility = View.VISIBLE
        val dataSource: TipDataSource = getOrCreateTipDataSource(this)
        dataSource.fetchTip(childID!!, tipID)
    }

    // endregion

    // region Public Functions

    /**
     * Refresh if activity completed.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == TIP_TO_ACTIVITY_DETAILS_START_REQUEST) {
            // Defaults to false when no result data or no completion extra came back.
            val activityCompleted = data?.getBooleanExtra("com.valnotro.playfully.ACTIVITY_COMPLETED", false) ?: false
            if (activityCompleted) {
                val dataSource: TipDataSource = getOrCreateTipDataSource(this)
                // The refetch result arrives through the "tipFetchSucceeded" broadcast, which
                // rebuilds the rows.
                dataSource.fetchTip(childID!!, tipID)

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // endregion

    // region ClickListener
    // Inner classes have access to the outer class's properties and functions.
    inner class ClickListener(public val context: Context) : TipOfWeekClickListener {
        /**
         * Tip and header rows carry no activity and are ignored. For activity rows, an expired
         * trial or premium purchase leads to a paywall; otherwise the details screen opens.
         */
        override fun onActivityRowTapped(listItem: TipOfWeekListItem) {
            val launchActivity = listItem.activity ?: return
            val profileManager = createDefaultProfileManager(this@TipOfWeekActivity)
            // Show paywall if the trial or premium purchase has expired.
            if (profileManager.isTrialOrPremiumPurchaseExpired()) {
                // If available, show trial upgrade paywall first.
                if (profileManager.userProfile != null && profileManager.userProfile!!.canHaveFreeTrial) {
                    // When a trial is allowed but this flag is off, control falls through to the
                    // standard paywall below.
                    if (profileManager.userProfile!!.androidShowFreeTrialPaywall) {
                        val intent = Intent(context, PayWallFreeTrialActivity::class.java)
                        intent.putExtra("com.valnotro.playfully.PAY_WALL_INTRO", resources.getString(R.string.try_premium_free))
                        intent.putExtra("com.valnotro.playfully.APP_LOCATION", "AccountManagerUpgradeAppLocationTipOfWeek")
                        startActivity(intent)
                        // Returning here keeps the standard paywall below from also being
                        // launched.
                        return
                    }
                }

                val intent = Intent(context, PayWallActivity::class.java)
                intent.putExtra("com.valnotro.playfully.PAY_WALL_INTRO", resources.getString(R.string.join_premium_from_tip_activities))
                intent.putExtra("com.valnotro.playfully.APP_LOCATION", "AccountManagerUpgradeAppLocationTipOfWeek")
                // Paywalls are started without a request code, so closing them never reaches
                // onActivityResult.
                startActivity(intent)
            } else {
                val intent = Intent(context, ActivityDetailsActivity::class.java)
                intent.putExtra("com.valnotro.playfully.ACTIVITY_ID", launchActivity.activityId)
                intent.putExtra("com.valnotro.playfully.FROM_ACTIVITY", "TipOfWeek")
                if (childID != null) {
                    // The child ID is added only when set, so the details screen may get no child
                    // ID.
                    intent.putExtra("com.valnotro.playfully.ACTIVITY_DETAILS_CHILD_ID", childID)
                }
                // The result comes back to onActivityResult, which refetches the tip when the
                // activity was completed.
                startActivityForResult(intent, TIP_TO_ACTIVITY_DETAILS_START_REQUEST)
            }
        }
    }

    // endregion
}
