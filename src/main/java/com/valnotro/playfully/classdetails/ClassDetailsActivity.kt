/*
 * Shows the details of one video class for one child profile and handles its play, preview, notify
 * and instructor actions. onCreate reads the video ID and the child ID from the launching intent
 * and resolves a child profile. It then hides the content views and asks the shared video class
 * data source for the class, first from its cache and otherwise by a fetch. The data source
 * reports back through local broadcasts, which a single receiver routes to handler methods that
 * toggle the progress overlay and call setupScreen with the cached class. setupScreen fills the
 * views and binds one ButtonClickListener for that class to the clickable views, and the listener
 * acts according to which view was tapped.
 */
package com.valnotro.playfully.classdetails

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.button.MaterialButton
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLRequestError
import com.valnotro.playfully.R
import com.valnotro.playfully.datasources.getOrCreateVideoClassDataSource
import com.valnotro.playfully.paywall.PayWallActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.playfully.webview.WebViewActivity
import com.valnotro.utilities.showAlertViewWithListeners
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.VideoClass
import com.valnotro.viewmodels.loadImageUrl
import com.valnotro.viewmodels.loadImageUrlCircleCrop
import com.valnotro.viewmodels.setImageResourceCircleCrop

//
// Activity to show details for a given Video class.
//
class ClassDetailsActivity : AppCompatActivity() {
    // The video ID
    private lateinit var videoID: String

    // Child ID
    private var childID: String? = null

    // Cached class object
    private lateinit var cachedVideoClass: VideoClass

    // The active child profile, from which we take the profile id
    private var currentChildProfile: ChildProfile? = null

    // Listener for button clicks
    var buttonClickListener: ButtonClickListener? = null

    // UI Components
    lateinit var progress: ConstraintLayout
    /**
     * These view references are all assigned in onCreate, but progress is assigned only after the
     * child profile check passes, so it stays unset when onCreate returns early.
     */
    lateinit var classImage: ImageView
    lateinit var classInfoContainer: ConstraintLayout
    lateinit var title: TextView
    lateinit var duration: TextView
    lateinit var instructorImage: ImageView
    lateinit var instructorName: TextView
    lateinit var instructorTitle: TextView
    lateinit var chevronImage: ImageView
    lateinit var buttonContainer: ConstraintLayout
    lateinit var playClassButton: MaterialButton
    lateinit var viewPreviewButton: MaterialButton
    lateinit var classDescription: TextView
    lateinit var materialsLabel: TextView
    lateinit var materialsText: TextView

