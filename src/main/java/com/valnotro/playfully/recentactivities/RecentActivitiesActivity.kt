/*
 * Shows the user's past routines as a flat, scrollable list built from the activity data source,
 * and lets them mark activities as done or open their details. onCreate registers one receiver for
 * four local broadcast actions, starts the past-routines fetch and shows the progress overlay. The
 * receiver then either rebuilds the list through setupScreen or shows an error. Tapping "did it"
 * submits feedback under a unique request tag, and later feedback broadcasts carry that tag back
 * so the matching row can be found. The row list, tmpRequestTag and the saved-state flag are
 * shared by the receiver handlers and the rating-dialog callback.
 */
package com.valnotro.playfully.recentactivities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLRequestError
import com.valnotro.playfully.R
import com.valnotro.playfully.RateAppDialogFragment
import com.valnotro.playfully.RateAppDialogListener
import com.valnotro.playfully.activitydetails.ActivityDetailsActivity
import com.valnotro.playfully.datasources.ActivityDataSource
import com.valnotro.playfully.datasources.getOrCreateActivityDataSource
import com.valnotro.playfully.paywall.PayWallActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.utilities.getFullMonthDateFormatter
import com.valnotro.utilities.showErrorAlertView

class RecentActivitiesActivity : AppCompatActivity(), RateAppDialogListener {

    /**
     * Assigned in onCreate before the fetch starts, so every later use sees a value.
     */
    lateinit var mainList: RecyclerView
    lateinit var progressBar: ConstraintLayout

    /**
     * Null until the first successful past-routines broadcast. It is rebuilt on each setupScreen
     * call and read by the feedback handlers to find rows by request tag.
     */
    private var recentActivitiesListData: ArrayList<RecentActivitiesListItem>? = null
    private var mainListAdapter: RecentActivitiesRecyclerViewAdapter? = null

    /**
     * Tag of the last successful feedback submission. It is kept until ratingPromptDismissed
     * clears the owning row's tag.
     */
    private var tmpRequestTag: String? = null
    private lateinit var mRecentActivitiesClickListener: RecentActivitiesClickListener

