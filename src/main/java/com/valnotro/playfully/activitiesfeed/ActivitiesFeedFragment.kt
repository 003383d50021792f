/*
 * Shows the daily activities feed. It asks the activity data source for today's routine, listens
 * for the data source's local broadcasts, and turns the cached feed sections into a flat list of
 * typed rows for the RecyclerView adapter. A fetch starts from onResume at most once per calendar
 * day, and only while none is in flight. The success broadcast rebuilds the rows and then checks
 * whether to show the premium trial tooltip. The inner ListClickListener handles row taps, which
 * open details, paywalls, invites, web pages and share sheets, and it feeds results back into the
 * adapter. Scroll position is saved to the data source in onDestroy and restored when the adapter
 * is first built.
 */
package com.valnotro.playfully.activitiesfeed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLRequestError
import com.valnotro.playfully.R
import com.valnotro.playfully.RateAppDialogFragment
import com.valnotro.playfully.RateAppDialogListener
import com.valnotro.playfully.appPrefs
import com.valnotro.playfully.activitydetails.ActivityDetailsActivity
import com.valnotro.playfully.datasources.getOrCreateActivityDataSource
import com.valnotro.playfully.paywall.PayWallActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.playfully.settings.InviteFriendsActivity
import com.valnotro.playfully.webview.WebViewActivity
import com.valnotro.utilities.YMDDateFormatter
import com.valnotro.utilities.handleInternalDeepLink
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.Activity
import java.text.SimpleDateFormat
import java.util.Date
import org.joda.time.Days
import org.joda.time.LocalDate

/**
 * Equals the request code that ListClickListener.onActivityCardTapped passes to
 * startActivityForResult and that onActivityResult checks; both of those places write the literal
 * 1.
 */
const val ACTIVITY_DETAILS_START_REQUEST = 1

/**
 * Implements RateAppDialogListener so it can be handed to RateAppDialogFragment after activity
 * feedback; its dismissal callback does nothing.
 */
class ActivitiesFeedFragment : Fragment(), RateAppDialogListener {
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Created anew in each onCreateView, while the adapter built once in setupServerCards keeps
     * the instance it was given.
     */
    private var mActivitiesFeedClickListener: ListClickListener? = null
    private var mButtonClickListener: ButtonClickListener? = null
    /**
     * Set only by the done button and cleared after a successful feedback broadcast, so success
     * broadcasts that arrive while it is false are ignored.
     */
    private var mTmpFeedbackSubmitted: Boolean = false
    private lateinit var mainList: RecyclerView
    private var listAdapter: ActivitiesFeedItemRecyclerViewAdapter? = null

    private var toolTipView: ConstraintLayout? = null
    private var toolTipClose: ImageView? = null
    private var toolTipText: TextView? = null
    private var toolTipCTA: TextView? = null
    lateinit var mainLayout: ConstraintLayout
    /**
     * Prevents overlapping routine fetches; it is set when a fetch is requested and cleared only
     * by the succeeded or failed handlers.
     */
    private var isFetching = false
    /**
     * Day of the last successful routine fetch in MM-dd-yyyy form, compared with today's string in
     * onResume.
     */
    private var lastFetchedDate: String? = null

    // Progress Bar
    lateinit var progressBar : ConstraintLayout

