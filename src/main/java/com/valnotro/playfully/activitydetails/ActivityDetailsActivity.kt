/*
 * Shows one activity's details for a child as a scrolling list and lets the user mark the activity
 * as done. On creation it reads the activity id from the launching intent and falls back to the
 * current child profile when no child id is passed. It then asks the shared activity data source
 * for a cached copy; if there is none it shows a spinner and waits for local broadcasts from that
 * source. Tapping the did-it button submits feedback and plays confetti, and a successful feedback
 * broadcast sets the completion flag and may show a rating prompt. Back, up and prompt dismissal
 * all finish through one method that returns the activity id and completion flag to the caller.
 */
package com.valnotro.playfully.activitydetails

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLRequestError
import com.valnotro.playfully.R
import com.valnotro.playfully.RateAppDialogFragment
import com.valnotro.playfully.RateAppDialogListener
import com.valnotro.playfully.activitiesfeed.TipOfWeekActivity
import com.valnotro.playfully.catalogactivities.CatalogStageActivitiesActivity
import com.valnotro.playfully.datasources.getOrCreateActivityDataSource
import com.valnotro.playfully.milestoneactivities.MilestoneActivitiesActivity
import com.valnotro.playfully.recentactivities.RecentActivitiesActivity
import com.valnotro.utilities.resetConfettiAnimation
import com.valnotro.utilities.playConfettiAnimation
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.Activity
import nl.dionsegijn.konfetti.KonfettiView

/**
 * Launch extras: the activity id is required, because onCreate unwraps it with !!. The child id is
 * optional, and the current child profile is used when it is absent.
 */
const val ACTIVITY_ID_KEY = "com.valnotro.playfully.ACTIVITY_ID"
const val ACTIVITY_DETAILS_CHILD_ID_KEY = "com.valnotro.playfully.ACTIVITY_DETAILS_CHILD_ID"

/**
 * Result extras written by finishWithResult so the calling screen can tell which activity was
 * shown and whether feedback succeeded.
 */
const val DETAILS_ACTIVITY_ID_KEY = "com.valnotro.playfully.DETAILS_ACTIVITY_ID"
const val ACTIVITY_COMPLETED_KEY = "com.valnotro.playfully.ACTIVITY_COMPLETED"

/**
 * Names the opening screen. getParentActivityIntent matches it against four exact strings.
 */
const val FROM_ACTIVITY_KEY = "com.valnotro.playfully.FROM_ACTIVITY"


class ActivityDetailsActivity: AppCompatActivity(), RateAppDialogListener{

    private lateinit var activityId: String
    private var childId: String? = null
    private var fromActivity: String? = null
    /**
     * Set only when a feedback-success broadcast arrives, then reported back under
     * ACTIVITY_COMPLETED_KEY.
     */
    private var didMarkComplete = false

    lateinit var mainList: RecyclerView
    lateinit var buttonBar: LinearLayout
    lateinit var progressBar: ConstraintLayout

    lateinit var didItButton: ImageButton
    lateinit var cameraButton: ImageButton
    lateinit var confettiView: KonfettiView

    /**
     * Built in onCreate after the child id fallback, so it captures the resolved child id.
     */
    private lateinit var mActivityDetailsClickListener: DetailsClickListener

    /**
     * One instance is shared by both buttons, and onClick compares the clicked view to tell them
     * apart.
     */
    private val buttonClickListener = ButtonClickListener()

    /**
     * Wall-clock time when confetti started. It stays 0 until did-it is tapped, so an earlier
     * prompt dismissal computes a negative delay that is clamped to 0.
     */
    private var confettiStartTime: Long = 0
    /**
     * True from onSaveInstanceState until onPostResume. While it is true, the rating dialog is not
     * shown, because committing a fragment after state is saved throws IllegalStateException.
     */
    private var saveInstanceStateCalled = false

