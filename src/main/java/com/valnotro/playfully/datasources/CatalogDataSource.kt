package com.valnotro.playfully.datasources

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * This is the Playfully catalog data source. It fetches Playfully content from our servers and
 * can be accessed from any view controller that has a context.
 */

class CatalogDataSource private constructor(val context: Context) : com.valnotro.fetchers.PFLAPIManagerCallback {

    // This device's catalog categories
    var catalogCategories: ArrayList<com.valnotro.viewmodels.CatalogCategory>? = null
        private set

    // This device's default category
    var defaultCategory: com.valnotro.viewmodels.CatalogCategory? = null
        private set

    // This catalog's empty message
    var emptyMessage: String? = null
        private set

    // This device's "About our catalog" URL
    var catalogAboutUrl: String? = null
        private set

    // This device's stages
    var stages: ArrayList<com.valnotro.viewmodels.Stage>? = null
        private set

    // This is the stage subtitle
    var stagesSubtitle: String? = null
        private set

    // This is the date we last successfully fetched the catalog
    private var catalogLastFetchedDate: String? = null

    // This is the cache of activities for a given stage and child id
    private val stageActivitiesCache = HashMap<String, ArrayList<com.valnotro.viewmodels.StageActivitySection>>()

    // This is the saved recycler view state
    var recyclerViewState: Parcelable? = null

    // This flag tells us if we still need to fetch the catalog
    private var fetchCatalog = false

    // This is the category to fetch once a child is ready
    private var fetchCatalogCategory: com.valnotro.viewmodels.CatalogCategory? = null

    // This is the last current child we saw
    private var lastCurrentChild: com.valnotro.viewmodels.ChildProfile? = null

