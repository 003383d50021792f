/*
 * Caches the current child's milestone lists fetched from the server and submits milestone
 * completions, reporting each outcome through local broadcasts. fetchMilestonesList decides
 * whether a network call is needed, fetchMilestoneListInternal sends it, and didReturnResponse
 * stores the lists and broadcasts began, succeeded or failed. Child-ready and profile-updated
 * broadcasts reach handleChildReady, which either runs a fetch that was deferred for lack of a
 * child or refreshes when the child has changed. A completion's returned moment is held in a map
 * until a caller reads it and clears it by milestone id.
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
import com.valnotro.fetchers.PFLMilestoneCompleteRequest
import com.valnotro.fetchers.PFLMilestoneCompleteResponse
import com.valnotro.fetchers.PFLMilestonesListRequest
import com.valnotro.fetchers.PFLMilestonesListResponse
import com.valnotro.fetchers.PFLRequestError
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.playfully.appPrefs
import com.valnotro.utilities.SingletonHolder
import com.valnotro.utilities.serverDateFormatter
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.Milestone
import com.valnotro.viewmodels.Moment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class MilestoneDataSource private constructor(val context: Context): PFLAPIManagerCallback {

    /**
     * Serves as both the in-flight guard for list fetches and the instance that didReturnResponse
     * matches responses against.
     */
    private var milestonesRequest: PFLMilestonesListRequest? = null
    /**
     * Day of the last successful list fetch as "MM-dd-yyyy", null until the first success; it
     * drives the once-per-day reuse in fetchMilestonesList.
     */
    private var milestoneListLastFetchDate: String? = null

    /**
     * Child used for the last list fetch or completion; handleChildReady compares it with the
     * current child to detect a switch.
     */
    private var lastCurrentChild: ChildProfile? = null

    /**
     * Replaced as a whole on each successful list fetch, so readers always see one response's data
     * and never a merge of two.
     */
    var currentMilestones: HashMap<String, ArrayList<Milestone>>? = null
        private set
    var upcomingMilestones: HashMap<String, ArrayList<Milestone>>? = null
        private set
    var featuredMilestones: ArrayList<Milestone>? = null
        private set
    var noMilestonesText: String? = null
        private set
    var noMilestonesTitle: String? = null
        private set
    /**
     * Public slot for a Parcelable that no method in this class reads or writes.
     */
    var recyclerViewState: Parcelable? = null
    
    /**
     * True while a fetch was asked for before any child profile existed, so that the next child
     * broadcast runs it.
     */
    private var shouldFetchMilestones: Boolean = false
    /**
     * Moments returned by successful completions, keyed by milestone id, held until a caller
     * clears them.
     */
    private val tmpMomentForCompletedMilestone = HashMap<String, Moment>()

    private val mChildReadyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "child_ready" -> handleChildReady()
                "current_child_profile_updated" -> handleChildReady()
            }
        }
    }
    
    init {
        // Both actions go to one receiver, and each of them ends in handleChildReady.
        LocalBroadcastManager.getInstance(context).registerReceiver(mChildReadyReceiver, IntentFilter("child_ready"))
        LocalBroadcastManager.getInstance(context).registerReceiver(mChildReadyReceiver, IntentFilter("current_child_profile_updated"))
    }

    /**
     * Provides getInstance(context), built from the private constructor, which
     * getOrCreateMilestoneDataSource calls.
     */
    companion object : SingletonHolder<MilestoneDataSource, Context>(::MilestoneDataSource)

    fun fetchMilestonesList(force: Boolean) {
        val profileManager = createDefaultProfileManager(context)
        /**
         * With no child profile there is no childId to request, so the fetch is deferred by
         * setting the flag and left to handleChildReady.
         */
        if (profileManager.currentChildProfile == null) {
            this.shouldFetchMilestones = true
            return
        }
        
        this.shouldFetchMilestones = false
        
        val today = SimpleDateFormat("MM-dd-yyyy").format(Date())
        
        /**
         * An unforced call refetches only when the cached day differs from today; on the same day
         * it rebroadcasts success so listeners reload the cached lists. A forced call, or one made
         * before any success, always goes to the network.
         */
        if (!force && this.milestoneListLastFetchDate != null) {
            if (this.milestoneListLastFetchDate != today) {
                this.fetchMilestoneListInternal(profileManager)
            } else {
                val intent = Intent(MILESTONE_DATA_SOURCE_FEED_FETCH_SUCCEEDED)
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent)
            }
            return
        }
        
        this.fetchMilestoneListInternal(profileManager)
    }

    private fun fetchMilestoneListInternal(profileManager: ProfileManager) {
        //Keep track of the child we used to sync milestones
        this.lastCurrentChild = profileManager.currentChildProfile
        
        // While a list request is pending, further calls send nothing and broadcast no second
        // "began".
        if (this.milestonesRequest == null) {
            this.milestonesRequest = PFLMilestonesListRequest()
            this.milestonesRequest!!.childId = profileManager.currentChildProfile!!.childId
            val tz = TimeZone.getDefault()
            // rawOffset is in milliseconds and excludes daylight saving, so for example 3,600,000
            // ms becomes a tzOffset of 3600 seconds.
            this.milestonesRequest!!.tzOffset = tz.rawOffset / 1000

            val apiManager = createDefaultAPIManager(this.context)
            apiManager.fetch(this.milestonesRequest as PFLAPIRequest, this)

            val intent = Intent(MILESTONE_DATA_SOURCE_FEED_FETCH_BEGAN)
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent)
        }
    }

    fun getCachedMilestoneById(milestoneId: String?): Milestone? {
        if (milestoneId == null) return null
        if (this.currentMilestones == null && this.upcomingMilestones == null) return null
        
        // Searches current lists before upcoming ones and returns the first milestone whose id
        // matches; a key mapped to null is skipped through continue.
        for (date in this.currentMilestones!!.keys) {
            for (currentMilestone in this.currentMilestones!![date] ?: continue) {
                if (currentMilestone.milestoneId == milestoneId) {
                    return currentMilestone
                }
            }
        }
        
        for (date in this.upcomingMilestones!!.keys) {
            for (upcomingMilestone in this.upcomingMilestones!![date] ?: continue) {
                if (upcomingMilestone.milestoneId == milestoneId) {
                    return upcomingMilestone
                }
            }
        }
        
        return null
    }

    fun getCachedMomentForCompletedMilestone(milestoneId: String): Moment? {
        // Reads without removing; callers must call clearCachedMomentForCompletedMilestone to drop
        // the entry.
        return if (this.tmpMomentForCompletedMilestone.containsKey(milestoneId)) this.tmpMomentForCompletedMilestone[milestoneId] else null
    }

    fun clearCachedMomentForCompletedMilestone(milestoneId: String) {
        this.tmpMomentForCompletedMilestone.remove(milestoneId)
    }

    fun completeMilestone(milestoneId: String, completionDate: Date, imageData: String?, comment: String?) {
        val profileManager = createDefaultProfileManager(this.context)
        // Without a child profile nothing is sent and no success or failure broadcast follows.
        if (profileManager.currentChildProfile != null) {
            //Keep track of the child we used to complete this milestone
            this.lastCurrentChild = profileManager.currentChildProfile
            
            val completeMilestoneRequest = PFLMilestoneCompleteRequest()
            completeMilestoneRequest.childId = profileManager.currentChildProfile!!.childId
            completeMilestoneRequest.milestoneId = milestoneId
            // Converts the completion date to the string form produced by the shared server date
            // formatter.
            completeMilestoneRequest.dayString = serverDateFormatter.format(completionDate)
            completeMilestoneRequest.photoBase64 = imageData
            completeMilestoneRequest.comment = comment
            val tz = TimeZone.getDefault()
            completeMilestoneRequest.tzOffset = tz.rawOffset / 1000
            
            val apiManager = createDefaultAPIManager(this.context)
            // Each call sends a new request object, so several completions can be pending at once;
            // didReturnResponse routes them by type, not by identity.
            apiManager.fetch(completeMilestoneRequest as PFLAPIRequest, this)
        }
    }

    private fun handleChildReady() {
        val profileManager = createDefaultProfileManager(this.context)
        val currentChildProfile = profileManager.currentChildProfile
        
        // With nothing loaded and no pending fetch, only refetch when the child has changed
        if (!this.shouldFetchMilestones && this.currentMilestones == null && this.upcomingMilestones == null) {
            if (currentChildProfile == null || this.lastCurrentChild == null) return
            if (currentChildProfile.childId == this.lastCurrentChild!!.childId) return
        }
        // A forced fetch runs whenever data is loaded or a fetch is pending. For example, if lists
        // are loaded for one child and a profile update arrives, the lists are fetched again even
        // for the same child.
        this.fetchMilestonesList(true)
        // When there is no child, fetchMilestonesList has already set the flag to true, and it
        // stays true until a child appears.
        if (currentChildProfile != null) this.shouldFetchMilestones = false
    }

    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        // Only the pending list request is matched here; any other list request falls through
        // without being handled.
        if (forRequest == this.milestonesRequest) {
            if (response.success) {
                val milestonesListResponse: PFLMilestonesListResponse = response.responseObj as PFLMilestonesListResponse
                this.currentMilestones = milestonesListResponse.currentMilestones
                this.upcomingMilestones = milestonesListResponse.upcomingMilestones
                this.featuredMilestones = milestonesListResponse.featuredMilestones
                
                // Empty or missing empty-state text keeps the previous value rather than clearing
                // it.
                if (!milestonesListResponse.noMilestonesText.isNullOrEmpty()) {
                    this.noMilestonesText = milestonesListResponse.noMilestonesText
                }
                if (!milestonesListResponse.noMilestonesTitle.isNullOrEmpty()) {
                    this.noMilestonesTitle = milestonesListResponse.noMilestonesTitle
                }
                
                // The day is recorded only on success, so after a failure the next unforced call
                // on a later day still reaches the network.
                this.milestoneListLastFetchDate = SimpleDateFormat("MM-dd-yyyy").format(Date())

                val intent = Intent(MILESTONE_DATA_SOURCE_FEED_FETCH_SUCCEEDED)
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent)
            } else {
                val clientError: PFLRequestError? = response.error

                val intent = Intent(MILESTONE_DATA_SOURCE_FEED_FETCH_FAILED)
                intent.putExtra("clientError", clientError)
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent)
            }
            // Cleared on success and failure alike, which lets the next fetchMilestonesList send a
            // new request.
            this.milestonesRequest = null
        } else if (forRequest is PFLMilestoneCompleteRequest) {
            if (response.success) {
                val completeMilestoneResponse: PFLMilestoneCompleteResponse = response.responseObj as PFLMilestoneCompleteResponse
                
                val intent = Intent(MILESTONE_DATA_SOURCE_MILESTONE_COMPLETE_SUCCEEDED)
                
                if (completeMilestoneResponse.moment != null) {
                    // The moment is stored and its milestone id put in the intent only when the
                    // server returned one; listeners then fetch it through
                    // getCachedMomentForCompletedMilestone.
                    this.tmpMomentForCompletedMilestone.put(forRequest.milestoneId!!, completeMilestoneResponse.moment!!)
                    intent.putExtra(MILESTONE_ID_EXTRA, forRequest.milestoneId)
                }
                
                // The stored completion count increases by one for every successful completion,
                // whether or not it came with a moment.
                appPrefs.numMilestonesComplete = appPrefs.numMilestonesComplete + 1
                
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent)
            } else {
                val clientError: PFLRequestError? = response.error

                val intent = Intent(MILESTONE_DATA_SOURCE_MILESTONE_COMPLETE_FAILED)
                intent.putExtra("clientError", clientError)
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent)
            }
        }
    }
}