    // Broadcast Listeners
    private val mActivityDataSourceReceiver = object : BroadcastReceiver() {
        // Dispatches on the intent action; each action string matches one IntentFilter registered
        // in onCreate, and unknown or null actions have no effect.
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                "routineFetchSucceeded" -> handleRoutineFetchSucceeded()
                "routineFetchFailed" -> {
                    // The failed broadcast is expected to carry a PFLRequestError under
                    // clientError, and its errorCode selects the alert shown.
                    val clientError = intent.getParcelableExtra<PFLRequestError>("clientError")
                    handleRoutineFetchFailed(clientError.errorCode)
                }
                "routineFetchBegan" -> handleRoutineFetchBegan()
                "activityFeedbackFetchFailed" -> handleFeedbackFetchFailed(intent)
                "activityFeedbackFetchSucceeded" -> handleFeedbackFetchComplete(intent)
                "shareInfoFetchSucceeded" -> handleShareInfoFetchSucceeded(intent)
                "shareInfoFetchFailed" -> handleShareInfoFetchFailed(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registers for all seven data source actions before super.onCreate. The receiver stays
        // registered across view recreation until onDestroy unregisters it. Without a context
        // nothing is registered and no updates arrive.
        if (context != null)
        {
            LocalBroadcastManager.getInstance(context!!).registerReceiver(mActivityDataSourceReceiver, IntentFilter("routineFetchSucceeded"))
            LocalBroadcastManager.getInstance(context!!).registerReceiver(mActivityDataSourceReceiver, IntentFilter("routineFetchFailed"))
            LocalBroadcastManager.getInstance(context!!).registerReceiver(mActivityDataSourceReceiver, IntentFilter("routineFetchBegan"))
            LocalBroadcastManager.getInstance(context!!).registerReceiver(mActivityDataSourceReceiver, IntentFilter("activityFeedbackFetchSucceeded"))
            LocalBroadcastManager.getInstance(context!!).registerReceiver(mActivityDataSourceReceiver, IntentFilter("activityFeedbackFetchFailed"))
            LocalBroadcastManager.getInstance(context!!).registerReceiver(mActivityDataSourceReceiver, IntentFilter("shareInfoFetchSucceeded"))
            LocalBroadcastManager.getInstance(context!!).registerReceiver(mActivityDataSourceReceiver, IntentFilter("shareInfoFetchFailed"))
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_activitiesfeeditem_list, container, false)
        mainLayout = rootView.findViewById(R.id.main_layout)
        mainList = rootView.findViewById(R.id.activities_feed_list)
        progressBar = rootView.findViewById(R.id.progress)
        mLayoutManager = LinearLayoutManager(context);
        mainList.layoutManager = mLayoutManager;
        // On the first view this is null, and setupServerCards creates the adapter later; on a
        // recreated view the existing adapter is attached again.
        mainList.adapter = listAdapter
        mActivitiesFeedClickListener = this.ListClickListener(this);

        return rootView;
    }

    override fun onResume() {
        super.onResume()
        // Fetches on the first resume and whenever the day has changed since the last success. For
        // example, a fragment resumed after midnight sees a different MM-dd-yyyy string and
        // refetches. A failed fetch leaves lastFetchedDate unchanged, so the next resume tries
        // again.
        val today = SimpleDateFormat("MM-dd-yyyy").format(Date())
        if (lastFetchedDate != null) {
            if (lastFetchedDate != today)
            {
                fetchTodaysRoutine(false, null)
            }
        }
        else {
            fetchTodaysRoutine(false, null)
        }
    }

    private fun fetchTodaysRoutine(shouldForceFetch: Boolean, fetchDate: Date?) {
        if (context == null) {
            return
        }
        // Kick off a fetch
        if (!isFetching) {
            // Only one request runs at a time: further calls are dropped until a success or
            // failure broadcast clears isFetching. onResume passes false and null through.
            getOrCreateActivityDataSource(context!!).fetchTodaysRoutine(shouldForceFetch, fetchDate, null);
            isFetching = true;
        }
    }

    /**
     * Flattens the data source's cached sections into rows, where each kept section adds a title
     * row followed by its content rows. Type 1 adds a tip. Type 2 adds one row per card of type 1,
     * 5 or 4 and skips other card types. Type 3 needs an invite title or text, type 4 needs a
     * title and a promo, and type 5 always adds a planning row. Example: sections of types 1 and
     * 2, the second holding cards of types 1, 4 and 6, give five rows: title, tip, title, activity
     * card, webview card.
     */
    private fun setupServerCards() {
        val feedItems: MutableList<ActivitiesFeedItem> = mutableListOf()
        val dataSource = getOrCreateActivityDataSource(context!!)
        var cachedFeedSections = dataSource.feedSections
        // Build the feed items for each section
        if (cachedFeedSections != null) {
            val currentChild = createDefaultProfileManager(context!!).currentChildProfile
            for (feedSection in cachedFeedSections) {
                if (feedSection.type == 1) {
                    val introHeader = ActivitiesFeedItem(FEED_ITEM_TYPE_SECTION_TITLE)
                    introHeader.title = if (currentChild == null) "This Week's Tip" else "This Week's Tip For " + currentChild.firstName
                    introHeader.bgColor = "#F4F0EF"
                    feedItems.add(introHeader)
                    val item = ActivitiesFeedItem(FEED_ITEM_TYPE_TIP)
                    item.tip = feedSection.tip
                    feedItems.add(item)
                } else if (feedSection.type == 2) {
                    // A type 2 section with null cards contributes no rows, not even its header.
                    if (feedSection.cards != null) {
                        val sectionHeaderItem = ActivitiesFeedItem(FEED_ITEM_TYPE_SECTION_TITLE)
                        sectionHeaderItem.title = feedSection.title
                        sectionHeaderItem.subtitle = feedSection.subtitle
                        sectionHeaderItem.bgColor = "#F4F0EF"
                        feedItems.add(sectionHeaderItem)

                        for (card in feedSection.cards!!) {
                            if (card.type == 1) {
                                val activityCardItem = ActivitiesFeedItem(FEED_ITEM_TYPE_CARD_ACTIVITY)
                                activityCardItem.card = card
                                activityCardItem.bgColor = "#F4F0EF"
                                feedItems.add(activityCardItem)
                            }
                            else if (card.type == 5) {
                                val activityCardItem = ActivitiesFeedItem(FEED_ITEM_TYPE_CARD_COMING_SOON)
                                activityCardItem.card = card
                                activityCardItem.bgColor = "#F4F0EF"
                                feedItems.add(activityCardItem)
                            }
                            else if (card.type == 4) {
                                val activityCardItem = ActivitiesFeedItem(FEED_ITEM_TYPE_CARD_WEBVIEW)
                                activityCardItem.card = card
                                activityCardItem.bgColor = "#F4F0EF"
                                feedItems.add(activityCardItem)
                            }
                        }
                    }
                } else if (feedSection.type == 3) {
                    if (feedSection.inviteTitle != null || feedSection.inviteText != null) {
                        val introHeader = ActivitiesFeedItem(FEED_ITEM_TYPE_SECTION_TITLE)
                        introHeader.title = feedSection.title
                        introHeader.bgColor = "#F4F0EF"
                        feedItems.add(introHeader)
                        val inviteItem = ActivitiesFeedItem(FEED_ITEM_TYPE_INVITE)
                        inviteItem.title = feedSection.inviteTitle
                        inviteItem.text = feedSection.inviteText
                        inviteItem.bgColor = "#F4F0EF"
                        feedItems.add(inviteItem)
                    }
                }
                else if (feedSection.type == 4) {
                    if (feedSection.title != null && feedSection.promo != null) {
                        val introHeader = ActivitiesFeedItem(FEED_ITEM_TYPE_SECTION_TITLE)
                        introHeader.title = feedSection.title
                        introHeader.bgColor = "#F4F0EF"
                        feedItems.add(introHeader)
                        val promoItem = ActivitiesFeedItem(FEED_ITEM_TYPE_PROMO)
                        promoItem.promo = feedSection.promo
                        promoItem.bgColor = "#F4F0EF"
                        feedItems.add(promoItem)
                    }
                }
                else if (feedSection.type == 5) {
                    val introHeader = ActivitiesFeedItem(FEED_ITEM_TYPE_SECTION_TITLE)
                    introHeader.title = feedSection.title
                    introHeader.bgColor = "#F4F0EF"
                    feedItems.add(introHeader)
                    val item = ActivitiesFeedItem(FEED_ITEM_TYPE_PLANNING_AHEAD)
                    item.text = feedSection.planningText
                    item.planningImageUrl = feedSection.planningImageUrl
                    item.planningUrl = feedSection.planningUrl
                    item.bgColor = "#F4F0EF"
                    feedItems.add(item)
                }
            }
        }

        // Create the adapter on first load, otherwise refresh its data
        if (listAdapter == null) {
            // The first build also restores the scroll position that onDestroy stored in the data
            // source, so a recreated fragment returns to where the list was; this restore happens
            // only here.
            listAdapter = ActivitiesFeedItemRecyclerViewAdapter(
                    mainList.context,
                    mActivitiesFeedClickListener!!,
                    feedItems
            );
            mainList.adapter = listAdapter;

            // Set scroll position if necessary
            if (dataSource.recyclerViewState != null) {
                mainList.layoutManager?.onRestoreInstanceState(dataSource.recyclerViewState)
            }
        }
        else {
            // Later fetches replace the adapter's rows in place instead of creating a new adapter.
            listAdapter?.updateData(feedItems)
        }
    }

    /**
     * Decides whether to show the premium trial tooltip, using the last shown day stored in
     * appPrefs. It returns early when there is no profile or no trial days remain. The first check
     * ever shows the initial prompt. After that, a reminder shows when 1 or 2 days remain and the
     * tooltip was not already shown today, or when at least 7 days have passed since the last
     * showing. Example: last shown 8 days ago with 5 days left gives daysBetween 8, so a reminder
     * appears.
     */
    private fun checkAndShowPremiumTrialToolTip() {
        val profile = createDefaultProfileManager(context!!).userProfile
        val daysLeft = profile?.daysTillFreeTrialExpires()
        if (daysLeft == null || daysLeft <= 0) {
            return
        }
        val lastToolTipShown = appPrefs.lastDatePremiumToolTipShown
        val today = YMDDateFormatter.format(Date())
        if (lastToolTipShown == null) {
            // Always show the first time
            showPremiumTrialToolTip(daysLeft, true)
            appPrefs.lastDatePremiumToolTipShown = YMDDateFormatter.format(Date())
        }
        else {
            // Both strings come from YMDDateFormatter, so equal strings mean the tooltip was
            // already shown today.
            if ((daysLeft == 2 || daysLeft == 1) && (today != lastToolTipShown)) {
                showPremiumTrialToolTip(daysLeft, false)
                appPrefs.lastDatePremiumToolTipShown = YMDDateFormatter.format(Date())
            }
            // Joda's LocalDate.parse must accept the stored string. The 7 day test runs even after
            // the reminder above, but showPremiumTrialToolTip builds its view only while
            // toolTipView is null, so a second call adds nothing.
            val lastDate = LocalDate.parse(lastToolTipShown)
            val todayDate = LocalDate.parse(today)
            val daysBetween = Days.daysBetween(lastDate, todayDate)
            if (daysBetween.days >= 7) {
                showPremiumTrialToolTip(daysLeft, false)
                appPrefs.lastDatePremiumToolTipShown = YMDDateFormatter.format(Date())
            }
        }
    }

    /**
     * Inflates the tooltip into mainLayout only while toolTipView is null. The close button
     * removes the view but keeps the reference, so no tooltip reappears for this fragment
     * instance.
     */
    private fun showPremiumTrialToolTip(daysLeft: Int, isInitialPrompt: Boolean) {
        if (toolTipView == null) {
            // One listener serves both the tooltip body and its close button; onClick tells them
            // apart by view identity.
            mButtonClickListener = this.ButtonClickListener(this)

            toolTipView = LayoutInflater.from(context).inflate(R.layout.premium_trial_tool_tip, mainLayout, false) as ConstraintLayout
            toolTipView?.setOnClickListener(mButtonClickListener)
            toolTipClose = toolTipView?.findViewById(R.id.close_button)
            toolTipClose?.setOnClickListener(mButtonClickListener)
            toolTipText = toolTipView?.findViewById(R.id.tool_tip)
            toolTipCTA = toolTipView?.findViewById(R.id.tool_tip_cta)

            // Example: 3 gives "3 days" and 1 gives "1 day"; the result fills the format argument
            // of the prompt string.
            var daysString = "$daysLeft days"
            if (daysLeft == 1) {
                daysString = "1 day"
            }

            // The initial prompt and the reminders use different text and call-to-action strings.
            if (isInitialPrompt) {
                toolTipText?.text = getString(R.string.initial_prompt_tool_tip, daysString)
                toolTipCTA?.text = getString(R.string.initial_prompt_tool_tip_cta)
            }
            else {
                toolTipText?.text = getString(R.string.reminder_prompt_tool_tip, daysString)
                toolTipCTA?.text = getString(R.string.reminder_prompt_tool_tip_cta)
            }


            mainLayout.addView(toolTipView)
        }
    }

    /**
     * Unregisters the receiver so broadcasts stop reaching this fragment. It also stores the
     * layout manager's state in the data source, where setupServerCards reads it back on its next
     * first build.
     */
    override fun onDestroy() {
        if (context != null) {
            // Stop listening to broadcasts
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(mActivityDataSourceReceiver)

            // Save our recycler position
            val recyclerViewState = mainList.layoutManager?.onSaveInstanceState()
            if (recyclerViewState != null) {
                getOrCreateActivityDataSource(context!!).recyclerViewState = recyclerViewState
            }
        }
        super.onDestroy()
    }

    //--------------------------
    // Event Handlers
    //--------------------------

    private fun handleRoutineFetchSucceeded() {
        // Order matters. The flag and date are updated first, so later resumes and fetches see
        // this success. The rows are then rebuilt from the fresh cache, and the tooltip check runs
        // after the list exists.
        progressBar.visibility = View.GONE
        isFetching = false;
        lastFetchedDate = SimpleDateFormat("MM-dd-yyyy").format(Date())
        setupServerCards()
        checkAndShowPremiumTrialToolTip()
    }

    /**
     * Hides progress and shows an alert carrying the server code. lastFetchedDate stays as it was,
     * so the next onResume retries.
     */
    private fun handleRoutineFetchFailed(serverErrorCode : Int) {
        progressBar.visibility = View.GONE

        if (context != null) {
            showErrorAlertView(context!!, serverErrorCode = serverErrorCode)
        }

        // Flag the fetching flag to false so that future fetches are possible
        isFetching = false
    }

    private fun handleRoutineFetchBegan() {
        progressBar.visibility = View.VISIBLE
    }

    /**
     * Runs only for feedback sent through the done button. It refreshes that activity's row from
     * the data source, may show the rate-app prompt with this fragment as listener, and then
     * clears the flag.
     */
    private fun handleFeedbackFetchComplete(intent: Intent) {
        if (mTmpFeedbackSubmitted) {
            val activityId = intent.getStringExtra("activityFeedbackActivityId")

            // Update the activity in our list as quickly as possible
            mActivitiesFeedClickListener?.notifyPagerAdapterActivityFeedbackOrDetailsComplete(activityId)

            // Show the rating prompt
            if (context != null && fragmentManager != null) {
                val appFlagsManager = createDefaultAppFlagsManager(context!!)
                RateAppDialogFragment.maybeShowRatingPromptAfterActivityFeedback(fragmentManager!!, appFlagsManager.appFlags, this)
            }

            // Reset the flag
            mTmpFeedbackSubmitted = false
        }
    }

    /**
     * Shows a coded alert when the error has a positive errorCode and a generic alert otherwise;
     * for example, a missing error or code 0 gives the generic one. The row is refreshed either
     * way, so it reflects the data source's current state.
     */
    private fun handleFeedbackFetchFailed(intent: Intent) {
        val clientError = intent.getParcelableExtra<PFLRequestError?>("clientError")
        if (context != null) {
            if (clientError != null && clientError.errorCode > 0) {
                showErrorAlertView(context!!, serverErrorCode = clientError.errorCode)
            } else {
                showErrorAlertView(context!!)
            }
        }

        val activityId = intent.getStringExtra("activityFeedbackActivityId")
        // Update the activity in our list as quickly as possible
        mActivitiesFeedClickListener?.notifyPagerAdapterActivityFeedbackOrDetailsComplete(activityId)
    }

    /**
     * Hides the progress shown by onActivityShareButtonTapped; a missing, empty or blank message
     * opens no share sheet.
     */
    private fun handleShareInfoFetchSucceeded(intent: Intent) {
        progressBar.visibility = View.GONE

        val shareMessage = intent.getStringExtra("activityShareMessage")
        val activityId = intent.getStringExtra("activityShareActivityId")
        if (!shareMessage.isNullOrBlank()) {
            showShareDialog(shareMessage, activityId)
        }
    }

    /**
     * Starts an ACTION_SEND intent carrying the message as plain text, then logs
     * pfl_event_share_activity to Firebase Analytics with the activity id. If either argument is
     * null nothing happens, and nothing is logged.
     */
    private fun showShareDialog(shareMessage: String?, activityId: String?) {
        if (shareMessage == null || activityId == null) {
            return
        }

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND;
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        shareIntent.type = "text/plain"
        startActivity(shareIntent)

        // Log that we're sharing
        if (context != null) {
            val bundle = Bundle()
            bundle.putString("pfl_param_activity_id", activityId)
            FirebaseAnalytics.getInstance(context!!).logEvent("pfl_event_share_activity", bundle)
        }
    }


    /**
     * Uses the same alert rule as handleFeedbackFetchFailed, and no share sheet opens.
     */
    private fun handleShareInfoFetchFailed(intent: Intent) {
        progressBar.visibility = View.GONE

        val clientError = intent.getParcelableExtra<PFLRequestError?>("clientError")
        if (context != null) {
            if (clientError != null && clientError.errorCode > 0) {
                showErrorAlertView(context!!, serverErrorCode = clientError.errorCode)
            } else {
                showErrorAlertView(context!!)
            }
        }
    }

    /**
     * Receives row taps from the adapter. As an inner class it reads the fragment's context,
     * resources, progress view and adapter directly and starts activities through the fragment;
     * the fragment parameter supplies only the activity used for some intents.
     */
    inner class ListClickListener(fragment: Fragment) : ActivitiesFeedClickListener {

        val fragment: Fragment = fragment

        override fun onActivityCardTapped(activity: Activity) {
            // A locked activity opens a paywall instead of details. The free trial paywall opens
            // when the user profile can have a trial and has androidShowFreeTrialPaywall set;
            // otherwise the regular paywall opens. Both carry the same app location extra, and
            // nothing opens without a context.
            if (activity.showLocked) {
                if (context != null) {
                    val profileManager = createDefaultProfileManager(context!!)
                    if (profileManager.userProfile != null && profileManager.userProfile!!.canHaveFreeTrial && profileManager.userProfile!!.androidShowFreeTrialPaywall) {
                        val intent = Intent(context!!, PayWallFreeTrialActivity::class.java)
                        intent.putExtra("com.valnotro.playfully.PAY_WALL_INTRO", resources.getString(R.string.try_premium_free))
                        intent.putExtra("com.valnotro.playfully.APP_LOCATION", "AccountManagerUpgradeAccountAppLocationTodaysGames")
                        startActivity(intent)
                    }
                    else {
                        val intent = Intent(fragment.activity, PayWallActivity::class.java)
                        intent.putExtra("com.valnotro.playfully.PAY_WALL_INTRO", resources.getString(R.string.join_premium_from_activities))
                        intent.putExtra("com.valnotro.playfully.APP_LOCATION", "AccountManagerUpgradeAccountAppLocationTodaysGames")
                        startActivity(intent)
                    }
                }
            } else {
                // Details are started for result with request code 1 so onActivityResult can
                // refresh this activity's row; the child id extra is added only when a current
                // child exists.
                val intent = Intent(fragment.activity, ActivityDetailsActivity::class.java)
                intent.putExtra("com.valnotro.playfully.ACTIVITY_ID", activity.activityId)
                val currentChild = createDefaultProfileManager(context!!).currentChildProfile
                if (currentChild != null) {
                    intent.putExtra("com.valnotro.playfully.ACTIVITY_DETAILS_CHILD_ID", currentChild.childId)
                }
                startActivityForResult(intent, 1)
            }
        }

        override fun onInviteRowTapped(item: ActivitiesFeedItem) {
            val intent = Intent(fragment.activity, InviteFriendsActivity::class.java)
            startActivity(intent)
        }

        override fun onPromoRowTapped(item: ActivitiesFeedItem) {
            // Only a non-null link path with an available context reaches handleInternalDeepLink;
            // otherwise the tap does nothing.
            if (item.promo?.linkPath != null && fragment.context != null) {
                handleInternalDeepLink(fragment.context!!, item.promo?.linkPath!!, null)
            }
        }

        override fun onPlanningAheadRowTapped(item: ActivitiesFeedItem) {
            // Rows without a planning URL ignore taps; otherwise the URL and a fixed title go to
            // WebViewActivity.
            if (item.planningUrl != null) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("com.valnotro.playfully.WEB_VIEW_TITLE", resources.getString(R.string.planning_ahead))
                intent.putExtra("com.valnotro.playfully.WEB_VIEW_URL", item.planningUrl!!)
                startActivity(intent)
            }
        }

        override fun onTipOfWeekTapped(item: ActivitiesFeedItem) {
            val currentChildProfile = createDefaultProfileManager(context!!).currentChildProfile
            // A tip is required here and a null tip throws. The child id is passed only when a
            // current child profile exists.
            val tipId = item.tip!!.tipId
            val intent = Intent(fragment.activity, TipOfWeekActivity::class.java)
            intent.putExtra("com.valnotro.playfully.TIP_ID", tipId)
            if (currentChildProfile != null) {
                intent.putExtra("com.valnotro.playfully.CHILD_ID", currentChildProfile.childId)
            }
            startActivity(intent)
        }

        override fun onActivityShareButtonTapped(activity: Activity) {
            // A cached share string opens the share sheet at once. Otherwise a fetch is requested,
            // and its result arrives through the shareInfoFetch broadcasts. Progress is shown only
            // when fetchActivityShareInfo reports that a fetch started.
            val dataSource = getOrCreateActivityDataSource(context!!)

            // Check for the existence of the share string
            val cachedShareInfo = dataSource.getCachedActivityShareInfo(activity.activityId)
            if (cachedShareInfo == null) {
                val didFetch = dataSource.fetchActivityShareInfo(activity.activityId)
                if (didFetch) {
                    // A fetch was started, show progress until it finishes
                    progressBar.visibility = View.VISIBLE
                }
            }
            else {
                showShareDialog(cachedShareInfo, activity.activityId)
            }
        }

        override fun onActivityDoneButtonTapped(activity: Activity) {
            // Save that we did it
            val childId = createDefaultProfileManager(context!!).currentChildProfile?.childId
            getOrCreateActivityDataSource(context!!).submitActivityFeedback(activity.activityId, childId, "", 101, null)
            mTmpFeedbackSubmitted = true
        }

        /**
         * Looks the activity up again for the current child and replaces its row in the adapter. A
         * null id, an unknown activity or a missing adapter leaves the list unchanged.
         */
        fun notifyPagerAdapterActivityFeedbackOrDetailsComplete(activityId: String?) {
            // Whether the fetch succeeded or failed, refresh the corresponding row
            if (activityId != null) {
                val updatedActivity = getOrCreateActivityDataSource(context!!).getActivityById(activityId, createDefaultProfileManager(context!!).currentChildProfile?.childId)
                if (updatedActivity != null) {
                    listAdapter?.updateActivity(updatedActivity)
                }
            }
        }

    }

