/*
 * Shows the moments feed: a weekly summary row, a subtitle and timeline moments taken from the
 * shared moments data source. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, receives the data source's fetch results. onResume starts the summary and timeline
 * fetches on the first show or when the day has changed; each fetch raises its in-progress flag
 * and clears its received flag, and whichever success handler runs second builds the feed in
 * setupMomentsFeed. That method creates or updates the adapter and restores scroll state that
 * onDestroy saved into the data source. Taps go through ListClickListener to tab-switch
 * broadcasts, completion dialogs, or activity details behind a paywall check.
 */
package com.valnotro.playfully.momentsfeed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLRequestError
import com.valnotro.playfully.R
import com.valnotro.playfully.activitydetails.ActivityCompleteDialogFragment
import com.valnotro.playfully.activitydetails.ActivityCompleteListener
import com.valnotro.playfully.activitydetails.ActivityDetailsActivity
import com.valnotro.playfully.datasources.getOrCreateMomentsDataSource
import com.valnotro.playfully.milestonecategorylist.MilestoneCompleteDialogFragment
import com.valnotro.playfully.milestonecategorylist.MilestoneCompleteListener
import com.valnotro.playfully.paywall.PayWallActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.Activity
import com.valnotro.viewmodels.Moment
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Page-size value; it equals the count that fetchTimelineMoments requests.
 */
const val LIMIT = 30

class MomentsFeedFragment : Fragment() {


    //UI fields
    lateinit var mainList : RecyclerView

    /**
     * Overlay shown when a fetch starts and hidden by the success handlers once both results are
     * in, or by either failure handler.
     */
    lateinit var progressBar : ConstraintLayout
    private var mLayoutManager : LinearLayoutManager? = null
    private var mMomentsFeedClickListener : ListClickListener? = null

    /**
     * Day stamp in MM-dd-yyyy format set when the feed was last built; onResume compares it with
     * today's stamp to decide whether to refetch.
     */
    var lastFetchedDate : String? = null

    private var listAdapter: MomentsFeedItemRecyclerViewAdapter? = null
    /**
     * The isFetching flags stop duplicate requests while one is running; the result handlers clear
     * them.
     */
    var isFetchingSummary : Boolean = false
    var isFetchingTimeline : Boolean = false
    /**
     * The received flags let whichever success handler runs second build the feed, so the feed is
     * only built once both summary and timeline have arrived.
     */
    var summaryReceived : Boolean = false
    var timelineReceived : Boolean = false
    /**
     * Copied from the success broadcast's didAppend extra before the handler runs, then passed to
     * the adapter's updateData.
     */
    var timelineWasAppended : Boolean = false
    /**
     * Paging token for the timeline request; null asks for the first page, and each timeline
     * success sets it to the data source's lastPageKey.
     */
    var pageKey : String? = null
    
