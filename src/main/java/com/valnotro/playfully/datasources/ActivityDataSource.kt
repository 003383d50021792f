/*
 * Keeps the current child's routine feed, past routines, single activities and share messages,
 * fetching each through the API manager and reporting results as local broadcasts rather than
 * return values. Every request passes this object as its callback, so all answers arrive in
 * didReturnResponse, which tells them apart by comparing against the stored routine and
 * past-routine requests or by request type. Calls made before a child profile exists set deferral
 * flags or queue ids, and the receiver registered in init replays them once a child is ready.
 * Routine and past-routine fetches are skipped when already done on the same calendar day unless
 * forced.
 */
package com.valnotro.playfully.datasources

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLActivityFeedbackRequest
import com.valnotro.fetchers.PFLActivityFeedbackResponse
import com.valnotro.fetchers.PFLGetActivityRequest
import com.valnotro.fetchers.PFLGetActivityResponse
import com.valnotro.fetchers.PFLGetActivityShareInfoRequest
import com.valnotro.fetchers.PFLGetActivityShareInfoResponse
import com.valnotro.fetchers.PFLGetRoutineRequestV3
import com.valnotro.fetchers.PFLGetRoutineResponseV3
import com.valnotro.fetchers.PFLPastRoutinesRequestV2
import com.valnotro.fetchers.PFLPastRoutinesResponseV2
import com.valnotro.fetchers.PFLRoutineActivityViewedRequest
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.playfully.appPrefs
import com.valnotro.utilities.ServerDateFormatter
import com.valnotro.utilities.SingletonHolder
import com.valnotro.utilities.YMDDateFormatter
import com.valnotro.viewmodels.Activity
import com.valnotro.viewmodels.Card
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.FeedSection

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.TimeZone

import org.json.JSONObject

class ActivityDataSource private constructor(val context: Context) : PFLAPIManagerCallback {

  /**
   * Activities keyed by getCompositeKey, so one activity id seen for two children gives two
   * entries; emptied whenever the child changes or the user profile is updated.
   */
  private val activityCache = HashMap<String, Activity>()
  /**
   * Activity ids asked for while their child could not be found; they carry no child id and are
   * replayed with whichever child is current in handleChildReady.
   */
  private val activityIdsToFetch = ArrayList<String>()

  /**
   * Replaced wholesale by each successful routine fetch; while still null it also tells
   * handleChildReady that no feed has been loaded.
   */
  var feedSections: ArrayList<FeedSection>? = null
    private set

  /**
   * Filled only when the server confirms a viewed report, and submitActivityViewed skips any id
   * already in it.
   */
  private var activityIdsViewed = HashSet<String>()
  private val activityShareMessages = HashMap<String, String>()
  private var getRoutineRequest: PFLGetRoutineRequestV3? = null
  private var lastCurrentChild: ChildProfile? = null

  /**
   * Day of the last successful routine fetch as "MM-dd-yyyy" text in the default time zone;
   * compared as a string to detect a new day.
   */
  private var todaysRoutineLastFetchedDate: String? = null
  /**
   * Set when fetchTodaysRoutine is called with no current child, so handleChildReady can run the
   * fetch later with the JSON saved in fetchRoutineRoutineJSON.
   */
  private var fetchRoutine: Boolean = false
  private var fetchRoutineRoutineJSON: JSONObject? = null

  /**
   * Same deferral as fetchRoutine, for past routines.
   */
  private var fetchPastRoutinesAfterChildProfile = false
  private var pastRoutinesRequest: PFLPastRoutinesRequestV2? = null
  private var pastRoutinesLastFetchedDate: String? = null
  var pastRoutinesResponse: PFLPastRoutinesResponseV2? = null
    private set

  /**
   * Only stored here for callers; nothing in this class reads it.
   */
  var recyclerViewState: Parcelable? = null