    /**
     * A single receiver is registered under up to four action filters and dispatches on the intent
     * action. Unknown actions and null intents are ignored.
     */
    private val mActivityDataSourceReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {

            val intentAction = intent?.action

            intentAction?.let {

                when (it) {

                    "activityFetchSucceeded" -> handleActivityFetchSucceeded()

                    "activityFetchFailed" -> {

                        // A failure broadcast must carry a PFLRequestError under "clientError";
                        // otherwise the !! throws.
                        val clientError =
                            intent!!.getParcelableExtra<PFLRequestError>("clientError")
                        handleActivityFetchFailed(clientError!!.errorCode)
                    }

                    "activityFeedbackFetchSucceeded" -> handleActivityFeedbackFetchSucceeded()
                    "activityFeedbackFetchFailed" -> handleActivityFeedbackFetchFailed()
                }

            }
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)

        supportActionBar?.run {

            setDisplayHomeAsUpEnabled(true)
        }

        // Left empty until setupScreen sets the activity's title.
        supportActionBar?.setTitle("")

        mainList = findViewById(R.id.activity_detail_list)
        progressBar = findViewById(R.id.progress)
        buttonBar = findViewById(R.id.button_bar)
        // Hidden until setupScreen runs, so did-it cannot be tapped before the activity is loaded.
        buttonBar.visibility = View.GONE

        didItButton = buttonBar.findViewById(R.id.did_it_button)
        didItButton.setOnClickListener(buttonClickListener)

        cameraButton = buttonBar.findViewById(R.id.camera_button)
        cameraButton.setOnClickListener(buttonClickListener)

        confettiView = findViewById(R.id.confetti_view)

        // The camera button is hidden and its listener removed right after wiring, so only did-it
        // responds.
        cameraButton.visibility = View.GONE
        cameraButton.setOnClickListener(null)

        activityId = intent.getStringExtra(ACTIVITY_ID_KEY)!!
        childId = intent.getStringExtra(ACTIVITY_DETAILS_CHILD_ID_KEY)

        // If neither the intent nor the profile manager supplies a child, childId stays null and
        // is passed on as null.
        if (childId == null) {

            val currentChild = createDefaultProfileManager(this).currentChildProfile
            if (currentChild != null) {

                childId = currentChild.childId
            }
        }

        fromActivity = intent.getStringExtra(FROM_ACTIVITY_KEY)

        mActivityDetailsClickListener = DetailsClickListener(this, activityId, childId)

        val activityDataSource = getOrCreateActivityDataSource(this)