    //data
    private val mMomentsDataSourceReceiver = object : BroadcastReceiver() {
        // Routes data-source broadcasts by action; failure intents are expected to carry a
        // PFLRequestError under clientError, and the !! throws if it is missing.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action ) {
                "weeklySummaryFetchSucceeded" -> handleWeeklySummaryFetchSucceeded()
                "weeklySummaryFetchFailed" -> handleWeeklySummaryFetchFailed(intent!!.getParcelableExtra<PFLRequestError>("clientError")!!.errorCode)
                "timelineFetchSucceeded" -> {timelineWasAppended = intent!!.getBooleanExtra("didAppend", false); handleTimelineFetchSucceeded()}
                "timelineFetchFailed" -> handleTimelineFetchFailed(intent!!.getParcelableExtra<PFLRequestError>("clientError")!!.errorCode, intent.getStringExtra("pageKey"))
                "momentsInvalidateFeed" -> resetFetchingState()
            }
        }
    }

    /**
     * The receiver is registered once per action before super.onCreate, and only when the fragment
     * is attached to a context.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context!!).registerReceiver(mMomentsDataSourceReceiver, IntentFilter("weeklySummaryFetchSucceeded"))
            LocalBroadcastManager.getInstance(context!!).registerReceiver(mMomentsDataSourceReceiver, IntentFilter("weeklySummaryFetchFailed"))
            LocalBroadcastManager.getInstance(context!!).registerReceiver(mMomentsDataSourceReceiver, IntentFilter("timelineFetchSucceeded"))
            LocalBroadcastManager.getInstance(context!!).registerReceiver(mMomentsDataSourceReceiver, IntentFilter("timelineFetchFailed"))
            LocalBroadcastManager.getInstance(context!!).registerReceiver(mMomentsDataSourceReceiver, IntentFilter("momentsInvalidateFeed"))
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_momentsfeeditem_list, container, false)

        mainList = view.findViewById<RecyclerView>(R.id.moments_feed_list)
        progressBar = view.findViewById<ConstraintLayout>(R.id.progress)

        mLayoutManager = LinearLayoutManager(context)
        mainList.layoutManager = mLayoutManager
        // On the first view creation the adapter is still null; setupMomentsFeed creates it later,
        // and a recreated view gets the existing adapter back.
        mainList.adapter = listAdapter

        // Click and completion listeners are rebuilt with each view so they refer to this
        // fragment.
        mMomentsFeedClickListener = ListClickListener(this)
        milestoneCompleteListener = MomentsTabMilestoneCompleteListener(this)
        activityCompleteListener = MomentsTabActivityCompleteListener(this)

        return view
    }

    /**
     * Besides unregistering, the list's scroll state is stored in the shared data source so that
     * setupMomentsFeed can restore it when a new adapter is created.
     */
    override fun onDestroy() {
        if (context != null) {
            LocalBroadcastManager.getInstance(context!!)
                .unregisterReceiver(mMomentsDataSourceReceiver)
            val layoutManager: RecyclerView.LayoutManager? = mainList.layoutManager
            val recyclerViewState: Parcelable? = layoutManager?.onSaveInstanceState()
            if (recyclerViewState != null){
                getOrCreateMomentsDataSource(context!!).recyclerViewState = recyclerViewState
            }
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Refetches only when nothing has loaded yet or the last load was on an earlier day;
        // resuming again on the same day fetches nothing.
        val s = SimpleDateFormat("MM-dd-yyyy").format(Date())
        if (lastFetchedDate != null) {
            if (lastFetchedDate!! != s) {
                // The paging token is reset to the first page only when no timeline request is
                // running.
                if (!isFetchingTimeline) {
                    pageKey = null
                }
                fetchWeeklySummary(userDrivenRequest = false)
                fetchTimelineMoments(userDrivenRequest = false)
            }
        } else {
            fetchWeeklySummary(userDrivenRequest = false)
            fetchTimelineMoments(userDrivenRequest = false)
        }
    }

    /**
     * Does nothing when a summary request is already running; userDrivenRequest is passed on to
     * the data source unchanged.
     */
    private fun fetchWeeklySummary(userDrivenRequest : Boolean) {
        if (context == null) return
        if (!isFetchingSummary) {
            summaryReceived = false
            progressBar.visibility = View.VISIBLE
            getOrCreateMomentsDataSource(context!!).fetchWeeklySummary(userDrivenRequest)
            isFetchingSummary=true
        }
    }

    private fun fetchTimelineMoments(userDrivenRequest  : Boolean) {
        if (context == null) return
        if (!isFetchingTimeline) {
            timelineReceived = false
            progressBar.visibility = View.VISIBLE
            // Requests 30 moments starting after pageKey, or from the beginning when pageKey is
            // null.
            getOrCreateMomentsDataSource(context!!).fetchTimelineMoments(pageKey, 30, userDrivenRequest)
            isFetchingTimeline=true
        }
    }

    /**
     * Builds the rows in this order: summary row, section subtitle, then the timeline moments or
     * two placeholders.
     */
    private fun setupMomentsFeed() {

        val theList = ArrayList<MomentsFeedItem>()
        theList.clear()
        // spacer item
        theList.add(MomentsFeedItem(FEED_ITEM_TYPE_WEEKLY_SUMMARY))

        // Without a context the method returns before touching the adapter, so the partly built
        // list is dropped.
        if (context == null) return

        // sub title item
        val titleForTimeline = MomentsFeedItem(FEED_ITEM_TYPE_SECTION_SUBTITLE)
        titleForTimeline.title = resources.getString(R.string.past_activities_and_milestones)
        theList.add(titleForTimeline)

        val timelineOfMoments = ArrayList<MomentsFeedItem>()
        val momentsDataSource = getOrCreateMomentsDataSource(this.context!!)
        var containsActivity = false
        var containsMilestone = false
        val timeline = momentsDataSource.timelineMoments
        // Only moment types 1, 2 and 4 become rows; other types are skipped.
        if (timeline != null){
            for (moment in timeline) {
                if (moment.momentType == 1) { // activity completion
                    val theMoment: MomentsFeedItem =
                        MomentsFeedItem(FEED_ITEM_TYPE_MOMENT_ACTIVITY)
                    theMoment.moment = moment
                    timelineOfMoments.add(theMoment)
                    containsActivity = true
                } else if (moment.momentType == 2) { // milestone completion
                    val theMilestoneMoment: MomentsFeedItem =
                        MomentsFeedItem(FEED_ITEM_TYPE_MOMENT_MILESTONE)
                    theMilestoneMoment.moment = moment
                    timelineOfMoments.add(theMilestoneMoment)
                    containsMilestone = true
                } else if (moment.momentType == 4) {
                    val theFavoriteMoment: MomentsFeedItem =
                        MomentsFeedItem(FEED_ITEM_TYPE_MOMENT_WELCOME)
                    theFavoriteMoment.moment = moment
                    timelineOfMoments.add(theFavoriteMoment)
                }
            }
        }
        // When there are no activity or milestone moments, two placeholders go at indexes 0 and 1
        // of the timeline, ahead of any welcome moments; their momentType values 5 and 6 are what
        // ListClickListener turns into tab switches.
        if (!containsActivity && !containsMilestone) {
            // placeholders that lead to the activities and milestones tabs
            val activitiesMoment: MomentsFeedItem =
                MomentsFeedItem(FEED_ITEM_TYPE_MOMENT_CLIENT_ACTIVITY_PLACEHOLDER)
            activitiesMoment.moment = Moment()
            activitiesMoment.moment!!.momentType = 5
            activitiesMoment.moment!!.title = getString(R.string.activity_moment_placeholder)
            timelineOfMoments.add(0, activitiesMoment)

            val milestonesMoment: MomentsFeedItem =
                MomentsFeedItem(FEED_ITEM_TYPE_MOMENT_CLIENT_MILESTONE_PLACEHOLDER)
            milestonesMoment.moment = Moment()
            milestonesMoment.moment!!.momentType = 6
            milestonesMoment.moment!!.title = getString(R.string.milestone_moment_placeholder)
            timelineOfMoments.add(1, milestonesMoment)
        }

        theList.addAll(timelineOfMoments)
        // The data source's last page key is handed to the adapter as its end-of-list marker.
        val reachEnd = momentsDataSource.lastPageKey
        // Flags only the first row whose type is not summary, subtitle or loading; e.g. [summary
        // 0, subtitle 1, activity 3, milestone 4] flags the activity row at index 2.
        for (theItem in theList) {
            if (theItem.type != 0
                    && theItem.type != 1
                    && theItem.type != 2) {
                theItem.isFirstMoment = true
                break
            }
        }
        // The first build creates the adapter and restores any saved scroll state; later builds
        // pass new data to the existing adapter.
        if (listAdapter == null) {
            listAdapter = MomentsFeedItemRecyclerViewAdapter(mainList.context, mMomentsFeedClickListener!!, theList, reachEnd, momentsDataSource.shouldRedrawSummaryAnimation)
            mainList.adapter = listAdapter
            val state : Parcelable? = momentsDataSource.recyclerViewState
            if (state != null) {
                mainList.layoutManager?.onRestoreInstanceState(state)
            }
        } else {
            listAdapter!!.updateData(theList, reachEnd, timelineWasAppended)
        }
        // The summary animation flag is cleared after each build, so the animation request is
        // passed to the adapter only once.
        momentsDataSource.shouldRedrawSummaryAnimation = false
    }

    /**
     * Marks the summary as received and builds the feed only if the timeline is already in; the
     * in-progress flag is cleared either way.
     */
    private fun handleWeeklySummaryFetchSucceeded() {
        summaryReceived = true
       if (timelineReceived) {
           progressBar.visibility = View.GONE
           lastFetchedDate = SimpleDateFormat("MM-dd-yyyy").format(Date())
           setupMomentsFeed()
       }
        isFetchingSummary=false
    }

    /**
     * Hides the progress overlay and shows an alert; summaryReceived stays false, so the feed is
     * not rebuilt until a later summary fetch succeeds.
     */
    private fun handleWeeklySummaryFetchFailed(serverErrorCode: Int) {
        progressBar.visibility = View.GONE
        if (context != null) {
            showErrorAlertView(context!!, null, null, serverErrorCode)
        }
        isFetchingSummary=false
    }

    /**
     * Advances pageKey from the data source before building, so the next timeline request
     * continues from the last page loaded.
     */
    private fun handleTimelineFetchSucceeded() {
        timelineReceived = true
        if (context != null) {
            pageKey = getOrCreateMomentsDataSource(context!!).lastPageKey
        }
        if (summaryReceived) {
            progressBar.visibility = View.GONE
            lastFetchedDate = SimpleDateFormat("MM-dd-yyyy").format(Date())
            setupMomentsFeed()
        }
        isFetchingTimeline=false
    }

    /**
     * An alert is shown only when the failed request was for the first page (its pageKey was
     * null); failures on later pages are silent.
     */
    private fun handleTimelineFetchFailed(serverErrorCode: Int, pageKeyOnRequest: String?) {
        progressBar.visibility = View.GONE
        if (context != null && pageKeyOnRequest == null) {
            showErrorAlertView(context!!, null, null, serverErrorCode)
        }
        isFetchingTimeline=false
    }

    /**
     * Handles a tapped moment according to its momentType; types 5 and 6 only come from the
     * placeholders built in setupMomentsFeed.
     */
    inner class ListClickListener(val fragment: Fragment) : MomentsFeedClickListener {
        override fun onMomentTapped(moment: Moment) {
            if (moment.momentType == 5) { //clicked an inspirational activity moment
                // Asks the host, over a local broadcast, to switch to the tab whose id is in the
                // TAB_ID extra.
                val intent = Intent("com.valnotro.playfully.SWITCH_TAB_INTENT")
                intent.putExtra("com.valnotro.playfully.TAB_ID", R.id.activities_tab)
                if (context != null) {
                    LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
                }
            } else if (moment.momentType == 6) { //clicked an inspirational milestone moment
                val intent = Intent("com.valnotro.playfully.SWITCH_TAB_INTENT")
                intent.putExtra("com.valnotro.playfully.TAB_ID", R.id.milestones_tab)
                if (context != null) {
                    LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
                }
            } else if (moment.momentType == 2) { //clicked milestone moment
                if (milestoneCompleteListener != null) {
                    milestoneCompleteListener = MomentsTabMilestoneCompleteListener(fragment)
                }
                // Opens the milestone completion dialog for the tapped moment's id.
                val childGoalListOfMilestostones = MilestoneCompleteDialogFragment.newInstance(
                    null,
                    moment.momentId,
                    milestoneCompleteListener!!
                )
                childGoalListOfMilestostones.show(
                    fragmentManager!!,
                    "Milestones Complete Fragment"
                )
            } else if (moment.momentType == 1) { //clicked regular activity moment
                // Activity moments open the completion dialog only when they belong to the
                // signed-in user; other users' moments go to activity details through the paywall
                // check.
                if (context != null && moment.momentId != null) {
                    val manager = createDefaultProfileManager(context!!)
                    if (manager.userProfile != null && moment.momentUserId == manager.userProfile!!.userID) {
                        if (activityCompleteListener != null) {
                            activityCompleteListener =
                                MomentsTabActivityCompleteListener(fragment)
                        }
                        val cameraFragment = ActivityCompleteDialogFragment.newInstance(
                            moment.momentId!!,
                            activityCompleteListener!!
                        )
                        cameraFragment.show(
                            fragmentManager!!,
                            "Activity Complete Fragment"
                        )
                    } else {
                        logAndLaunchActivityDetails(moment.activityId)
                    }
                }
            }
        }
    }
    private var milestoneCompleteListener : MilestoneCompleteListener? = null
    inner class MomentsTabMilestoneCompleteListener(val fragment: Fragment) :
        MilestoneCompleteListener {
        override fun dialogCanceled(milestoneId : String?) {
        }

        override fun milestoneMarkedComplete(milestoneId : String?) {

        }
    }
    private var activityCompleteListener : ActivityCompleteListener? = null
    /**
     * Viewing an activity from the completion dialog goes through the same paywall check as
     * tapping another user's moment.
     */
    inner class MomentsTabActivityCompleteListener(val fragment: Fragment) :
        ActivityCompleteListener {
        override fun tappedToViewActivity(activity: Activity) {
            logAndLaunchActivityDetails(activity.activityId)
        }

        override fun activityMarkedComplete(activityId : String?) {

        }
    }

     /**
      * Marks both fetches as running and clears both received flags, so fetches started from
      * onResume are skipped until result broadcasts clear the flags, and the feed is not built
      * again until both a summary and a timeline success arrive.
      */
     fun resetFetchingState() {
        isFetchingTimeline = true
        isFetchingSummary = true
        timelineReceived = false
        summaryReceived = false
    }

    /**
     * With an expired trial or premium purchase this opens a paywall: the free-trial paywall when
     * the profile allows a free trial and has the Android free-trial flag, otherwise the regular
     * one. If not expired, it opens activity details with the activity id and, when a child is
     * selected, that child's id.
     */
    fun logAndLaunchActivityDetails(activityId: String?) {
        if (context != null) {
            val manager = createDefaultProfileManager(context!!)
            if (manager.isTrialOrPremiumPurchaseExpired()) {
                if (manager.userProfile != null && manager.userProfile!!.canHaveFreeTrial && manager.userProfile!!.androidShowFreeTrialPaywall) {
                    val intentFreeTrialPayWall = Intent(context!!, PayWallFreeTrialActivity::class.java)
                    intentFreeTrialPayWall.putExtra(
                        "com.valnotro.playfully.PAY_WALL_INTRO",
                        resources.getString(R.string.try_premium_free)
                    )
                    intentFreeTrialPayWall.putExtra(
                        "com.valnotro.playfully.APP_LOCATION",
                        "AccountManagerUpgradeAccountAppLocationMoments"
                    )
                    startActivity(intentFreeTrialPayWall)
                } else {
                    val intentPayWall = Intent(context!!, PayWallActivity::class.java)
                    intentPayWall.putExtra(
                        "com.valnotro.playfully.PAY_WALL_INTRO",
                        resources.getString(R.string.join_premium_from_recents)
                    )
                    intentPayWall.putExtra(
                        "com.valnotro.playfully.APP_LOCATION",
                        "AccountManagerUpgradeAccountAppLocationMoments"
                    )
                    startActivity(intentPayWall)
                }
            } else {
                val intent = Intent(context!!, ActivityDetailsActivity::class.java)
                intent.putExtra("com.valnotro.playfully.ACTIVITY_ID", activityId)
                val childManager = createDefaultProfileManager(context!!)
                if (childManager.currentChildProfile != null) {
                    val childID = childManager.currentChildProfile!!.childId
                    intent.putExtra(
                        "com.valnotro.playfully.ACTIVITY_DETAILS_CHILD_ID",
                        childID
                    )
                }
                startActivity(intent)
            }
        }

    }

}