  /**
   * Both child events run the same handler, while a user profile update forces both fetches again.
   */
  private val playfullyBroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      when(intent?.action) {
        "child_ready" -> { handleChildReady() }
        "current_child_profile_updated" -> { handleChildReady() }
        "user_profile_updated" -> { handleUserProfileUpdated() }
      }
    }
  }

  /**
   * One receiver is registered once per action with the app-local broadcast manager, so only
   * broadcasts sent inside this process reach it.
   */
  init {
    LocalBroadcastManager.getInstance(context).registerReceiver(playfullyBroadcastReceiver,
        IntentFilter("child_ready"))
    LocalBroadcastManager.getInstance(context).registerReceiver(playfullyBroadcastReceiver,
        IntentFilter("current_child_profile_updated"))
    LocalBroadcastManager.getInstance(context).registerReceiver(playfullyBroadcastReceiver,
        IntentFilter("user_profile_updated"))
  }

  /**
   * For activity "a12" and child "c3" the key is "a12*c3".
   */
  fun getCompositeKey(activityId: String, childId: String): String {
    return "$activityId*$childId"
  }

  /**
   * With no child the request is only remembered; with force or no earlier fetch it runs; on a
   * later day it runs; otherwise "routineFetchSucceeded" is sent again so listeners reload the
   * feedSections already held.
   */
  fun fetchTodaysRoutine(force: Boolean, dateOverride: Date?,
      routineJson: JSONObject?) {
    val profileManager = createDefaultProfileManager(context)
    if (profileManager.currentChildProfile == null) {
      fetchRoutine = true
      fetchRoutineRoutineJSON = routineJson
    } else {
      fetchRoutine = false
      fetchRoutineRoutineJSON = null
      val todaysDateStr = SimpleDateFormat("MM-dd-yyyy").format(Date())
      if (force || todaysRoutineLastFetchedDate == null) {
        fetchTodaysRoutineInternal(dateOverride, routineJson, profileManager)
      } else if (todaysRoutineLastFetchedDate != todaysDateStr) {
        fetchTodaysRoutineInternal(dateOverride, routineJson, profileManager)
      } else {
        val intent = Intent("routineFetchSucceeded")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
      }
    }
  }

  private fun fetchTodaysRoutineInternal(dateOverride: Date?, routineJson: JSONObject?,
      profileManager: ProfileManager) {
    lastCurrentChild = profileManager.currentChildProfile
    // Only one routine request per child runs at a time. While one for the current child is in
    // flight, further calls send nothing and no "routineFetchBegan" is broadcast; one for another
    // child is replaced, and its late answer is ignored. It is cleared in didReturnResponse on
    // both success and failure.
    if (getRoutineRequest?.childID != profileManager.currentChildProfile!!.childId) {
      getRoutineRequest = PFLGetRoutineRequestV3()
      getRoutineRequest!!.childID = profileManager.currentChildProfile!!.childId
      // rawOffset is in milliseconds and leaves out daylight saving; for UTC+5:30 it is 19800000,
      // sent as 19800 seconds.
      val tzOffset = TimeZone.getDefault().rawOffset / 1000
      getRoutineRequest!!.tzOffset = tzOffset
      routineJson?.let { getRoutineRequest!!.routineJson = routineJson }
      dateOverride?.let { getRoutineRequest!!.dateOverride = YMDDateFormatter.format(dateOverride) }
      createDefaultAPIManager(context).fetch(getRoutineRequest!!, this)
      val intent = Intent("routineFetchBegan")
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
  }

  /**
   * Follows the same day check as fetchTodaysRoutine, but sends no "began" broadcast before
   * fetching.
   */
  fun fetchPastRoutines(force : Boolean) {
    val profileManager = createDefaultProfileManager(context)
    if (profileManager.currentChildProfile == null) {
      fetchPastRoutinesAfterChildProfile = true
    } else {
      fetchPastRoutinesAfterChildProfile = false
      val todaysDateStr = SimpleDateFormat("MM-dd-yyyy").format(Date())
      if (force || pastRoutinesLastFetchedDate == null) {
        fetchPastRoutinesInternal(profileManager)
      } else if (pastRoutinesLastFetchedDate != todaysDateStr) {
        fetchPastRoutinesInternal(profileManager)
      } else {
        val intent = Intent("pastRoutinesFetchSucceeded")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
      }
    }
  }

  fun fetchPastRoutinesInternal(profileManager: ProfileManager) {
    lastCurrentChild = profileManager.currentChildProfile
    // As with the routine request, a reply still pending for the same child suppresses a new one;
    // didReturnResponse clears it on success and failure.
    if (pastRoutinesRequest?.childId != profileManager.currentChildProfile!!.childId) {
      pastRoutinesRequest = PFLPastRoutinesRequestV2()
      pastRoutinesRequest!!.childId = profileManager.currentChildProfile!!.childId
      val tzOffset = TimeZone.getDefault().rawOffset / 1000
      pastRoutinesRequest!!.tzOffset = tzOffset
      createDefaultAPIManager(context).fetch(pastRoutinesRequest!!, this)
    }
  }

  /**
   * Returns the sent request so callers can match its tag against "activityFeedbackRequestTag" in
   * the result broadcast; returns null and sends nothing when childId is null or names no known
   * child. A null feedback is sent as 101.
   */
  fun submitActivityFeedback(activityId: String, childId: String?, comment: String?,
      feedback: Int?, dateOverride: Date?, requestTag: String = ""):
      PFLActivityFeedbackRequest? {
    if (childId != null) {
      val profileManager = createDefaultProfileManager(context)
      val child = profileManager.getChildById(childId)
      if (child != null) {
        val request = PFLActivityFeedbackRequest()
        request.activityId = activityId
        request.childId = child.childId
        request.feedback = feedback ?: 101
        request.comment = comment
        dateOverride?.let { request.dateOverride = ServerDateFormatter.format(dateOverride) }
        val tzOffset = TimeZone.getDefault().rawOffset / 1000
        request.tzOffset = tzOffset
        request.tag = requestTag
        createDefaultAPIManager(context).fetch(request, this)
        return request
      }
    }
    return null
  }

  /**
   * A cache hit is returned at once; a miss returns null and starts a fetch, and after
   * "activityFetchSucceeded" a repeat call finds the activity cached. If the child is unknown, the
   * id is queued instead.
   */
  fun getActivityById(activityId: String?, childId: String?): Activity? {
    if (activityId != null && childId != null) {
      val key = getCompositeKey(activityId, childId)
      val activity = activityCache[key]
      if (activity != null) {
        return activity
      } else {
        val profileManager = createDefaultProfileManager(context)
        val child = profileManager.getChildById(childId)
        if (child == null) {
          activityIdsToFetch.add(activityId)
        } else {
          val request = PFLGetActivityRequest()
          request.activityId = activityId
          request.childId = child.childId
          createDefaultAPIManager(context).fetch(request, this)
        }
      }
    }
    return null
  }

  fun submitActivityViewed(activityId: String?, childId: String?) {
    if (activityId != null && childId != null) {
      // Returns early when no feed is loaded; the section with type 2 is the one didReturnResponse
      // trims and caches as the routine.
      val routineFeedSection = if (feedSections == null) return else feedSections!!.firstOrNull {
        it.type == 2
      }
      if (routineFeedSection == null || routineFeedSection.cards == null ||
          routineFeedSection.routineID == null) return
      if (activityIdsViewed.contains(activityId)) {
        // This activity has already been viewed
        return
      }
      val profileManager = createDefaultProfileManager(context)
      val child = profileManager.getChildById(childId)
      // The report is sent only if the activity sits on a type 1 card of that section, the same
      // card kind whose activities are cached from the routine.
      val routineIncludesActivity = routineFeedSection.cards!!.any {
        it.type == 1 &&
            it.activity?.activityId == activityId
      }
      if (child != null && routineIncludesActivity) {
        val request = PFLRoutineActivityViewedRequest()
        request.childId = child.childId
        request.activityId = activityId
        request.routineId = routineFeedSection.routineID!!
        createDefaultAPIManager(context).fetch(request, this)
      }
    }
  }

  /**
   * Reads only the map filled by successful share-info replies, so it stays null until
   * fetchActivityShareInfo has succeeded for that id.
   */
  fun getCachedActivityShareInfo(activityId: String?): String? {
    if (activityId == null) return null
    return if (activityShareMessages.containsKey(activityId)) activityShareMessages[activityId]
    else null
  }

  // returns true when the request is sent, false when there is no current child
  fun fetchActivityShareInfo(activityId: String?): Boolean {
    if (activityId == null) return false
    val profileManager = createDefaultProfileManager(context)
    if (profileManager.currentChildProfile != null) {
      val shareInfoRequest = PFLGetActivityShareInfoRequest()
      shareInfoRequest.activityId = activityId
      shareInfoRequest.childId = profileManager.currentChildProfile!!.childId
      shareInfoRequest.tzOffset = TimeZone.getDefault().rawOffset / 1000
      createDefaultAPIManager(context).fetch(shareInfoRequest, this)
      return true
    }
    return false
  }

  /**
   * Drops cached activities and forces both fetches, passing along any routine JSON still held
   * from a deferred call.
   */
  private fun handleUserProfileUpdated() {
    activityCache.clear()
    fetchTodaysRoutine(true, null, fetchRoutineRoutineJSON)
    fetchPastRoutines(true)
  }

  private fun handleChildReady() {
    val profileManager = createDefaultProfileManager(context)
    val currentChild = profileManager.currentChildProfile
    // keep track of whether user has changed child or if we should even fetch the feed or not
    if (fetchRoutine || feedSections != null || (currentChild != null &&
        lastCurrentChild != null && currentChild.childId != lastCurrentChild!!.childId)) {
      // reset activity cache between child profile changes
      activityCache.clear()
      fetchTodaysRoutine(true, null, fetchRoutineRoutineJSON)
      if (currentChild != null) {
        fetchRoutine = false
        fetchRoutineRoutineJSON = null
      }
    }
    // Emptying the cache first makes every queued id miss in getActivityById and send a fresh
    // fetch for the current child; the queue is kept when there is still no child.
    if (activityIdsToFetch.size > 0) {
      if (currentChild != null) {
        activityCache.clear()
        for (nextActivityId in activityIdsToFetch) {
          getActivityById(nextActivityId, currentChild.childId)
        }
        activityIdsToFetch.clear()
      }
    }
    // Runs a past-routines fetch that was deferred for lack of a child, then clears the flag.
    if (fetchPastRoutinesAfterChildProfile) {
      fetchPastRoutines(true)
      fetchPastRoutinesAfterChildProfile = false
    }
  }

  /**
   * Routine and past-routine replies are matched to the exact stored request, so a reply for a
   * replaced request falls through; the other kinds are matched by request type.
   */
  override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
    if (forRequest == getRoutineRequest) {
      if (response.success) {
        // The cast relies on each response object having the type paired with its request.
        val routineFetchResponse = response.responseObj as PFLGetRoutineResponseV3
        feedSections = routineFetchResponse.feedSections
        if (feedSections?.isNotEmpty() == true) {
          val routineSection = feedSections!!.firstOrNull {
            it.type == 2
          }
          routineSection?.let {
            val routineCards = ArrayList<Card>()
            val imageURLs = ArrayList<String>()
            // For cards [type 1 A, type 3 X, type 4 B] A is cached and its image queued, while the
            // section's cards become [A, B] and X is dropped.
            it.cards?.forEach { card ->
              if (card.type == 1) {
                updateActivityWithClientInfo(card.activity!!)
                // Keyed by the child the request was sent for, not the child current when the
                // reply arrives.
                activityCache[getCompositeKey(card.activity!!.activityId,
                    getRoutineRequest!!.childID!!)] = card.activity!!
                card.activity!!.imageFile?.let { imageFile ->
                  if (!imageFile.isBlank()) {
                    imageURLs.add(card.activity!!.imageFile!!)
                  }
                }
              }
              if (card.type == 4 ||
                  card.type == 1 ||
                  card.type == 5) {
                routineCards.add(card)
              }
            }
            imageURLs.forEach {
              // downloadOnly loads each image into Glide's cache without a target view, so later
              // displays of these cards can use it.
              Glide.with(context).downloadOnly().load(it).submit()
            }
            it.cards = routineCards
          }
        }

        val intent = Intent("routineFetchSucceeded")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        todaysRoutineLastFetchedDate = SimpleDateFormat("MM-dd-yyyy").format(Date())
        // Past routines follow every routine success; the call is unforced, so it sends nothing if
        // they were already fetched today.
        fetchPastRoutines(false)

      } else {
        val intent = Intent("routineFetchFailed")
        intent.putExtra("clientError", response.error)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
      }
      getRoutineRequest = null
    } else if (forRequest is PFLGetActivityRequest) {
      if (response.success) {
        val activityFetchResponse = response.responseObj as PFLGetActivityResponse
        activityFetchResponse.activity?.let {
          updateActivityWithClientInfo(it)
          // Keyed by the child id stored on the request that produced this reply.
          activityCache[getCompositeKey(it.activityId,
              forRequest.childId!!)] = it
        }
        val intent = Intent("activityFetchSucceeded")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
      } else {
        val intent = Intent("activityFetchFailed")
        intent.putExtra("clientError", response.error)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
      }
    } else if (forRequest is PFLActivityFeedbackRequest) {
      if (response.success) {
        val activityFeedbackResponse = response.responseObj as PFLActivityFeedbackResponse
        // A successful call without completedInfo is reported as a failure carrying the server's
        // errorMessage instead of a clientError.
        if (activityFeedbackResponse.completedInfo != null) {
          val key = getCompositeKey(forRequest.activityId!!, forRequest.childId!!)
          val existingActivity = activityCache[key]
          if (existingActivity != null) {
            existingActivity.completedInfo = activityFeedbackResponse.completedInfo
          }
          // Counts each confirmed completion, including repeats for the same activity, whether or
          // not the activity was cached.
          appPrefs.numActivitiesComplete += 1
          val intent = Intent("activityFeedbackFetchSucceeded")
          intent.putExtra("activityFeedbackRequestTag", forRequest.tag)
          intent.putExtra("activityFeedbackActivityId", forRequest.activityId)
          LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        } else {
          val intent = Intent("activityFeedbackFetchFailed")
          intent.putExtra("activityFeedbackRequestTag", forRequest.tag)
          intent.putExtra("activityFeedbackActivityId", forRequest.activityId)
          intent.putExtra("activityFeedbackErrorMessage",
              activityFeedbackResponse.errorMessage)
          LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
      } else {
        val intent = Intent("activityFeedbackFetchFailed")
        intent.putExtra("activityFeedbackRequestTag", forRequest.tag)
        intent.putExtra("activityFeedbackActivityId", forRequest.activityId)
        intent.putExtra("clientError", response.error)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
      }
    } else if (forRequest == pastRoutinesRequest) {
      if (response.success) {
        pastRoutinesResponse = response.responseObj as PFLPastRoutinesResponseV2
        val intent = Intent("pastRoutinesFetchSucceeded")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        pastRoutinesLastFetchedDate = SimpleDateFormat("MM-dd-yyyy").format(Date())
      } else {
        val intent = Intent("pastRoutinesFetchFailed")
        intent.putExtra("clientError", response.error)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
      }
      // Cleared on both outcomes so the next fetchPastRoutinesInternal call for any child can send
      // again.
      pastRoutinesRequest = null
    } else if (forRequest is PFLRoutineActivityViewedRequest) {
      if (response.success) {
        // Recording the id only on success leaves a failed report free to be sent again later.
        if (forRequest.activityId != null) { activityIdsViewed.add(forRequest.activityId!!) }
      }
    } else if (forRequest is PFLGetActivityShareInfoRequest) {
      // Stays false when the call failed or the reply lacks the activity id or message; then one
      // failure broadcast goes out, carrying response.error even when the call itself succeeded.
      var success = false
      if (response.success) {
        val shareInfoResponse = response.responseObj as PFLGetActivityShareInfoResponse
        if (forRequest.activityId != null && shareInfoResponse.shareMessage != null) {
          activityShareMessages[forRequest.activityId!!] = shareInfoResponse.shareMessage!!
          val intent = Intent("shareInfoFetchSucceeded")
          intent.putExtra("activityShareMessage", shareInfoResponse.shareMessage)
          intent.putExtra("activityShareActivityId", forRequest.activityId)
          LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
          success = true
        }
      }
      if (!success) {
        val intent = Intent("shareInfoFetchFailed")
        intent.putExtra("clientError", response.error)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
      }
    }
  }

  fun updateActivityWithClientInfo(activity: Activity) {}

  /**
   * Construction goes through this companion, which hands SingletonHolder the private constructor
   * taking a Context.
   */
  companion object : SingletonHolder<ActivityDataSource, Context>(::ActivityDataSource)

}