    inner class ButtonClickListener(fragment: Fragment) : View.OnClickListener {

        val fragment: Fragment = fragment

        /**
         * The close button removes the tooltip from mainLayout. A tap on the tooltip body opens
         * the same paywall choice as a locked activity card. Other views are ignored.
         */
        override fun onClick(v: View?) {
            if (v == toolTipClose) {
                mainLayout.removeView(toolTipView);
            }
            else if (v == toolTipView) {
                if (context != null) {
                    val profileManager = createDefaultProfileManager(context!!)
                    if (profileManager.userProfile != null && profileManager.userProfile!!.canHaveFreeTrial && profileManager.userProfile!!.androidShowFreeTrialPaywall) {
                        val intent = Intent(context!!, PayWallFreeTrialActivity::class.java)
                        intent.putExtra("com.valnotro.playfully.PAY_WALL_INTRO", resources.getString(R.string.try_premium_free))
                        intent.putExtra("com.valnotro.playfully.APP_LOCATION", "AccountManagerUpgradeAccountAppLocationTodaysGames")
                        startActivity(intent)
                    }
                    else {
                        val intent = Intent(fragment.activity, PayWallActivity::class.java)
                        intent.putExtra("com.valnotro.playfully.PAY_WALL_INTRO", resources.getString(R.string.join_premium_from_activities))
                        intent.putExtra("com.valnotro.playfully.APP_LOCATION", "AccountManagerUpgradeAccountAppLocationTodaysGames")
                        startActivity(intent)
                    }
                }
            }
        }
    }

    override fun ratingPromptDismissed() {
        // DO NOTHING
    }

    /**
     * Handles the result of the details screen. The activity id comes back under
     * DETAILS_ACTIVITY_ID; with no result data the id stays null and no row is refreshed. The
     * refresh happens whatever resultCode is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            var activityId: String? = null
            if (data != null) {
                activityId = data.getStringExtra("com.valnotro.playfully.DETAILS_ACTIVITY_ID")
            }
            mActivitiesFeedClickListener?.notifyPagerAdapterActivityFeedbackOrDetailsComplete(activityId)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
