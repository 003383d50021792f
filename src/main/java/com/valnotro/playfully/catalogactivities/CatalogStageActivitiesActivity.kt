/*
 * Shows the activities of one catalog stage as a list: a stage header, then a header for each
 * section followed by one row per activity. The stage comes from the catalog data source's cache,
 * looked up by the id passed in the intent. Cached sections are drawn first, and a network fetch
 * starts only when no rows could be built. Fetch results arrive as local broadcasts, which rebuild
 * the rows from the cache or show an error alert; child and profile changes clear the rows and
 * load again. The `rows` field is the shared signal: null means nothing is shown yet, so a fetch
 * is needed. Tapping a row opens activity details or a paywall, and a completed activity forces a
 * refresh.
 */
package com.valnotro.playfully.catalogactivities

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
import com.valnotro.fetchers.PFLRequestError
import com.valnotro.playfully.R
import com.valnotro.playfully.activitydetails.ActivityDetailsActivity
import com.valnotro.playfully.datasources.getOrCreateCatalogDataSource
import com.valnotro.playfully.paywall.PayWallActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.playfully.webview.WebViewActivity
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.Stage
import com.valnotro.viewmodels.StageActivitySection

class CatalogStageActivitiesActivity : AppCompatActivity() {
    lateinit var mainList: RecyclerView
    lateinit var progressBar: ConstraintLayout
    /**
     * Built in onCreate before any fetch, because setupScreenWithSections hands it to the adapter.
     */
    private lateinit var mCatalogStageActivitiesClickListener: CatalogStageActivitiesClickListener
    /**
     * Created on the first non-empty set of sections; later rebuilds pass the new rows through
     * updateData.
     */
    private var mainListAdapter: CatalogStageActivitiesRecyclerViewAdapter? = null
    private var stage: Stage? = null
    private var categoryTitle: String? = null
    /**
     * Null until setupScreenWithSections builds at least the stage header. fetchStageActivities
     * starts a network fetch only while this is null, so callers that want fresh data set it to
     * null first.
     */
    private var rows: ArrayList<CatalogStageActivitiesListItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.milestone_activities)

        val myToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""

        mainList = findViewById(R.id.milestone_activities_list)
        progressBar = findViewById(R.id.progress)

        // Despite the name, this holds the stage id used to look up the cached stage.
        val activityCallingMe = intent.getStringExtra(EXTRA_STAGE_ID)
        categoryTitle = intent.getStringExtra(EXTRA_CATEGORY_TITLE)
        mCatalogStageActivitiesClickListener = ClickListener(this)

        // Register the custom broadcast receiver to look for important changes.
        var filter = IntentFilter("child_ready")
        // All four actions go to the same receiver, which dispatches on the intent action.
        // Registering before fetchStageActivities runs means the receiver is already in place for
        // that fetch's result broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(playfullyBroadcastReceiver, filter)

        filter = IntentFilter("user_profile_updated")
        LocalBroadcastManager.getInstance(this).registerReceiver(playfullyBroadcastReceiver, filter)

        filter = IntentFilter("CatalogDataSourceStageActivitiesFetchSucceeded")
        LocalBroadcastManager.getInstance(this).registerReceiver(playfullyBroadcastReceiver, filter)
        filter = IntentFilter("CatalogDataSourceStageActivitiesFetchFailed")
        LocalBroadcastManager.getInstance(this).registerReceiver(playfullyBroadcastReceiver, filter)

        rows = null
        val catalogDataSource = getOrCreateCatalogDataSource(this)
        // Stays false when the intent has no stage id or the id is not in the cache. Either case
        // ends in the error alert instead of a list.
        var displayed = false
        if (activityCallingMe != null) {
            stage = catalogDataSource.getCachedStage(activityCallingMe)
            if (stage != null) {
                displayed = true
                // Passing false uses the cache first, so a stage whose activities are already
                // cached shows at once with no request.
                fetchStageActivities(false)
            }
        }

        if (!displayed) {
            showErrorAlertView(
                this,
                getString(R.string.oops),
                getString(R.string.couldnt_load_activities)
            )
        }
    }

    override fun onDestroy() {
        // Unregister the custom broadcast receiver to honor our good citizenship.
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(playfullyBroadcastReceiver)
        super.onDestroy()
    }

    private fun fetchStageActivities(ignoreCache: Boolean) {
        // Shown before any branch runs. It is hidden either below, when rows already exist, or by
        // the fetch result handlers. With no current child profile or stage nothing else runs
        // here.
        toggleProgressView(true)
        val am = createDefaultProfileManager(this)
        val catalogDataSource = getOrCreateCatalogDataSource(this)
        if (am.currentChildProfile != null && stage != null) {
            // When ignoreCache is true the cached sections are skipped. Every caller that passes
            // true has just set rows to null, so a fetch always starts.
            if (!ignoreCache) {
                val sections = catalogDataSource.getCachedActivitiesForStage(
                    stage!!.stageId,
                    am.currentChildProfile!!.childId
                )
                setupScreenWithSections(sections)
            }
            // rows is still null when the cache had no sections for this stage and child. The data
            // source then fetches and replies with a broadcast.
            if (rows == null) {
                catalogDataSource.fetchStageActivities(
                    stage!!.stageId,
                    am.currentChildProfile!!.childId,
                    categoryTitle,
                    stage!!.activityIds
                )
            } else {
                // Cached rows were drawn, so no request is made and the spinner is hidden at once.
                toggleProgressView(false)
            }
        }
    }

    /**
     * This method updates the screen UI given the passed sections. A section represents a logical grouping of
     * activities. If sections is empty, nothing will be done.
     * @param sections: The sections containing activities for a given Stage
     */
    private fun setupScreenWithSections(sections: java.util.ArrayList<StageActivitySection>?) {
        // Returning early leaves rows null, and that is what makes fetchStageActivities start a
        // network fetch.
        if (sections == null || sections.size == 0) {
            return
        }

        // A fresh list is built each time. For example, two sections with 3 and 0 activities give
        // 1 header + 2 section headers + 3 activity rows = 6 rows.
        rows = ArrayList()

        val header = CatalogStageActivitiesListItem(CATALOG_STAGE_ACTIVITIES_TYPE_HEADER)
        // Only the top header row carries the stage. Section headers carry a title and activity
        // rows carry an activity.
        header.stage = stage

        rows!!.add(header)

        for (section in sections) {
            val sectionHeader =
                CatalogStageActivitiesListItem(CATALOG_STAGE_ACTIVITIES_TYPE_SECTION_HEADER)
            sectionHeader.title = section.title
            rows!!.add(sectionHeader)

            // A section whose activities are null still gets its header row.
            if (section.activities != null) {
                for (activity in section.activities!!) {
                    val activityRow =
                        CatalogStageActivitiesListItem(CATALOG_STAGE_ACTIVITIES_TYPE_ACTIVITY)
                    activityRow.activity = activity
                    rows!!.add(activityRow)
                }
            }
        }

        // Fill the screen with the rows.
        val mainLayoutManager = LinearLayoutManager(mainList.context)
        // A new layout manager is attached on every rebuild, not only the first.
        mainList.layoutManager = mainLayoutManager
        if (mainListAdapter == null) {
            mainListAdapter =
                CatalogStageActivitiesRecyclerViewAdapter(mainList.context, mCatalogStageActivitiesClickListener, rows!!)
            mainList.adapter = mainListAdapter
        } else {
            // Refreshes triggered by broadcasts or onActivityResult replace the data in the
            // existing adapter.
            mainListAdapter!!.updateData(rows!!)
        }
    }

    /**
     * @param visible: If true, the progress view is shown. If false the progress view is hidden.
     */
    private fun toggleProgressView(visible: Boolean) {
        if (visible) {
            progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Custom OnActivityResult method that listens for when the user has performed an Activity from this screen,
     * so that the activity history can be updated.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results for ACTIVITY_DETAILS_START_REQUEST are handled, and a result without a data
        // intent is ignored.
        if (requestCode == ACTIVITY_DETAILS_START_REQUEST && data != null) {
            val activityCompleted = data.getBooleanExtra("com.valnotro.playfully.ACTIVITY_COMPLETED", false)
            if (activityCompleted) {
                // Clearing rows and bypassing the cache forces a server fetch, so the list
                // reflects the completed activity.
                rows = null
                fetchStageActivities(true)
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * This is an inner class that implements the CatalogStageActivitiesClickListener. The methods
     * defined support user interactions from the CatalogStageActivitiesRecyclerViewAdapter.
     */
    inner class ClickListener(val context: Context) : CatalogStageActivitiesClickListener {
        /**
         * @param stage: The stage object containing the details to display.
         */
        override fun onStageDetailsTapped(stage: Stage) {
            // Does nothing when the stage has no details URL or an empty one.
            if (stage.detailsUrl != null && stage.detailsUrl!!.isNotEmpty()) {
                val webIntent = Intent(
                    this@CatalogStageActivitiesActivity,
                    WebViewActivity::class.java
                )
                webIntent.putExtra("com.valnotro.playfully.WEB_VIEW_TITLE", "")
                webIntent.putExtra("com.valnotro.playfully.WEB_VIEW_URL", stage.detailsUrl)
                startActivity(webIntent)
            }
        }

        /**
         * @param listItem: The activity row that was tapped
         */
        override fun onActivityRowTapped(listItem: CatalogStageActivitiesListItem) {
            // Header and section header rows have no activity, so taps on them end here.
            if (listItem.activity == null) {
                return
            }

            val am = createDefaultProfileManager(this@CatalogStageActivitiesActivity)

            // If the trial or premium purchase has expired, the tap leads to a paywall instead of
            // the details screen.
            if (am.isTrialOrPremiumPurchaseExpired()) {
                // The free-trial paywall needs a loaded user profile that both allows a free trial
                // and has the Android free-trial paywall flag set. Otherwise the standard paywall
                // is shown.
                if (am.userProfile != null && am.userProfile!!.canHaveFreeTrial && am.userProfile!!.androidShowFreeTrialPaywall) {
                    // Android: Handle Free Trial showing Free Trial Paywall.
                    val iapIntent = Intent(context, PayWallFreeTrialActivity::class.java)
                    iapIntent.putExtra(
                        "com.valnotro.playfully.PAY_WALL_INTRO",
                        resources
                            .getString(R.string.try_premium_free)
                    )
                    iapIntent.putExtra(
                        "com.valnotro.playfully.APP_LOCATION",
                        "AccountManagerUpgradeAccountAppLocationCatalogStageActivities"
                    )
                    startActivity(iapIntent)
                } else {
                    val iapIntent = Intent(context, PayWallActivity::class.java)
                    iapIntent.putExtra(
                        "com.valnotro.playfully.PAY_WALL_INTRO",
                        resources
                            .getString(R.string.join_premium_from_catalog_activities)
                    )
                    iapIntent.putExtra(
                        "com.valnotro.playfully.APP_LOCATION",
                        "AccountManagerUpgradeAccountAppLocationCatalogStageActivities"
                    )
                    startActivity(iapIntent)
                }
            } else {
                val activityDetailsIntent = Intent(context, ActivityDetailsActivity::class.java)
                activityDetailsIntent.putExtra ("com.valnotro.playfully.ACTIVITY_ID", listItem.activity!!.activityId)
                activityDetailsIntent.putExtra ("com.valnotro.playfully.FROM_ACTIVITY", "CatalogStageActivities")

                // This second profile manager shadows the outer `am`. The child id is added only
                // when a child profile is current.
                val am = createDefaultProfileManager(context)
                if (am.currentChildProfile != null) {
                    activityDetailsIntent.putExtra("com.valnotro.playfully.ACTIVITY_DETAILS_CHILD_ID", am.currentChildProfile!!.childId)
                }

                // Started for a result so that onActivityResult can refresh the list when the
                // activity is completed.
                startActivityForResult(activityDetailsIntent, ACTIVITY_DETAILS_START_REQUEST)
            }
        }
    }

    /**
     * This receiver listens to local broadcasts. The events of interest include handling
     * the child profile presence or change, handling updates to the user profile, and handling
     * success or failure of a catalog activity fetch request.
     */
    private val playfullyBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or an unknown action matches no branch and is ignored.
            when (intent?.action) {
                "child_ready" -> handleChildReady()
                "user_profile_updated" -> handleUserProfileUpdated()
                "CatalogDataSourceStageActivitiesFetchSucceeded" -> handleFetchSucceeded()
                "CatalogDataSourceStageActivitiesFetchFailed" -> {
                    // The failure broadcast is expected to carry a PFLRequestError under
                    // "clientError", and its error code is passed to the alert.
                    val clientError = intent.getParcelableExtra<PFLRequestError>("clientError")
                    handleFetchFailed(clientError!!.errorCode)
                }
            }
        }
    }

    private fun handleChildReady() {
        // Clears rows but reads the cache first, so the ready child's cached activities show
        // without a fetch when they exist.
        rows = null
        fetchStageActivities(false)
    }

    private fun handleUserProfileUpdated() {
        // Unlike handleChildReady, this bypasses the cache, so a server fetch always follows.
        rows = null
        fetchStageActivities(true)
    }

    /**
     * The result is read from the data source's cache, not from the broadcast itself.
     */
    private fun handleFetchSucceeded() {
        toggleProgressView(false)
        val am = createDefaultProfileManager(this)
        val catalogDataSource = getOrCreateCatalogDataSource(this)
        // Without a current child or stage, only the spinner is hidden.
        if (am.currentChildProfile != null && stage != null) {
            val sections = catalogDataSource.getCachedActivitiesForStage(
                stage!!.stageId,
                am.currentChildProfile!!.childId
            )
            setupScreenWithSections(sections)
        }
    }

    private fun handleFetchFailed(serverErrorCode: Int) {
        // Hides the spinner directly, the same as toggleProgressView(false).
        progressBar.visibility = View.GONE
        showErrorAlertView(this, errorCode = serverErrorCode)
    }
}
