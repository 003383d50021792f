/*
 * Keeps a per-application store of video classes, their categories and single fetched classes,
 * filling it from server requests and reporting each stage through local broadcasts. Callers ask
 * for the class list through fetchVideoClasses, which reuses the list fetched earlier the same day
 * unless forced, while fetchVideoById, notifyComingSoonVideo and videoPlayed send single-class
 * requests. Every request names this object as its callback, and didReturnResponse tells the
 * replies apart by request type, stores the results and broadcasts success or failure. When no
 * current child exists yet, a list fetch or a single class id is held back and replayed when a
 * child-ready or child-updated broadcast arrives, while a user-profile update empties the
 * per-child cache and forces a refetch.
 */
package com.valnotro.playfully.datasources

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLNotifyComingSoonVideoClassRequest
import com.valnotro.fetchers.PFLNotifyComingSoonVideoClassResponse
import com.valnotro.fetchers.PFLVideoClassRequest
import com.valnotro.fetchers.PFLVideoClassResponse
import com.valnotro.fetchers.PFLVideoClassesRequest
import com.valnotro.fetchers.PFLVideoClassesResponse
import com.valnotro.fetchers.PFLVideoPlayedRequest
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.utilities.SingletonHolder
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.VideoClass

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * A data source class that handles fetching the video classes and caching them.
 */