        // On a cache hit the screen is built at once and marked viewed. On a miss the fetch-result
        // receivers below handle it.
        val activity = activityDataSource.getActivityById(activityId, childId)
        if (activity != null) {
            setupScreen(activity, true)
            toggleProgressView(false)
        } else {
            toggleProgressView(true)
            // Fetch receivers are registered only on a cache miss, so fetch broadcasts are
            // otherwise ignored.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                mActivityDataSourceReceiver,
                IntentFilter("activityFetchSucceeded")
            )
            LocalBroadcastManager.getInstance(this).registerReceiver(
                mActivityDataSourceReceiver,
                IntentFilter("activityFetchFailed")
            )
        }

        // Feedback receivers are registered in both cases, since did-it can be tapped after either
        // path.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mActivityDataSourceReceiver,
            IntentFilter("activityFeedbackFetchSucceeded")
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mActivityDataSourceReceiver,
            IntentFilter("activityFeedbackFetchFailed")
        )

    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing instance of the opening screen to the front
     * instead of stacking a new one. A null or unrecognised value falls back to the default parent
     * from super.
     */
    override fun getParentActivityIntent(): Intent? {

        fromActivity?.let {

            if (it == "RecentActivities") {

                val recentlyViewedActivitiesIntent =
                    Intent(this, RecentActivitiesActivity::class.java)

                recentlyViewedActivitiesIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                return recentlyViewedActivitiesIntent
            } else if (it == "MilestoneActivities") {

                val milestoneActivitiesIntent =
                    Intent(this, MilestoneActivitiesActivity::class.java)
                milestoneActivitiesIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                return milestoneActivitiesIntent
            } else if (it == "TipOfWeek") {

                val recommendedActivitiesIntent =
                    Intent(this, TipOfWeekActivity::class.java)
                recommendedActivitiesIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                return recommendedActivitiesIntent
            } else if (it == "CatalogStageActivities") {

                val catalogStageActivitiesIntent =
                    Intent(this, CatalogStageActivitiesActivity::class.java)
                catalogStageActivitiesIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                return catalogStageActivitiesIntent
            }
        }

        return super.getParentActivityIntent()
    }

    /**
     * Builds rows in this order: one image row, one row per step, one row per non-blank tip, then
     * an optional lyrics row. For example, 3 steps, 2 tips with the second blank, and lyrics
     * present give 1+3+1+1 = 6 rows. A null activity leaves the screen unchanged.
     */
    private fun setupScreen(activity: Activity?, markViewed: Boolean) {

        if (activity == null) {
            return
        }

        supportActionBar?.setTitle(activity.title)

        buttonBar.visibility = View.VISIBLE

        val details: MutableList<ActivityDetailsListItem> = ArrayList()

        val titleItem = ActivityDetailsListItem(DETAILS_ROW_TYPE_IMAGE)
        titleItem.activity = activity
        details.add(titleItem)

        val steps = activity.whatToDoSteps
        if (steps != null) {

            var i = 0
            val l = steps.size

            while (i < l) {

                val step = ActivityDetailsListItem(DETAILS_ROW_TYPE_WHAT_TO_DO)
                // Step numbers are 1-based text, so index 0 shows "1". With a single step, that
                // row is both first and last.
                step.stepNumber = (i + 1).toString()
                step.text = activity.whatToDoSteps!![i]

                if (i == 0) {
                    step.isFirst = true
                }
                if (i == activity.whatToDoSteps!!.size - 1) {
                    step.isLast = true
                }

                details.add(step)
                i++
            }
        }

        if (activity.whatToLookForTips != null) {

            var index = 0
            val size = activity.whatToLookForTips!!.size
            while (index < size) {

                val wtlf = activity.whatToLookForTips!![index]
                val text: CharSequence? = wtlf.wtlfText

                // Blank tips add no row, but the index still counts them. isFirst and isLast
                // therefore follow position in the full tip list: if the first tip is blank, no
                // tip row is flagged first.
                if (text != null && !text.isBlank()) {

                    val watchFor = ActivityDetailsListItem(DETAILS_ROW_TYPE_WHAT_TO_LOOK_FOR)
                    watchFor.iconResId = wtlf.iconResId
                    watchFor.text = wtlf.wtlfText
                    if (index == 0) {
                        watchFor.isFirst = true
                    }
                    // the last tip closes the list only when no lyrics row follows
                    if (index == activity.whatToLookForTips!!.size - 1) {
                        val lyrics = activity.lyrics
                        if (lyrics == null || lyrics.isBlank()) {
                            watchFor.isLast = true
                        }
                    }
                    details.add(watchFor)
                }

                index++
            }
        }

        val lyrics: CharSequence? = activity.lyrics
        if (lyrics != null && !lyrics.isBlank()) {
            val lyricsItem = ActivityDetailsListItem(DETAILS_ROW_TYPE_LYRICS)
            lyricsItem.activity = activity
            details.add(lyricsItem)
        }

        // A new layout manager and adapter are set on each call, replacing any earlier rows.
        mainList.layoutManager = LinearLayoutManager(mainList.context)
        mainList.adapter = ActivityDetailsRecyclerViewAdapter(
            mainList.context,
            mActivityDetailsClickListener,
            details
        )

        // Both callers pass true, so each successful setup reports a view to the data source.
        if (markViewed) {
            val activityDataSource = getOrCreateActivityDataSource(this)
            activityDataSource.submitActivityViewed(activity.activityId, childId)
        }
    }

    /**
     * True shows the progress overlay and false removes it from layout.
     */
    private fun toggleProgressView(toggle: Boolean) {

        if (toggle) {
            progressBar.visibility = View.VISIBLE
        } else {
            progressBar.visibility = View.GONE
        }
    }

    protected override fun onDestroy() {
        // A single unregister call removes this receiver from every filter it was registered
        // under.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mActivityDataSourceReceiver)
        resetConfettiAnimation(confettiView)
        super.onDestroy()
    }

    /**
     * Both save overloads set the flag, so whichever one the framework calls blocks the rating
     * dialog.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        saveInstanceStateCalled = true
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        saveInstanceStateCalled = true
        super.onSaveInstanceState(outState)
    }

    override fun onPostResume() {
        super.onPostResume()
        // Cleared after super, once the activity and its fragments have resumed and dialogs can be
        // shown again.
        saveInstanceStateCalled = false
    }

    inner class DetailsClickListener(
        val context: Context,
        val activityID: String,
        val childID: String?
    ) :
        ActivityDetailsClickListener {

        /**
         * The milestones dialog opens only when the activity has no partner milestone. Otherwise
         * the tap does nothing.
         */
        override fun onMilestonesTapped(activity: Activity) {
            if (!activity.containsPartnerMilestone()) {
                ActivityMilestonesDialogFragment.newInstance(activityID, childID)
                    .show(supportFragmentManager, "Milestones Dialog Fragment")
            }
        }

    }

    inner class ButtonClickListener : View.OnClickListener {

        override fun onClick(view: View?) {

            if (view == didItButton) {

                // The spinner stays up until a feedback success or failure broadcast hides it.
                toggleProgressView(true)
                val dataSource = getOrCreateActivityDataSource(this@ActivityDetailsActivity)
                // These fixed arguments are passed unchanged to the data source's feedback
                // submission.
                dataSource.submitActivityFeedback(activityId, childId, "", 101, null)

                // Confetti starts before the outcome is known, and the failure handler resets it.
                playConfettiAnimation(this@ActivityDetailsActivity, confettiView)
                confettiStartTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Re-reads the now-fetched activity. If the lookup still returns null, setupScreen ignores it
     * and only the spinner disappears.
     */
    private fun handleActivityFetchSucceeded() {
        toggleProgressView(false)
        val activityDataSource = getOrCreateActivityDataSource(this)
        val activity = activityDataSource.getActivityById(activityId, childId)

        setupScreen(activity, true)
    }

    /**
     * Shows an error alert using the server error code from the broadcast.
     */
    private fun handleActivityFetchFailed(serverErrorCode: Int) {
        toggleProgressView(false)
        showErrorAlertView(this, serverErrorCode = serverErrorCode)
    }

    private fun handleActivityFeedbackFetchSucceeded() {

        toggleProgressView(false)
        // Stays true even when the prompt is skipped, so the result still reports completion.
        didMarkComplete = true

        // Skipped between onSaveInstanceState and the next resume; see saveInstanceStateCalled.
        if (!saveInstanceStateCalled) {

            Log.v("TESSA", "MAYBE SHOW RATING PROMPT")
            val appFlagsManager = createDefaultAppFlagsManager(this)
            // Passes this activity, which implements RateAppDialogListener, together with the
            // current app flags.
            RateAppDialogFragment.maybeShowRatingPromptAfterActivityFeedback(
                supportFragmentManager, appFlagsManager.appFlags,
                this
            )
        }
    }

    private fun handleActivityFeedbackFetchFailed() {
        toggleProgressView(false)
        resetConfettiAnimation(confettiView)
        showErrorAlertView(this)
    }

    /**
     * Waits out the remaining confetti time: started 1000 ms ago gives a 1500 ms delay, and
     * started 3000 ms ago gives -500, clamped to 0.
     */
    override fun ratingPromptDismissed() {

        // let the confetti play for at least 2.5 seconds before closing
        val delayed = 2500 - (System.currentTimeMillis() - confettiStartTime)

        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // for this callback.
        Handler().postDelayed(
            { finishWithResult() },
            if (delayed >= 0) delayed else 0L
        )
    }

    /**
     * Home finishes with a result first, then still delegates to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Skips super so the default back handling cannot finish without a result.
        finishWithResult()
    }

    private fun finishWithResult() {
        val resultIntent = Intent()
        resultIntent.putExtra(DETAILS_ACTIVITY_ID_KEY, activityId)
        resultIntent.putExtra(ACTIVITY_COMPLETED_KEY, didMarkComplete)

        // Always RESULT_OK; whether feedback succeeded is carried only by the completion extra.
        setResult(RESULT_OK, resultIntent)
        finish()
    }
}