    /**
     * Set by either onSaveInstanceState overload and not cleared in this class. Once true, a
     * successful feedback no longer tries to show the rating prompt.
     */
    private var saveInstanceStateCalled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recent_activities)

        val myToolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(myToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        this.supportActionBar?.title = "Recent Activities"

        mainList = findViewById(R.id.recent_activities_list)
        progressBar = findViewById(R.id.progress)

        mRecentActivitiesClickListener = ClickListener(this)

        val context: Context = this

        // A single receiver instance serves all four actions, so the one unregister call in
        // onDestroy removes every registration.
        LocalBroadcastManager.getInstance(context).registerReceiver(mActivityDataSourceReceiver,
                IntentFilter("pastRoutinesFetchSucceeded"))
        LocalBroadcastManager.getInstance(context).registerReceiver(mActivityDataSourceReceiver,
                IntentFilter("pastRoutinesFetchFailed"))
        LocalBroadcastManager.getInstance(context).registerReceiver(mActivityDataSourceReceiver,
                IntentFilter("activityFeedbackFetchSucceeded"))
        LocalBroadcastManager.getInstance(context).registerReceiver(mActivityDataSourceReceiver,
                IntentFilter("activityFeedbackFetchFailed"))

        // The result is not returned here but arrives as a broadcast. Both the success and the
        // failure handler hide the progress overlay shown next.
        context.getOrCreateActivityDataSource().fetchPastRoutines(true)
        toggleProgressView(true)
    }

    private fun setupScreen() {
        val context: Context = this
        // Reads the response the data source currently holds. This method runs only from the
        // success broadcast handler.
        val pastRoutinesResponse = context.getOrCreateActivityDataSource().pastRoutinesResponse

        val userProfile = context.createDefaultProfileManager().userProfile

        // A fresh list each time, so a repeated success broadcast replaces the rows instead of
        // appending to them.
        recentActivitiesListData = ArrayList()

        // A missing response, or one whose sections list is null or empty, gets a single
        // placeholder row of type 3. Row types here are 0 for a section header, 1 for a routine
        // day and 2 for an activity.
        if (pastRoutinesResponse?.sections.isNullOrEmpty()) {
            // row shown when there are no recent activities
            recentActivitiesListData?.add(RecentActivitiesListItem(RECENT_ACTIVITIES_TYPE_EMPTY))
        } else {

            // Non-null here because the null-or-empty check above was false.
            for (section in pastRoutinesResponse?.sections!!) {

                // section header row
                val sectionItem = RecentActivitiesListItem(RECENT_ACTIVITIES_TYPE_WEEK_HEADER)
                sectionItem.mainText = section.title
                sectionItem.subText = section.subtitle

                // A section whose routines list is null or empty adds no rows at all, not even its
                // header.
                if (section.routines != null) {
                    val numRoutines = section.routines!!.size
                    if (numRoutines > 0) {
                        recentActivitiesListData?.add(sectionItem)
                    }

                    for (routine in section.routines!!) {
                        // routine (day) row
                        val routineItem = RecentActivitiesListItem(RECENT_ACTIVITIES_TYPE_DAY_HEADER)
                        routineItem.mainText = getFullMonthDateFormatter().format(routine.day)

                        routineItem.routine = routine

                        // determine if playedByYou

                        if (userProfile != null) {
                            if (routine.routineUserIds != null) {
                                routineItem.playedByYou = routine.routineUserIds!!.contains(userProfile.userID)
                            } else {
                                routineItem.playedByYou = false
                            }
                        }

                        //temporary list to hold activities
                        val tmpActivityItems = ArrayList<RecentActivitiesListItem>()

                        // count activities completed in this routine
                        var activitiesCompletedInThisDayRoutine = 0
                        for (activity in routine.activities) {

                            // activity row
                            val activityItem = RecentActivitiesListItem(RECENT_ACTIVITIES_TYPE_ACTIVITY_ROW)
                            activityItem.activity = activity
                            activityItem.routine = routineItem.routine
                            activityItem.playedByYou = routineItem.playedByYou

                            if (activity.completedInfo != null) {
                                if (activity.completedInfo!!.day == routine.day) {
                                    activitiesCompletedInThisDayRoutine++
                                }
                            }
                            tmpActivityItems.add(activityItem)
                        }

                        if (activitiesCompletedInThisDayRoutine > 0) {
                            if (activitiesCompletedInThisDayRoutine == 1) {
                                routineItem.subText = "1 activity played"
                            } else {
                                routineItem.subText = "$activitiesCompletedInThisDayRoutine activities played"
                            }
                        }

                        // determine whose they've been played for

                        if (routine.routineUserIds != null && userProfile != null) {
                            val playedByNames = ArrayList<String?>()
                            for (userIdThatAppeared: String in routine.routineUserIds!!) {
                                if (userIdThatAppeared == userProfile.userID) {
                                    playedByNames.add("you")
                                } else {
                                    if (userProfile.linkedCaregivers != null) {
                                        for (linkedCareGiver in userProfile.linkedCaregivers!!) {
                                            if (linkedCareGiver.caregiverID == userIdThatAppeared) {
                                                playedByNames.add(linkedCareGiver.firstName)
                                                break
                                            }
                                        }
                                    }
                                }
                            }

                            // The text appears only when someone besides the user is named. For
                            // example, ["you"] with playedByYou true gives nothing, while ["you",
                            // "A"] gives "Seen by you, A" through joinToString's default ", "
                            // separator.
                            if (((routineItem.playedByYou && playedByNames.size > 1) ||
                                            (!routineItem.playedByYou && playedByNames.size > 0))) {
                                routineItem.seenByText = "Seen by " + playedByNames.joinToString()
                            }
                        }

                        // The day row goes in before its activity rows. The activity rows were
                        // buffered so the day's played count could be set first.
                        recentActivitiesListData?.add(routineItem)
                        recentActivitiesListData?.addAll(tmpActivityItems)
                    }
                }
            }
        }

        // A new layout manager and adapter replace any previous ones on every rebuild.
        mainList.layoutManager = LinearLayoutManager(mainList.context)

        mainListAdapter = RecentActivitiesRecyclerViewAdapter(mainList.context,
                mRecentActivitiesClickListener,
                recentActivitiesListData!!)
        mainList.adapter = mainListAdapter
    }

    private fun toggleProgressView(show: Boolean) {
        if (show) {
            progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mActivityDataSourceReceiver)
        super.onDestroy()
    }

    /**
     * Both save-state overloads set the same flag, whichever one the framework invokes.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        this.saveInstanceStateCalled = true
        super.onSaveInstanceState(outState)
    }

    override fun onSaveInstanceState(outState: Bundle?,
                                     outPersistentState: PersistableBundle?) {
        this.saveInstanceStateCalled = true
        super.onSaveInstanceState(outState, outPersistentState)
    }

    private val mActivityDataSourceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Intents with no action are ignored.
            val action: String = intent?.action ?: return

            when (action) {
                "pastRoutinesFetchSucceeded" -> handlePastRoutinesFetchSucceeded()
                "pastRoutinesFetchFailed" -> {
                    // A failure broadcast must carry a PFLRequestError under "clientError";
                    // otherwise the !! throws. Only its errorCode is passed on.
                    val clientError = intent.getParcelableExtra<PFLRequestError>("clientError")!!
                    handlePastRoutinesFetchFailed(clientError.errorCode)
                }
                "activityFeedbackFetchSucceeded" -> {
                    // The tag is the one built in onDidItTapped, which links this result to a
                    // single row.
                    val requestTag = intent.getStringExtra("activityFeedbackRequestTag")!!
                    handleFeedbackFetchSucceeded(requestTag)
                }
                "activityFeedbackFetchFailed" -> {
                    val requestTag = intent.getStringExtra("activityFeedbackRequestTag")!!
                    handleFeedbackFetchFailed(requestTag)
                }
            }
        }
    }

    /**
     * Hides the overlay before rebuilding the list from the response the data source now holds.
     */
    private fun handlePastRoutinesFetchSucceeded() {
        toggleProgressView(false)
        setupScreen()
    }

    private fun handlePastRoutinesFetchFailed(serverErrorCode: Int) {
        toggleProgressView(false)
        this.showErrorAlertView(serverErrorCode = serverErrorCode)
    }

    /**
     * Passing this as the listener lets the dialog call back ratingPromptDismissed, which uses the
     * tag stored here.
     */
    private fun handleFeedbackFetchSucceeded(requestTag: String) {

        Log.v("JORDAN", "FEEDBACK SUCCEEDED")
        tmpRequestTag = requestTag

        if (!saveInstanceStateCalled) {
            Log.v("JORDAN", "MAYBE SHOW RATING PROMPT")
            val profileManager = createDefaultAppFlagsManager()
            RateAppDialogFragment.maybeShowRatingPromptAfterActivityFeedback(this.supportFragmentManager, profileManager.appFlags, this)
        }
    }

    /**
     * Reverts the first activity row carrying this tag to not-sent and drops its tag, then shows a
     * generic error and redraws every row. Before the first list build, nothing happens and no
     * alert is shown.
     */
    private fun handleFeedbackFetchFailed(requestTag: String) {

        if (recentActivitiesListData != null && mainListAdapter != null) {
            for (item in recentActivitiesListData!!) {
                if (item.type == 2) {
                    if (item.activityFeedbackRequestTag == requestTag) {
                        item.feedbackSent = false
                        item.activityFeedbackRequestTag = null
                        break
                    }
                }
            }
            this.showErrorAlertView()
            mainListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Clears only the tag of the row matching the last successful feedback. Its feedbackSent stays
     * true, so that row remains marked as sent.
     */
    override fun ratingPromptDismissed() {
        if (tmpRequestTag != null) {
            for (item in recentActivitiesListData!!) {
                if (item.type == 2) {
                    if (item.activityFeedbackRequestTag == tmpRequestTag) {
                        item.activityFeedbackRequestTag = null
                        break
                    }
                }
            }
            tmpRequestTag = null
        }
    }

    /**
     * Inner class so it can use the enclosing activity's startActivity and resources.
     */
    inner class ClickListener(val context: Context) : RecentActivitiesClickListener {
        override fun onDidItTapped(listItem: RecentActivitiesListItem) {
            // Rows without an activity or routine, such as headers, ignore the tap.
            if (listItem.activity == null || listItem.routine == null) {
                return
            }

            val dataSource: ActivityDataSource? = context.getOrCreateActivityDataSource()

            // Built from the activity id and the current time in milliseconds, e.g. "42:1234".
            // Tapping the same activity twice therefore yields distinct tags.
            val requestTag = "${listItem.activity!!.activityId}:${System.currentTimeMillis()}"
            val childProfile = context.createDefaultProfileManager().currentChildProfile
            // The routine's day is passed as the feedback day, so the submission is tied to the
            // day row the activity sits under.
            dataSource!!.submitActivityFeedback(listItem.activity!!.activityId,
                                                childProfile?.childId, "",
                                                101, listItem.routine!!.day, requestTag)

            // The row is marked sent before any result arrives. A failure broadcast with this tag
            // resets both fields.
            listItem.feedbackSent = true
            listItem.activityFeedbackRequestTag = requestTag
        }

        override fun onActivityRowTapped(listItem: RecentActivitiesListItem) {
            if (listItem.activity == null) {
                return
            }

            // When the trial or premium purchase has expired, a paywall opens instead of the
            // details screen.
            val profileManager = createDefaultProfileManager()

            if (profileManager.isTrialOrPremiumPurchaseExpired()) {
                var playTrial = false
                // The free-trial paywall needs a loaded profile with both canHaveFreeTrial and
                // androidShowFreeTrialPaywall true; any other case gets the standard paywall.
                if (profileManager.userProfile != null && profileManager.userProfile!!.canHaveFreeTrial &&
                    profileManager.userProfile!!.androidShowFreeTrialPaywall) {
                    playTrial = true
                }
                if (playTrial) {
                    val nextIntent = Intent(context, PayWallFreeTrialActivity::class.java)
                    nextIntent.putExtra("com.valnotro.playfully.PAY_WALL_INTRO", resources.getString(R.string.try_premium_free))
                    nextIntent.putExtra("com.valnotro.playfully.APP_LOCATION", "AccountManagerUpgradeAccountAppLocationPastRoutines")
                    startActivity(nextIntent)
                } else {
                    val nextIntent = Intent(context, PayWallActivity::class.java)
                    nextIntent.putExtra("com.valnotro.playfully.PAY_WALL_INTRO", resources.getString(R.string.join_premium_from_recents))
                    nextIntent.putExtra("com.valnotro.playfully.APP_LOCATION", "AccountManagerUpgradeAccountAppLocationPastRoutines")
                    startActivity(nextIntent)
                }
            } else {
                val nextIntent: Intent = Intent(context, ActivityDetailsActivity::class.java)
                nextIntent.putExtra("com.valnotro.playfully.ACTIVITY_ID", listItem.activity!!.activityId)
                nextIntent.putExtra("com.valnotro.playfully.FROM_ACTIVITY", "RecentActivities")

                // The child id extra is added only when a current child profile exists.
                val profileManager: ProfileManager? = context.createDefaultProfileManager()
                if (profileManager?.currentChildProfile != null) {
                    nextIntent.putExtra("com.valnotro.playfully.ACTIVITY_DETAILS_CHILD_ID", profileManager.currentChildProfile!!.childId)
                }

                startActivity(nextIntent)
            }

        }
    }

}