class VideoClassDataSource private constructor(
        val context: Context
) : PFLAPIManagerCallback {
    /**
     * The current category to show classes under.
     */
    var defaultCategory: String? = null
        /**
         * Changed by setCurrentCategory, which ignores null, and replaced by the server's default
         * category on each successful class-list response.
         */
        private set

    /**
     * Whether or not to fetch classes when the current child is ready.
     */
    private var fetchClasses = false

    /**
     * The list of video classes that have been fetched.
     */
    var videoClasses: ArrayList<VideoClass>? = null
        /**
         * Stays null until the first successful class-list response, then is replaced whole by
         * each later one; once it is non-null, every child-ready broadcast forces a refetch.
         */
        private set

    /**
     * The list of video class categories that have been fetched.
     */
    var videoClassCategories: ArrayList<String>? = null
        private set

    /**
     * The URL to the about class screen.
     */
    var videoClassesAboutUrl: String? = null
        private set

    /**
     * The last date that the fetched video classes were fetched from the server.
     */
    private var videoClassesLastFetchedDate: String? = null

    /**
     * The last current child for which class information was fetched. If this changes the videos will be refreshed.
     */
    private var lastCurrentChild: ChildProfile? = null

    /**
     * A scroll position of the recycler view used to show video classes.
     */
    var recyclerViewState: Parcelable? = null

    /**
     * Storage for videos, keyed by composite key.
     */
    private val videoCache = HashMap<String, VideoClass>()

    /**
     * Id of a video class to fetch once a current child is available.
     */
    private var fetchClassId: String? = null

    /**
     * Gets the cached video for the provided video id or null if it doesn't exist yet.
     * @return The cached video or null if it doesn't exist yet.
     */
    fun getCachedVideo(videoId: String, childId: String): VideoClass? {
        // The key joins the video id and the child id with an asterisk, so video "v7" for child
        // "c2" becomes "v7*c2" and the same video is cached separately for each child.
        val queryKey = getCompositeKey(videoId, childId)
        return if (videoCache.containsKey(queryKey)) {
            videoCache[queryKey]!!
        } else {
            null
        }
    }

    private fun getCompositeKey(videoId: String, childId: String): String {
        return "${videoId}*${childId}"
    }

    /**
     * Routes the three actions registered in init, with child-ready and current-child-updated
     * sharing one handler; any other action is ignored.
     */
    private val playfullyBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "child_ready" -> handleChildReady()
                "user_profile_updated" -> handleUserProfileUpdated()
                "current_child_profile_updated" -> handleChildReady()
            }
        }
    }

    /**
     * Registered once, when the singleton is built, under three filters that each hold one action,
     * all pointing at the same receiver.
     */
    init {
        LocalBroadcastManager.getInstance(this.context).registerReceiver(
                playfullyBroadcastReceiver,
                IntentFilter("child_ready")
        )
        LocalBroadcastManager.getInstance(this.context).registerReceiver(
                playfullyBroadcastReceiver,
                IntentFilter("current_child_profile_updated")
        )
        LocalBroadcastManager.getInstance(this.context).registerReceiver(
                playfullyBroadcastReceiver,
                IntentFilter("user_profile_updated")
        )
    }

    /**
     * Fetches the video classes from the server or from local memory if they've been fetched recently.
     */
    fun fetchVideoClasses(force: Boolean) {
        // Without a current child, only the wish to fetch is recorded; handleChildReady later
        // calls back in with force set.
        val profileManager = createDefaultProfileManager(this.context)
        if (profileManager.currentChildProfile == null) {
            fetchClasses = true
            return
        }
        fetchClasses = false
        // Dates are compared as month-day-year strings in the device's default time zone, so a
        // list counts as fresh only until local midnight and the first call after it refetches.
        val sdf = SimpleDateFormat("MM-dd-yyyy")
        @Suppress("SENSELESS_COMPARISON")
        val today = sdf.format(Date())
        // A forced call, or no earlier successful fetch, goes to the server, and so does a fetch
        // from an earlier day; otherwise the stored list stands and success is broadcast at once,
        // with no BEGAN event.
        if (force ||
                (videoClassesLastFetchedDate == null)) {
            this.fetchClassesInternal(profileManager)
        } else if (videoClassesLastFetchedDate != today) {
            this.fetchClassesInternal(profileManager)
        } else {
            val broadcastIntent = Intent(VIDEO_CLASS_DATA_SOURCE_CLASSES_FETCH_SUCCEEDED)
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(broadcastIntent)
        }
    }

    private fun fetchClassesInternal(profileManager: ProfileManager) {
        // Recorded when the request goes out, so handleChildReady can compare the child this list
        // was requested for with a newly selected child.
        this.lastCurrentChild = profileManager.currentChildProfile
        val apiManager = createDefaultAPIManager(this.context)
        val request = PFLVideoClassesRequest()
        request.childId = profileManager.currentChildProfile!!.childId
        val timezone = TimeZone.getDefault()
        // rawOffset is in milliseconds and leaves out daylight saving, so this sends the standard
        // offset in seconds; for UTC+5:30 that is 19800.
        request.tzOffset = timezone.rawOffset / 1000
        request.tag = request::class.java.simpleName
        apiManager.fetch(request, this)
        // BEGAN is sent only when a server request is actually made.
        val broadcastIntent = Intent(VIDEO_CLASS_DATA_SOURCE_CLASSES_FETCH_BEGAN)
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(broadcastIntent)
    }

    /**
     * A null category leaves the current one unchanged.
     */
    fun setCurrentCategory(currentCategory: String?) {
        if (currentCategory != null) {
            this.defaultCategory = currentCategory
        }
    }

    /**
     * A null child id parks the video id in fetchClassId, replacing any id parked earlier, until
     * handleChildReady replays it; a non-null id clears the parked id and requests at once.
     */
    fun fetchVideoById(videoClassId: String, childID: String?) {
        if (childID == null) {
            fetchClassId = videoClassId
        } else {
            fetchClassId = null
            val request = PFLVideoClassRequest()
            request.childId = childID
            val timezone = TimeZone.getDefault()
            request.tzOffset = timezone.rawOffset / 1000
            request.videoId = videoClassId
            request.tag = request::class.java.simpleName
            createDefaultAPIManager(this.context).fetch(request, this)
            val broadcastIntent = Intent(VIDEO_CLASS_DATA_SOURCE_CLASS_FETCH_BEGAN)
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(broadcastIntent)
        }
    }

    /**
     * A null child id sends nothing and no broadcast follows; the outcome of a sent request is
     * broadcast from didReturnResponse.
     */
    fun notifyComingSoonVideo(videoClassId: String, childID: String?) {
        if (childID != null) {
            val request = PFLNotifyComingSoonVideoClassRequest()
            request.childId = childID
            val timezone = TimeZone.getDefault()
            request.tzOffset = timezone.rawOffset / 1000
            request.videoId = videoClassId
            request.tag = request::class.java.simpleName
            createDefaultAPIManager(this.context).fetch(request, this)
        }
    }

    /**
     * A null child id sends nothing, and the reply to a sent request changes no state.
     */
    fun videoPlayed(videoClassId: String, childID: String?, sawPaywall: Boolean) {
        if (childID != null) {
            val request = PFLVideoPlayedRequest()
            request.childId = childID
            val timezone = TimeZone.getDefault()
            request.tzOffset = timezone.rawOffset / 1000
            request.videoId = videoClassId
            request.sawPaywall = sawPaywall
            request.tag = request::class.java.simpleName
            createDefaultAPIManager(this.context).fetch(request, this)
        }
    }

    private fun handleChildReady() {
        val profileManager = createDefaultProfileManager(this.context)
        val currentChild = profileManager.currentChildProfile
        // Refetches when a fetch was deferred, when a list already exists, or when the current
        // child differs from the one last requested for; for example, no list, no deferral, but a
        // switch from child c1 to c2 after a request for c1 still refetches.
        if (this.fetchClasses ||
                (this.videoClasses != null) ||
                ((currentChild != null) &&
                        (this.lastCurrentChild != null) &&
                        (currentChild.childId != this.lastCurrentChild!!.childId)
                        )) {
            // With no current child, this call only sets fetchClasses again, so the deferral
            // carries over to the next broadcast.
            this.fetchVideoClasses(true)
            if (currentChild != null) this.fetchClasses = false
        }
        // Copied into a local so the null check below holds for the call that uses it.
        val fetchClassId = this@VideoClassDataSource.fetchClassId
        if (fetchClassId != null && currentChild != null) {
            this@VideoClassDataSource.fetchVideoById(fetchClassId, currentChild.childId)
            this@VideoClassDataSource.fetchClassId = null
        }
    }

    /**
     * A handler that listens for any profile updated events to refresh videos.
     */
    private fun handleUserProfileUpdated() {
        // Clear cached videos on any profile update
        this.videoCache.clear()
        // Forced, so it skips the same-day check; with no current child it is deferred like any
        // other fetch.
        this.fetchVideoClasses(true)
    }


    /**
     * Each branch matches one request type and returns after handling it, so one response leads to
     * at most one broadcast.
     */
    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        val videoClassesRequest = forRequest as? PFLVideoClassesRequest
        if (videoClassesRequest != null) {
            // The response object is cast only on success; a successful response whose object is
            // null counts as a failure.
            val videoClassesResponse = if (response.success) response.responseObj as PFLVideoClassesResponse else null
            val success = response.success && (videoClassesResponse != null)
            if (success && videoClassesResponse != null) {
                this.videoClasses = videoClassesResponse.classes
                this.videoClassCategories = videoClassesResponse.categories
                this.defaultCategory = videoClassesResponse.defaultCategory
                this.videoClassesAboutUrl = videoClassesResponse.aboutClassesUrl
                val sdf = SimpleDateFormat("MM-dd-yyyy")
                @Suppress("SENSELESS_COMPARISON")
                this.videoClassesLastFetchedDate = sdf.format(Date())
                // Also populate the videos cache
                videoClasses?.forEach {
                    // Each class is cached under the child id from the request, not the current
                    // child when the reply arrives, so a reply that lands after a child switch is
                    // stored under the child it was requested for.
                    val queryKey = getCompositeKey(it.classId, (forRequest as PFLVideoClassesRequest).childId!!)
                    videoCache[queryKey] = it
                }
            }
            if (!success) {
                val broadcastIntent = Intent(VIDEO_CLASS_DATA_SOURCE_CLASSES_FETCH_FAILED)
                // The error goes out as a Parcelable extra under clientError and may be null.
                broadcastIntent.putExtra("clientError", response.error as Parcelable?)
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(broadcastIntent)
            } else {
                val broadcastIntent = Intent(VIDEO_CLASS_DATA_SOURCE_CLASSES_FETCH_SUCCEEDED)
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(broadcastIntent)
            }
            return
        }
        val videoClassRequest = forRequest as? PFLVideoClassRequest
        if (videoClassRequest != null) {
            val videoClassResponse = if (response.success) response.responseObj as PFLVideoClassResponse else null
            val success = response.success && (videoClassResponse != null)
            // A successful response with a null videoClass caches nothing yet still broadcasts
            // success.
            if (success && videoClassResponse != null && videoClassResponse.videoClass != null) {
                val queryKey = getCompositeKey(videoClassResponse.videoClass!!.classId, (forRequest as PFLVideoClassRequest).childId!!)
                videoCache[queryKey] = videoClassResponse.videoClass!!
            }
            if (!success) {
                val broadcastIntent = Intent(VIDEO_CLASS_DATA_SOURCE_CLASS_FETCH_FAILED)
                broadcastIntent.putExtra("clientError", response.error as Parcelable?)
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(broadcastIntent)
            } else {
                val broadcastIntent = Intent(VIDEO_CLASS_DATA_SOURCE_CLASS_FETCH_SUCCEEDED)
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(broadcastIntent)
            }
            return
        }
        val requestNotify = forRequest as? PFLNotifyComingSoonVideoClassRequest
        if (requestNotify != null) {
            val notifyResponse = if (response.success) response.responseObj as PFLNotifyComingSoonVideoClassResponse else null
            // Success here also needs the response body's own success flag; a missing body counts
            // as a failure.
            val success = response.success && (notifyResponse?.success ?: false)
            if (!success) {
                val broadcastIntent = Intent(VIDEO_CLASS_DATA_SOURCE_NOTIFY_COMING_SOON_CLASS_FAILED)
                broadcastIntent.putExtra("clientError", response.error as Parcelable?)
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(broadcastIntent)
            } else {
                val broadcastIntent = Intent(VIDEO_CLASS_DATA_SOURCE_NOTIFY_COMING_SOON_CLASS_SUCCEEDED)
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(broadcastIntent)
            }
            return
        }
        // Played responses are matched but cause no state change or broadcast.
        val requestPlayed = forRequest as? PFLVideoPlayedRequest
        if (requestPlayed != null) {
            // Nothing to handle for played responses
        }
    }

    /**
     * Instances come from getInstance on this companion; getOrCreateVideoClassDataSource passes
     * the application context, and the init block registers its receivers with whatever context it
     * is given.
     */
    companion object : SingletonHolder<VideoClassDataSource, Context>(::VideoClassDataSource)
}