    /**
     * Listens for the child ready and user profile updated
     */
    private val playfullyBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context?, intent: Intent?) {
            // A new ready child and a change of current child take the same path. It refetches
            // only when something is pending, a catalog is loaded, or the child changed.
            when (intent?.action) {
                "child_ready" -> handleChildReady()
                "current_child_profile_updated" -> handleChildReady()
                "user_profile_updated" -> handleUserProfileUpdated()
            }
        }
    }

    /**
     * Gets a stage from the catalog data source
     *
     * @param stageId This is the stage identifier we're looking for
     *
     * @return The stage with that identifier or null
     */
    fun getCachedStage(stageId: String): com.valnotro.viewmodels.Stage? {
        // This is null until a catalog has loaded. If ids repeat, the first match wins.
        var stage = stages?.find { it.stageId == stageId }

        return stage
    }

    /**
     * Gets a cached list of stage activities
     *
     * @param stageId This is the stage identifier we're looking for
     * @param childId This is the child identifier we're looking for
     *
     * @return The activities associated with this stage and child or null
     */
    fun getCachedActivitiesForStage(stageId: String, childId: String): ArrayList<com.valnotro.viewmodels.StageActivitySection>? {
        val compositeKey = getCompositeKey(stageId, childId)

        // This is null both when the pair was never fetched and when a catalog reload or profile
        // update cleared the cache.
        return if (stageActivitiesCache.containsKey(compositeKey)) {
            stageActivitiesCache[compositeKey]
        } else {
            null
        }
    }

    /**
     * This method performs network fetch to get the latest catalog from the server. However,
     * if it is called twice within one day, it broadcasts network responses immediately

     * @param force Use this to force a fetch
     */
    fun fetchCatalog(force: Boolean, catalogCategory: com.valnotro.viewmodels.CatalogCategory?) {
        val profileManager = com.valnotro.controllers.createDefaultProfileManager(context)

        // With no current child the request is parked. handleChildReady replays it with the same
        // category once a child exists.
        if (profileManager.getCurrentChildProfile() == null) {
            fetchCatalog = true
            fetchCatalogCategory = catalogCategory
        } else {
            fetchCatalog = false
            fetchCatalogCategory = null

            // The date is formatted in the device's local time zone, so "same day" follows the
            // local calendar.
            val currentDate = SimpleDateFormat("MM-dd-yyyy").format(Date())

            // A forced call or a first call always goes to the network. Otherwise only a change of
            // local date triggers a fetch.
            if (!force && catalogLastFetchedDate != null) {
                if (catalogLastFetchedDate != currentDate) {
                    fetchCatalogInternal(profileManager = profileManager, catalogCategory = catalogCategory)
                } else {
                    // On a same-day repeat without force, listeners get a success broadcast for
                    // the data already held. No request is made and no began broadcast is sent.
                    val successIntent = Intent(CATALOG_DATA_SOURCE_FETCH_SUCCEEDED)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(successIntent)
                }
            } else {
                fetchCatalogInternal(profileManager = profileManager, catalogCategory = catalogCategory)
            }
        }
    }

    /**
     * This method performs an internal fetch (no coalescing like the public method does)

     * @param catalogCategory A catalog category to fetch
     */
    private fun fetchCatalogInternal(profileManager: com.valnotro.controllers.ProfileManager, catalogCategory: com.valnotro.viewmodels.CatalogCategory?) {
        // Remember the child we're fetching for
        lastCurrentChild = profileManager.getCurrentChildProfile()

        // Create the API manager
        val apiManager = com.valnotro.fetchers.createDefaultAPIManager(context)

        // Create and configure the request
        val request = com.valnotro.fetchers.PFLActivityCatalogRequest()

        // Callers only reach here after checking that a current child exists.
        request.childId = profileManager.getCurrentChildProfile()!!.childId

        // This is the raw offset in seconds, without daylight saving. For example, UTC-5 gives
        // -18000.
        val offset = TimeZone.getDefault().getRawOffset() / 1000

        request.tzOffset = offset

        if (catalogCategory != null) {
            request.catalogCategory = catalogCategory
        }

        // The tag is the request class's simple name, so every catalog request carries the same
        // tag.
        request.tag = request.javaClass.getSimpleName()

        // Perform the fetch
        apiManager.fetch(request, this)

        // Broadcast the fetch began intent
        val beganIntent = Intent(CATALOG_DATA_SOURCE_FETCH_BEGAN)

        LocalBroadcastManager.getInstance(context).sendBroadcast(beganIntent)
    }

    /**
     * This method performs a fetch for a stage's activities

     * @param stageId      This is the stage identifier
     * @param childId      This is the child identifier
     * @param categoryTitle This is the category we're fetching
     * @param activityIds  These are the activity identifiers
     */
    fun fetchStageActivities(stageId: String, childId: String?, categoryTitle: String?, activityIds: ArrayList<String>?) {
        // Break if no child id
        if (childId == null) {
            // This returns without any broadcast, so listeners waiting for began or failed hear
            // nothing.
            return
        }

        // Create the API manager
        val apiManager = com.valnotro.fetchers.createDefaultAPIManager(context)

        // Create and configure the request
        val request = com.valnotro.fetchers.PFLStageActivitiesRequest()

        request.childId = childId

        val offset = TimeZone.getDefault().getRawOffset() / 1000

        request.tzOffset = offset

        request.stageId = stageId
        request.categoryTitle = categoryTitle
        // This may be null and is passed through as given.
        request.activityIds = activityIds

        request.tag = request.javaClass.getSimpleName()

        // Perform the fetch
        apiManager.fetch(request, this)

        // Broadcast the fetch began intent
        val beganIntent = Intent(CATALOG_DATA_SOURCE_STAGE_ACTIVITIES_FETCH_BEGAN)

        LocalBroadcastManager.getInstance(context).sendBroadcast(beganIntent)
    }

    /**
     * Returns a composite key that includes both stage and child identifiers
     *
     * @param stageId This is the stage id
     * @param childId This is the child id
     *
     * @return The composite key
     */
    private fun getCompositeKey(stageId: String, childId: String): String {
        // For example, stage "s1" and child "c7" give the key "s1*c7".
        return "$stageId*$childId"
    }

    /**
     * This is invoked when user profile is updated
     */
    private fun handleUserProfileUpdated() {
        // Cached sections belong to the previous profile, so they are dropped before the forced
        // refetch.
        stageActivitiesCache.clear()

        // defaultCategory is null if no catalog has loaded yet. In that case the request carries
        // no category.
        fetchCatalog(true, defaultCategory)
    }

    /**
     * This is invoked when a child becomes ready or the current child profile changes
     */
    private fun handleChildReady() {
        // Get the current child
        val currentChildId =
            com.valnotro.controllers.createDefaultProfileManager(context).getCurrentChildProfile()

        // With nothing pending or loaded, break unless the child changed
        if (!fetchCatalog && stages == null && defaultCategory == null) {
            // Nothing is pending or loaded, so fetch only when both children are known and their
            // ids differ.
            if (currentChildId == null || lastCurrentChild == null) {
                return
            } else if (currentChildId.childId == lastCurrentChild!!.childId) {
                return
            }
        }

        // Fetch the pending category, or refetch the default one
        if (fetchCatalog) {
           fetchCatalog(true, fetchCatalogCategory)
        } else {
            // A loaded catalog, or the catalog for a changed child, is refetched for the current
            // child with its default category.
            fetchCatalog(true, defaultCategory)
        }

        if (currentChildId != null) {
            fetchCatalog = false
            fetchCatalogCategory = null
        }
    }

    /**
     * This is invoked when a fetch is returned to us by the API manager

     * @param response   The response provided by the API manager
     * *
     * @param forRequest The API request that's being sent back to use
     */
    override fun didReturnResponse(response: com.valnotro.fetchers.PFLAPIManagerResponse, forRequest: com.valnotro.fetchers.PFLAPIRequest) {
        var succeeded: Boolean
        var error: com.valnotro.fetchers.PFLRequestError? = null
        var broadcastIntent: Intent? = null

        if (forRequest is com.valnotro.fetchers.PFLActivityCatalogRequest) {
            succeeded = response.success

            if (succeeded) {
                // The response object is checked below, because the success flag alone does not
                // mark the fetch as good.
                val apiResponse = response.responseObj as? com.valnotro.fetchers.PFLActivityCatalogResponse

                if (apiResponse == null) {
                    succeeded = false
                } else {
                    // A new catalog replaces every field at once and clears the stage cache, since
                    // those sections came from the previous catalog.
                    stages = apiResponse.stages
                    catalogCategories = apiResponse.categories
                    defaultCategory = apiResponse.defaultCategory
                    catalogAboutUrl = apiResponse.aboutCatalogUrl
                    emptyMessage = apiResponse.emptyMessage
                    stagesSubtitle = apiResponse.pageSubtitle
                    stageActivitiesCache.clear()

                    val currentDate = SimpleDateFormat("MM-dd-yyyy").format(Date())

                    // The date is recorded only here, on a parsed success, so a failed fetch never
                    // suppresses the next same-day call.
                    catalogLastFetchedDate = currentDate
                }
            }

            if (!succeeded) {
                // When the flag reported success but no response object came, this error may be
                // null.
                error = response.error
                broadcastIntent = Intent(CATALOG_DATA_SOURCE_FETCH_FAILED)
                broadcastIntent.putExtra(com.valnotro.playfully.datasources.CLIENT_ERROR_EXTRA, error)
            } else {
                broadcastIntent = Intent(CATALOG_DATA_SOURCE_FETCH_SUCCEEDED)
            }

            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent)
        } else if (forRequest is com.valnotro.fetchers.PFLStageActivitiesRequest) {
            succeeded = response.success

            if (succeeded) {
                val apiResponse = response.responseObj as? com.valnotro.fetchers.PFLStageActivitiesResponse

                if (apiResponse == null) {
                    succeeded = false
                } else {
                    // Without sections nothing is cached, yet success is still broadcast.
                    // getCachedActivitiesForStage then keeps returning null for this pair.
                    if (apiResponse.sections != null) {
                        // The key uses the ids sent in the request, matching what
                        // getCachedActivitiesForStage looks up.
                        stageActivitiesCache[getCompositeKey(forRequest.stageId!!, forRequest.childId!!)] = apiResponse.sections!!
                    }
                }
            }

            if (!succeeded) {
                error = response.error
                broadcastIntent = Intent(CATALOG_DATA_SOURCE_STAGE_ACTIVITIES_FETCH_FAILED)
                broadcastIntent.putExtra(com.valnotro.playfully.datasources.CLIENT_ERROR_EXTRA, error)
            } else {
                broadcastIntent = Intent(CATALOG_DATA_SOURCE_STAGE_ACTIVITIES_FETCH_SUCCEEDED)
            }

            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent)
        }
    }

    /**
     * Instances come from getInstance. getOrCreateCatalogDataSource passes the application
     * context.
     */
    companion object : com.valnotro.utilities.SingletonHolder<CatalogDataSource, Context>(::CatalogDataSource)

    /**
     * One receiver is registered here for three actions and is not unregistered in this class, so
     * it lives as long as the instance.
     */
    init {
        // Register to receive child ready
        LocalBroadcastManager
                .getInstance(context)
                .registerReceiver(playfullyBroadcastReceiver, IntentFilter("child_ready"))

        // Register to receive profile changed
        LocalBroadcastManager
                .getInstance(context)
                .registerReceiver(playfullyBroadcastReceiver, IntentFilter("current_child_profile_updated"))

        // Register to receive user profile changed
        LocalBroadcastManager
                .getInstance(context)
                .registerReceiver(playfullyBroadcastReceiver, IntentFilter("user_profile_updated"))
    }
}
