/*
 * Keeps a process-wide cache of a child's weekly summary, paged timeline moments and per-moment
 * detail responses, fetched through the API manager and announced to the rest of the app as local
 * broadcasts. Each public fetch first checks that a current child profile exists, and if none does
 * it only sets a pending flag. A fetch that is not forced is skipped when the same data already
 * succeeded today. Otherwise it cancels any in-flight request of that kind and sends a new one
 * with this object as the callback. didReturnResponse matches each response to the stored request,
 * updates the cached fields and broadcasts success or failure with extras. Incoming broadcasts
 * about the child becoming ready or changing go to handleChildReady, which replays pending
 * fetches, and completion broadcasts force a full refetch.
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
import com.valnotro.fetchers.PFLMomentDetailsRequest
import com.valnotro.fetchers.PFLMomentDetailsResponse
import com.valnotro.fetchers.PFLRequestError
import com.valnotro.fetchers.PFLTimelineRequest
import com.valnotro.fetchers.PFLTimelineResponse
import com.valnotro.fetchers.PFLWeeklySummaryRequest
import com.valnotro.fetchers.PFLWeeklySummaryResponse
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.utilities.SingletonHolder
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.Moment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class MomentsDataSource private constructor(val context: Context) : PFLAPIManagerCallback {
    // MARK: - Private Members

    private var fetchWeekSummary = false
    /**
     * Holds the local date, as MM-dd-yyyy, of the last successful summary fetch; it is set only in
     * didReturnResponse, so a failed fetch does not suppress the next one.
     */
    private var summaryLastFetchedDate: String? = null
    /**
     * Like fetchWeekSummary, set when a fetch was asked for while no child profile existed, so
     * that handleChildReady can replay it.
     */
    private var fetchTimeline = false
    private var timelineLastFetchedDate: String? = null
    /**
     * These hold the in-flight requests so that a newer fetch can cancel the older one and
     * didReturnResponse can tell which kind a response belongs to; each is cleared when its
     * response arrives.
     */
    private var weeklySummaryRequest: PFLWeeklySummaryRequest? = null
    private var timelineRequest: PFLTimelineRequest? = null
    /**
     * Holds the child the latest summary or timeline request was built for; handleChildReady
     * compares it with the current child to detect a switch.
     */
    private var lastCurrentChild: ChildProfile? = null

    /**
     * Maps each of the four actions registered in init to either a pending-fetch replay or a
     * forced full refetch; any other action is ignored.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            action?.let {
                when(it) {
                    "child_ready" -> handleChildReady()
                    "current_child_profile_updated" -> handleChildReady()
                    "completeSucceeded" -> refetchAllData()
                    "activityFeedbackFetchSucceeded" -> refetchAllData()
                }
            }
        }
    }

    /**
     * The companion supplies getInstance(context), which builds instances through the private
     * constructor.
     */
    companion object : SingletonHolder<MomentsDataSource, Context>(::MomentsDataSource)

    // MARK: - Public Properties
    val tmpMomentDetailsData: HashMap<String, PFLMomentDetailsResponse> = hashMapOf()
    /**
     * Set only by a successful summary response, and cleared before forced refetches so that
     * readers do not see the previous child's data.
     */
    var lastWeeklySummaryResponse: PFLWeeklySummaryResponse? = null
        private set
    var recyclerViewState: Parcelable? = null
    /**
     * Set back to true each time a new summary request is sent.
     */
    var shouldRedrawSummaryAnimation = true
    /**
     * Null until the first successful timeline response; a first page replaces it and later pages
     * append to it.
     */
    var timelineMoments: ArrayList<Moment>? = null
        private set
    /**
     * Next-page key from the last successful timeline response, or null when the server sent none.
     */
    var lastPageKey: String? = null
        private set

    /**
     * One receiver is registered under four separate filters, each matching a single action.
     */
    init {
        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, IntentFilter(
            "child_ready"))
        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, IntentFilter(
            "current_child_profile_updated"))
        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, IntentFilter(
            "completeSucceeded"))
        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, IntentFilter(
            "activityFeedbackFetchSucceeded"))
    }

    // MARK: - Public Methods

    fun fetchWeeklySummary(force: Boolean) {
        val profileManager = createDefaultProfileManager(context)
        // With no child selected, only the pending flag is set; handleChildReady sends the fetch
        // once a child is ready.
        if (profileManager.getCurrentChildProfile() == null) {
            fetchWeekSummary = true
            return
        }
        fetchWeekSummary = false

        // Check if data for today was already fetched
        val todayString = SimpleDateFormat("MM-dd-yyyy").format(Date())
        // Fetches when forced, on the first call, or when the last success was on another calendar
        // day; otherwise the success broadcast is sent again so listeners read the cached
        // response.
        summaryLastFetchedDate?.let {
            if (force || !todayString.equals(it)) fetchWeeklySummaryInternal(profileManager)
            else {
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(MOMENTS_DATA_SOURCE_WEEKLY_SUMMARY_FETCH_SUCCEEDED))
                return
            }
        } ?: run {
            fetchWeeklySummaryInternal(profileManager)
        }
    }

    private fun fetchWeeklySummaryInternal(profileManager: ProfileManager) {
        // Recorded before sending so that handleChildReady can spot a later child switch.
        lastCurrentChild = profileManager.getCurrentChildProfile()
        // Cancel any prior request
        val api = createDefaultAPIManager(context)
        weeklySummaryRequest?.let {
            // Cancelling uses the request's tag, which is set to the request class's simple name.
            api.cancelFetch(it, it.tag)
        }
        // Fire off new request
        val request = PFLWeeklySummaryRequest()
        request.childId = profileManager.getCurrentChildProfile()!!.childId
        // rawOffset is in milliseconds and excludes daylight saving; for example, UTC-5 gives
        // -18000000 / 1000 = -18000 seconds.
        request.tzOffset = TimeZone.getDefault().rawOffset / 1000
        request.tag = request.javaClass.simpleName
        weeklySummaryRequest = request
        api.fetch(request, this)
        shouldRedrawSummaryAnimation = true
    }

    fun fetchTimelineMoments(pageKey: String?, limit: Int, force: Boolean) {
        val profileManager = createDefaultProfileManager(context)
        if (profileManager.getCurrentChildProfile() == null) {
            fetchTimeline = true
            return
        }
        fetchTimeline = false

        // Check if data for today was already fetched
        val todayString = SimpleDateFormat("MM-dd-yyyy").format(Date())
        // A non-null pageKey always fetches, because the same-day skip applies only to the first
        // page.
        timelineLastFetchedDate?.let {
            // When not forced on the same day, no request is sent for the first page.
            // Listeners get didAppend=true, so they keep their current list.
            if (force || pageKey != null || !todayString.equals(it)) fetchTimelineMomentsInternal(pageKey, limit, profileManager)
            else {
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(MOMENTS_DATA_SOURCE_TIMELINE_FETCH_SUCCEEDED).apply {
                    putExtra(MOMENTS_DATA_SOURCE_FETCH_DID_APPEND, true)
                })
                return
            }
        } ?: run {
            fetchTimelineMomentsInternal(pageKey, limit, profileManager)
        }
    }

    private fun fetchTimelineMomentsInternal(pageKey: String?, limit: Int, profileManager: ProfileManager) {
        lastCurrentChild = profileManager.getCurrentChildProfile()
        // Cancel any prior request
        val api = createDefaultAPIManager(context)
        timelineRequest?.let {
            api.cancelFetch(it, it.tag)
        }
        // Fire off new request
        val request = PFLTimelineRequest()
        request.childId = profileManager.getCurrentChildProfile()!!.childId
        request.pageKey = pageKey
        request.limit = limit
        request.tag = request.javaClass.simpleName
        this.timelineRequest = request
        api.fetch(request, this)
    }

    /**
     * Detail requests are neither stored nor cancelled, so several can be in flight at once;
     * didReturnResponse matches them by type alone.
     */
    fun fetchMomentDetails(momentId: String?) {
        val profileManager = createDefaultProfileManager(context)
        if (profileManager.getCurrentChildProfile() == null) {
            return
        }
        val request = PFLMomentDetailsRequest()
        request.childId = profileManager.getCurrentChildProfile()!!.childId
        request.momentId = momentId
        request.tzOffset = TimeZone.getDefault().rawOffset / 1000
        request.tag = request.javaClass.simpleName
        val api = createDefaultAPIManager(context)
        api.fetch(request, this)
    }

    fun getCachedMomentById(momentId: String?): Moment? {
        if (momentId == null) return null
        if (timelineMoments == null) return null
        // Linear scan of the cached timeline by momentId; returns null when the id or the cache is
        // missing.
        for (m in timelineMoments!!) {
            if (m.momentId.equals(momentId)) return m
        }
        return null
    }

    // MARK: - Internal Helpers

    fun refetchAllData() {
        // Clearing the summary first means readers see none until the forced fetch returns; the
        // timeline restarts from the first page with a limit of 30.
        lastWeeklySummaryResponse = null
        fetchWeeklySummary(true)
        fetchTimelineMoments(null, 30, true)
    }

    /**
     * Returns the moment if its type is one the client handles (1, 2 or 4), otherwise null.
     */
    private fun updateMomentWithClientInfo(moment: Moment): Moment? {
        if (moment.momentType == 1) {
            moment.momentType = 1
        } else if (moment.momentType == 4) {
            moment.momentType = 4
        } else if (moment.momentType == 2) {
            moment.momentType = 2
        } else {
            return null
        }
        return moment
    }

    private fun handleChildReady() {
        val profileManager = createDefaultProfileManager(context)
        // May be null; the fetch calls below then only set their pending flags again.
        val currentChild = profileManager.getCurrentChildProfile()

        // If a fetch is pending or data was already fetched, refetch it
        if (fetchWeekSummary || lastWeeklySummaryResponse != null) {
            // Refetch when a summary was pending or already loaded; the else branch covers a child
            // switch when no summary is loaded.
            lastWeeklySummaryResponse = null
            fetchWeeklySummary(true)
            if (currentChild != null) fetchWeekSummary = false
        } else if (currentChild != null && lastCurrentChild != null && currentChild.childId != lastCurrentChild!!.childId) {
            // Current child differs from the last fetched child
            lastWeeklySummaryResponse = null
            fetchWeeklySummary(true)
            fetchWeekSummary = false
        }
        // Same rule for the timeline, keyed on the pending flag or a cached list.
        if (fetchTimeline || timelineMoments != null) {
            fetchTimelineMoments(null, 30, true)
            if (currentChild != null) fetchTimeline = false
        } else if (currentChild != null && lastCurrentChild != null && currentChild.childId != lastCurrentChild!!.childId) {
            fetchTimelineMoments(null, 30, true)
            fetchTimeline = false
        }

        // Send broadcast so listeners can update themselves
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(MOMENTS_DATA_SOURCE_INVALIDATE_FEED))
    }

    /**
     * Responses are routed by comparing forRequest with the stored summary and timeline requests;
     * a response for a request that has since been replaced matches neither, and unless it is a
     * details request it is dropped.
     */
    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        if (forRequest == weeklySummaryRequest) {
            if (response.success) {
                lastWeeklySummaryResponse = response.responseObj as PFLWeeklySummaryResponse

                // Notify any interested parties
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(MOMENTS_DATA_SOURCE_WEEKLY_SUMMARY_FETCH_SUCCEEDED))

                // Remember when the summary was last fetched
                val todayString = SimpleDateFormat("MM-dd-yyyy").format(Date())
                // Stored only on success, so a failed fetch is retried on the next call that is
                // not forced.
                summaryLastFetchedDate = todayString
            } else {
                val error = response.error
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(MOMENTS_DATA_SOURCE_WEEKLY_SUMMARY_FETCH_FAILED).apply {
                    putExtra("clientError", error as Parcelable?)
                })
            }
            // Cleared on both outcomes, so the next fetch has nothing to cancel.
            weeklySummaryRequest = null
        } else if (forRequest == timelineRequest) {
            if (response.success) {
                val timelineResponse = response.responseObj as PFLTimelineResponse
                val moments = timelineResponse.moments
                // Stays true for an appended page and for an empty later page, which leaves the
                // cache unchanged.
                var didAppend = true // Tells listeners whether this was a paged fetch

                if (moments != null && moments.count() > 0) {
                    // Keep only moments of types the client handles
                    val validatedClientMoments: ArrayList<Moment> = arrayListOf<Moment>().apply {
                        for (moment in moments) {
                            // Moments whose type is not 1, 2 or 4 are dropped; for example, types
                            // [1, 3, 4] keep two moments.
                            updateMomentWithClientInfo(moment)?.let {
                                add(it)
                            }
                        }
                    }

                    // If request included a pageKey, append new data to the array. Otherwise, replace
                    // the cached data
                    timelineRequest!!.pageKey?.let {
                        // A paged response appends to the list loaded by the first page.
                        timelineMoments!!.addAll(validatedClientMoments)
                    } ?: run {
                        timelineMoments = validatedClientMoments
                        didAppend = false
                    }
                } else if (timelineRequest!!.pageKey == null) {
                    // An empty or null first page replaces the cache with that value, so
                    // timelineMoments can become an empty list or null.
                    timelineMoments = moments
                    didAppend = false
                }
                // Taken from every successful response, including empty pages.
                this.lastPageKey = timelineResponse.nextPageKey

                // Notify any interested parties
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(MOMENTS_DATA_SOURCE_TIMELINE_FETCH_SUCCEEDED).apply {
                    putExtra(MOMENTS_DATA_SOURCE_FETCH_DID_APPEND, didAppend)
                })

                // Remember when the timeline was last fetched
                val todayString = SimpleDateFormat("MM-dd-yyyy").format(Date())
                timelineLastFetchedDate = todayString
            } else {
                val error = response.error
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(MOMENTS_DATA_SOURCE_TIMELINE_FETCH_FAILED).apply {
                    putExtra("clientError", error as Parcelable?)
                    // Adds the failed page's key so listeners can tell which page failed; a
                    // first-page failure carries no key.
                    timelineRequest!!.pageKey?.let { putExtra(MOMENTS_DATA_SOURCE_FETCH_PAGE_KEY, it) }
                })
            }
            this.timelineRequest = null
        } else if (forRequest is PFLMomentDetailsRequest) {
            // Stays null on a success without a usable moment, so the failure broadcast then
            // carries no clientError.
            var error: PFLRequestError? = null
            if (response.success) {
                val detailsResponse = response.responseObj as PFLMomentDetailsResponse

                // Store temp data
                detailsResponse.moment?.let { m ->
                    if (m.momentId != null) {
                        // Keyed by momentId; a later response for the same moment overwrites the
                        // earlier one.
                        tmpMomentDetailsData[(detailsResponse.moment!!.momentId)!!] = detailsResponse

                        // Notify listeners of response received
                        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(MOMENTS_DATA_SOURCE_MOMENT_DETAILS_FETCH_SUCCEEDED).apply {
                            putExtra(MOMENTS_DATA_SOURCE_MOMENT_DETAILS_MOMENT_ID, detailsResponse.moment!!.momentId)
                        })
                        // Returning here skips the failure broadcast below.
                        return
                    }
                }
            } else {
                error = response.error
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(MOMENTS_DATA_SOURCE_MOMENT_DETAILS_FETCH_FAILED).apply {
                error?.let { putExtra("clientError", it as Parcelable) }
            })
        }
    }
}