    // Callback events from the VideoClassDataSource
    private val mVideoClassDataSourceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // One receiver handles all six actions registered in onCreate, and unlisted actions are
        // ignored; a profile update re-runs fetchVideo, so the screen is rebuilt for the same
        // video and child.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "VideoClassDataSourceClassFetchBegan" -> handleVideoClassFetchBegan()
                "VideoClassDataSourceClassFetchSucceeded" -> handleVideoClassFetchSucceeded()
                "VideoClassDataSourceClassFetchFailed" -> {
                    // Failure broadcasts must carry a PFLRequestError under "clientError", because
                    // the !! throws a NullPointerException when it is missing; only its errorCode
                    // is passed on.
                    val clientError = intent.getParcelableExtra<PFLRequestError>("clientError")!!
                    handleVideoClassFetchFailed(clientError.errorCode)
                }
                "VideoClassDataSourceNotifyComingSoonClassSucceeded" -> handleNotifyComingSoonSucceeded()
                "VideoClassDataSourceNotifyComingSoonClassFailed" -> {
                    // Same contract as the fetch failure branch, but routed to the coming-soon
                    // failure handler.
                    val clientError2 = intent.getParcelableExtra<PFLRequestError>("clientError")!!
                    handleNotifyComingSoonFailed(clientError2.errorCode)
                }
                "user_profile_updated" -> fetchVideo()
            }
        }
    }

    //
    // Activity creation Lifecycle
    //
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_details)

        //  Set up toolbar item
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is blanked so the toolbar shows only the up arrow, whose taps arrive in
        // onOptionsItemSelected as android.R.id.home.
        supportActionBar?.title = ""

        // Setup local UI references
        classImage = findViewById(R.id.class_image)
        classInfoContainer = findViewById(R.id.class_info_view)
        title = findViewById(R.id.title_text)
        duration = findViewById(R.id.duration_text)
        instructorImage = findViewById(R.id.instructor_image)
        instructorName = findViewById(R.id.instructor_name)
        instructorTitle = findViewById(R.id.instructor_title)
        chevronImage = findViewById(R.id.chevron_image)
        buttonContainer = findViewById(R.id.button_container)
        playClassButton = findViewById(R.id.play_class_button)
        viewPreviewButton = findViewById(R.id.watch_preview_button)
        classDescription = findViewById(R.id.class_description)
        materialsLabel = findViewById(R.id.materials_label)
        materialsText = findViewById(R.id.materials)

        // Get the activity parameters
        videoID = intent.getStringExtra("com.valnotro.playfully.VIDEO_ID")!!
        // The video ID extra above is required, since the !! throws without it, while the child ID
        // is optional and stays null when absent.
        if (intent.hasExtra("com.valnotro.playfully.VIDEO_CHILD_ID")) childID =
            intent.getStringExtra("com.valnotro.playfully.VIDEO_CHILD_ID")

        // Get the current profile
        if (childID!= null){
            // A child ID that matches no stored profile falls back to the profile manager's
            // current child; with no child ID at all no lookup is made, so currentChildProfile
            // stays null.
            val profileManager = createDefaultProfileManager(this)
            val childProfile = profileManager.getChildById(childID!!)
            if (childProfile != null){
                currentChildProfile = childProfile
            } else {
                currentChildProfile = profileManager.currentChildProfile
            }
        }

        // Without a profile there is no child ID to fetch with, so an alert is shown and onCreate
        // returns before the fetch and before any receiver is registered.
        if (currentChildProfile == null) {
            showErrorAlertView(
                this,
                getString(R.string.oops),
                getString(R.string.cant_access_video)
            )
            return
        }

        //   Setup the data source listener and fetch the video
        progress = findViewById(R.id.progress)
        // Content is hidden before the fetch because a cache hit makes fetchVideo call
        // setupScreen, and through it showViews, right away; hiding afterwards would blank a
        // filled screen.
        hideViews()
        this.fetchVideo()

        //  Register for events
        val applicationContext = applicationContext
        // The same receiver is registered once per action, and the single unregisterReceiver call
        // in onDestroy removes it from all six filters at once.
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
            mVideoClassDataSourceReceiver,
            IntentFilter("VideoClassDataSourceClassFetchBegan")
        )
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
            mVideoClassDataSourceReceiver,
            IntentFilter("VideoClassDataSourceClassFetchSucceeded")
        )
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
            mVideoClassDataSourceReceiver,
            IntentFilter("VideoClassDataSourceClassFetchFailed")
        )
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
            mVideoClassDataSourceReceiver,
            IntentFilter("VideoClassDataSourceNotifyComingSoonClassSucceeded")
        )
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
            mVideoClassDataSourceReceiver,
            IntentFilter("VideoClassDataSourceNotifyComingSoonClassFailed")
        )
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
            mVideoClassDataSourceReceiver,
            IntentFilter("user_profile_updated")
        )
    }

    /**
     * A cache hit fills the screen at once and hides the progress overlay, while a miss starts a
     * fetch whose outcome arrives later as a FetchSucceeded or FetchFailed broadcast. This needs a
     * non-null currentChildProfile, which onCreate ensures before the first call and before
     * registering the receiver that can call it again.
     */
    private fun fetchVideo() {
        // Fetch or get the video
        val dataSource = getOrCreateVideoClassDataSource(this)
        val vc = dataSource.getCachedVideo(videoID, currentChildProfile!!.childId)
        if (vc != null) {
            progress.visibility = View.GONE
            setupScreen(vc)
        } else {
            dataSource.fetchVideoById(videoID, currentChildProfile!!.childId)
        }
    }

    /**
     * INVISIBLE keeps each view's space in the layout while loading; the duration, the individual
     * buttons and the chevron are left for setupScreen to set.
     */
    fun hideViews() {
        classImage.visibility = View.INVISIBLE
        classInfoContainer.visibility = View.INVISIBLE
        buttonContainer.visibility = View.INVISIBLE
        classDescription.visibility = View.INVISIBLE
        materialsLabel.visibility = View.INVISIBLE
        materialsText.visibility = View.INVISIBLE
    }

    /**
     * All six content views become visible here, including the materials pair, which setupScreen
     * may hide again right after when the class has no materials.
     */
    fun showViews() {
        classImage.visibility = View.VISIBLE
        classInfoContainer.visibility = View.VISIBLE
        buttonContainer.visibility = View.VISIBLE
        classDescription.visibility = View.VISIBLE
        materialsLabel.visibility = View.VISIBLE
        materialsText.visibility = View.VISIBLE
    }

    //
    // Activity destruction Lifecycle
    //
    override fun onDestroy() {
        //  Un-register for events
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(mVideoClassDataSourceReceiver)
        // The receiver is removed before super.onDestroy so later data source broadcasts cannot
        // reach this activity's views; when onCreate returned early it was never registered, and
        // LocalBroadcastManager then does nothing.
        super.onDestroy()
    }

    //
    // Fill the screen with content
    //
    fun setupScreen(vc: VideoClass?) {
        // Return if video class is null
        if (vc == null) return

        // Show Views
        showViews()

        // The video
        cachedVideoClass = vc

        // Image
        loadImageUrl(classImage, vc.classImageUrl)

        // Click listeners
        buttonClickListener = ButtonClickListener(vc)

        // Main image
        if (!vc.comingSoon) {
            // Only classes that are not coming soon make the image a play shortcut, and the
            // listener sends image taps through the same branch as the play button.
            classImage.isClickable = true
            classImage.setOnClickListener(buttonClickListener)
        }

        // The title
        title.text = vc.classTitle

        // Duration
        if (vc.classLengthSecs > 0) {
            // A length of zero or less hides the duration with GONE, so its space collapses
            // instead of showing a formatted zero.
            duration.text = vc.translateClassDuration()
            duration.visibility = View.VISIBLE
        } else duration.visibility = View.GONE

        // Instructor name
        if (!vc.instructorName.isNullOrEmpty()) {
            // Null or empty values are written as empty text, so a screen rebuilt after a profile
            // update does not keep an earlier class's values.
            instructorName.text = vc.instructorName
        } else {
            instructorName.text = ""
        }

        // Instructor Title
        if (!vc.instructorTitle.isNullOrEmpty()) {
            instructorTitle.text = vc.instructorTitle
        } else {
            instructorTitle.text = ""
        }

        // Instructor image & link to about url
        if (!vc.instructorImageUrl.isNullOrEmpty()) {
            // Without an instructor image the app icon is shown instead, cropped to the same
            // circle as loaded images.
            loadImageUrlCircleCrop(instructorImage, vc.instructorImageUrl)
        } else {
            setImageResourceCircleCrop(
                instructorImage,
                R.drawable.ic_app_icon
            )
        }

        // The instructor row opens the about page only when a URL exists, and the chevron shows
        // that the row can be tapped.
        if (!vc.instructorAboutUrl.isNullOrEmpty()) {
            classInfoContainer.isClickable = true
            classInfoContainer.setOnClickListener(buttonClickListener)
            chevronImage.visibility = View.VISIBLE
        } else {
            classInfoContainer.isClickable = false
            chevronImage.visibility = View.INVISIBLE
        }

        // The description
        if (!vc.classDescription.isNullOrEmpty()) {
            classDescription.text = vc.classDescription
        } else {
            classDescription.text = ""
        }

        // Materials -- if we have these
        if (vc.materials != null && vc.materials!!.isNotEmpty()) {
            // The materials label and text are shown only for a non-null, non-empty list; for
            // example, materials = [] leaves both views INVISIBLE with empty text.
            materialsText.visibility = View.VISIBLE
            materialsLabel.visibility = View.VISIBLE
            materialsText.text = vc.getMaterialsString(this)
        } else {
            materialsText.visibility = View.INVISIBLE
            materialsLabel.visibility = View.INVISIBLE
            materialsText.text = ""
        }

        // Play class button behavior:
        // - Coming soon classes show it as a "notify me" button and hide the preview
        // - Otherwise show it only if the class url is valid
        // Preview Button Behavior
        // - Show only if url is valid
        if (vc.comingSoon) {
            // A coming-soon class reuses the play button as the notify action; the click listener
            // tells the two uses apart by videoClass.comingSoon, not by the button text.
            playClassButton.visibility = View.VISIBLE
            viewPreviewButton.visibility = View.INVISIBLE
            playClassButton.text = getString(R.string.notify_me)
            playClassButton.setOnClickListener(buttonClickListener)
        } else {
            // The play class button
            if (!vc.classUrl.isNullOrEmpty()) {
                // Play and preview are decided independently, so a class may show either button,
                // both or neither.
                playClassButton.visibility = View.VISIBLE
                playClassButton.setOnClickListener(buttonClickListener)
                playClassButton.text = getString(R.string.play_class)
            } else playClassButton.visibility = View.INVISIBLE

            // The preview button
            if (!vc.trailerUrl.isNullOrEmpty()) {
                viewPreviewButton.visibility = View.VISIBLE
                viewPreviewButton.setOnClickListener(buttonClickListener)
                viewPreviewButton.text = getString(R.string.view_preview)
            } else viewPreviewButton.visibility = View.INVISIBLE
        }
    }

    //
    // Override the back button on the toolbar
    //
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes with a result just like the device back button, and the call still
        // goes on to super and returns its value.
        if (item.itemId == android.R.id.home) finishWithResult()
        return super.onOptionsItemSelected(item)
    }

    //
    // Override device back button
    //
    override fun onBackPressed() {
        // Back goes through finishWithResult so the caller receives RESULT_OK instead of the
        // cancelled result a plain finish would report.
        finishWithResult()
    }

    //
    // Set the result and finish
    //
    private fun finishWithResult() {
        // The returned intent carries no extras, so only RESULT_OK is reported back.
        val returnIntent = Intent()
        setResult(RESULT_OK, returnIntent)
        this.finish()
    }

    //
    // Handlers for the videoClassDataSource events
    //
    private fun handleVideoClassFetchBegan() {
        // The progress overlay stays up until a success or failure broadcast hides it.
        progress.visibility = View.VISIBLE
    }

    private fun handleVideoClassFetchSucceeded() {
        // Stop progress
        progress.visibility = View.GONE
        // The fetched class is read back from the data source's cache with the same video and
        // child IDs; a null result makes setupScreen return, and the content stays hidden.
        val dataSource = getOrCreateVideoClassDataSource(this)
        setupScreen(dataSource.getCachedVideo(videoID, currentChildProfile!!.childId))
    }

    private fun handleVideoClassFetchFailed(serverErrorCode: Int) {
        progress.visibility = View.GONE
        // Only the numeric server error code is shown, and the content views stay hidden because
        // nothing on this path calls showViews.
        showErrorAlertView(this, errorCode = serverErrorCode)
    }

    private fun handleNotifyComingSoonSucceeded() {
        // This hides the overlay that the notify click showed, then confirms with a single OK
        // button that has no listener.
        progress.visibility = View.GONE
        showAlertViewWithListeners(
            this,
            getString(R.string.great),
            getString(R.string.notify_class_message),
            getString(R.string.ok), null,
            null, null
        )
    }

    private fun handleNotifyComingSoonFailed(serverErrorCode: Int) {
        progress.visibility = View.GONE
        showErrorAlertView(this, errorCode = serverErrorCode)
    }

    //
    // Class to handle all clicks for this activity
    //
    inner class ButtonClickListener(val videoClass: VideoClass) : View.OnClickListener {
        /**
         * Views are matched by identity against the activity's fields, so only the instructor row,
         * play button, class image and preview button are handled and any other view is ignored.
         */
        override fun onClick(v: View?) {
            when {
                v === classInfoContainer -> {
                    if (!videoClass.instructorAboutUrl.isNullOrEmpty()) {
                        val intent = Intent(this@ClassDetailsActivity, WebViewActivity::class.java)
                        // A single space is passed as the web view title.
                        intent.putExtra("com.valnotro.playfully.WEB_VIEW_TITLE", " ")
                        intent.putExtra(
                            "com.valnotro.playfully.WEB_VIEW_URL",
                            videoClass.instructorAboutUrl
                        )
                        startActivity(intent)
                    }
                }
                // The image and the play button share one branch whose outcomes are checked in
                // order: a coming-soon class sends a notify request, a locked class records a
                // locked play and opens a paywall, and any other class records a play and opens
                // its URL.
                v === playClassButton || v === classImage -> {
                    //  Tell backend that user has played this video
                    if (videoClass.comingSoon) {
                        // Progress is shown here and is hidden by handleNotifyComingSoonSucceeded
                        // or handleNotifyComingSoonFailed.
                        progress.visibility = View.VISIBLE
                        val dataSource = getOrCreateVideoClassDataSource(this@ClassDetailsActivity)
                        dataSource.notifyComingSoonVideo(
                            videoClass.classId,
                            currentChildProfile!!.childId
                        )
                    } else if (videoClass.showLocked) {
                        // if video is locked
                        val dataSource = getOrCreateVideoClassDataSource(this@ClassDetailsActivity)
                        // The play is recorded with the locked flag set to true before the paywall
                        // opens.
                        dataSource.videoPlayed(
                            videoClass.classId,
                            currentChildProfile!!.childId, true
                        )

                        // Start the paywall
                        val profileManager = createDefaultProfileManager(this@ClassDetailsActivity)
                        // The free trial paywall needs a loaded user profile that both allows a
                        // free trial and has the Android free trial paywall flag set; for example,
                        // canHaveFreeTrial true with androidShowFreeTrialPaywall false leads to
                        // the standard PayWallActivity.
                        if (profileManager.userProfile != null && profileManager.userProfile!!.canHaveFreeTrial && profileManager.userProfile!!.androidShowFreeTrialPaywall) {
                            val intent = Intent(
                                this@ClassDetailsActivity,
                                PayWallFreeTrialActivity::class.java
                            )
                            intent.putExtra(
                                "com.valnotro.playfully.PAY_WALL_INTRO",
                                this@ClassDetailsActivity.resources.getString(
                                    R.string.try_premium_free
                                )
                            )
                            // Both paywalls receive the same app location string; only the intro
                            // text and the target activity differ.
                            intent.putExtra(
                                "com.valnotro.playfully.APP_LOCATION",
                                "AccountManagerUpgradeAppLocationVideoClasses"
                            )
                            startActivity(intent)
                        } else {
                            val intent = Intent(
                                this@ClassDetailsActivity,
                                PayWallActivity::class.java
                            )
                            intent.putExtra(
                                "com.valnotro.playfully.PAY_WALL_INTRO",
                                resources.getString(R.string.join_premium_to_watch_videos)
                            )
                            intent.putExtra(
                                "com.valnotro.playfully.APP_LOCATION",
                                "AccountManagerUpgradeAppLocationVideoClasses"
                            )
                            startActivity(intent)
                        }
                    } else {
                        val dataSource = getOrCreateVideoClassDataSource(this@ClassDetailsActivity)
                        // The play is recorded before the URL is checked, so a class with no URL
                        // is still reported as played even though nothing opens.
                        dataSource.videoPlayed(
                            videoClass.classId,
                            currentChildProfile!!.childId, false
                        )
                        if (!videoClass.classUrl.isNullOrEmpty()) {
                            // The class URL is handed to whatever app handles ACTION_VIEW for it;
                            // startActivity throws ActivityNotFoundException if no app does.
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(videoClass.classUrl)
                            startActivity(intent)
                        }
                    }
                }
                v === viewPreviewButton -> {
                    // Preview opens the trailer URL the same way but reports no play.
                    if (!videoClass.trailerUrl.isNullOrEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(videoClass.trailerUrl)
                        startActivity(intent)
                    }
                }
            }
        }
    }
}

/**
 * Key for the required video ID extra, matching the literal string onCreate reads.
 */
const val EXTRA_VIDEO_ID = "com.valnotro.playfully.VIDEO_ID"

/**
 * Key for the child ID extra; when a launcher omits it, the activity shows an error instead of the
 * class.
 */
const val EXTRA_VIDEO_CHILD_ID = "com.valnotro.playfully.VIDEO_CHILD_ID"
