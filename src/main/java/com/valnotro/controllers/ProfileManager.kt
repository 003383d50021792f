package com.valnotro.controllers

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.auth.FirebaseAuth
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLUserProfileRequest
import com.valnotro.fetchers.PFLUserProfileResponse
import com.valnotro.playfully.appPrefs
import com.valnotro.utilities.SingletonHolder
import com.valnotro.utilities.createDefaultBillingManager
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.UserProfile

import java.util.TimeZone

/**
 * Singleton holding the logged-in user, their children and the selected child; state is saved to
 * appPrefs and changes are announced with local broadcasts.
 */
class ProfileManager private constructor(
    private val profileMgrParams: ProfileManagerParams) : PFLAPIManagerCallback {

    /******** CLASS VARIABLES ********/
    var userProfile: UserProfile? = null                                        // The logged in user
        private set
    @get:JvmName("currentChildProfile")
    var currentChildProfile: ChildProfile? = null                               // The currently selected child
        private set
    var childProfiles: ArrayList<ChildProfile>? = null                          // The child profiles linked to the logged in user
        private set
    private var primaryChildProfiles: ArrayList<ChildProfile>? = null           // The list of child profiles that are 'primary' accounts for the logged in user ('isPrimary'
                                                                                //    is TRUE for the profile)
    private var appContext: Context? = null
    private var userProfileRequest: PFLUserProfileRequest? = null

    var displayedPendingInviteBadge = false

    /******** SINGLETON ********/
    companion object : SingletonHolder<ProfileManager, ProfileManagerParams>(::ProfileManager)



    /******** CONSTRUCTOR ********/
    init {

        /**
         * The application context is kept so this long-lived singleton does not hold an Activity.
         */
        appContext = profileMgrParams.context.applicationContext

        /**
         * Restores saved state at construction; a saved current child triggers "child_ready" at
         * once.
         */
        initializeFromAppPrefs()

    }


    /******** INITIALIZATION (RESTORE STATE) ********/
    private fun initializeFromAppPrefs() {

        userProfile = appPrefs.getUserProfile()
        currentChildProfile = appPrefs.getCurrentChildProfile()
        childProfiles = appPrefs.getChildProfileList()
        childProfiles?.also {
            if (it.size > 1) it.sortBy { children -> children.birthdate }
        }

        // on app launch with a current child, send "child ready" broadcast..
        if (currentChildProfile != null) {
            val localIntent = Intent("child_ready")
            appContext?.apply {
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent)
            }
        }

    }


    /******** FETCH CHILD PROFILES ********/
    fun getCurrentChildProfile() = currentChildProfile

    fun getChildById(childId: String) : ChildProfile? {
        return childProfiles?.firstOrNull{ it.childId == childId }
    }

    fun getPrimaryChildren() : ArrayList<ChildProfile>? {
        // Rebuilt from childProfiles on each call once the list exists.
        if (childProfiles != null) {
            primaryChildProfiles = ArrayList()
            childProfiles?.forEach {
                if (it.isPrimary) primaryChildProfiles!!.add(it)
            }
        }
        return primaryChildProfiles
    }


    /******** UPDATE USER PROFILE & CHILD LIST FROM THE SERVER ********/
    fun refreshUserProfile() {

        // Each call sends a new profile request; one still in flight was sent before this call, so
        // its late answer is ignored (didReturnResponse takes only the newest).
        userProfileRequest = PFLUserProfileRequest().apply {
            // rawOffset is in milliseconds and excludes daylight saving, e.g. UTC-5 gives
            // -18000000 ms, sent as -18000.
            tzOffset = (TimeZone.getDefault().rawOffset / 1000) // request sends data in seconds
        }

        profileMgrParams.apiManager.fetch(userProfileRequest!!, this)

    }


    /******** UPDATE PROFILE FROM LOGIN RESPONSE - AND POST "child_ready" NOTIFICATION***/
    fun setProfileOnLoginWithChild(userProfile: UserProfile, childProfile: ChildProfile) {

        // check if it's a different owner account...
        this.userProfile?.apply {
            // Switching to another account by email drops the old account's children before the
            // new child is added.
            if (this.email != userProfile.email) {
                childProfiles?.clear() // reset...
            }
        }

        this.userProfile = userProfile

        // check if the child is already in the list...
        var foundChild = false
        childProfiles?.also{ profiles ->
            for (profile in profiles) {
                // Matched by childId; an existing entry is kept as is, while currentChildProfile
                // below takes the passed-in instance.
                if (profile.childId == childProfile.childId) {
                    foundChild = true
                    break
                }
            }
        }

        if (!foundChild) {
            if (childProfiles == null) childProfiles = ArrayList()
            childProfiles?.apply {
                add(childProfile)
                if(this.size > 1) this.sortBy { it.birthdate }
            }
        }

        // set the selected child as current +  save...
        currentChildProfile = childProfile
        // Saved before "child_ready" so receivers reading appPrefs see the new child.
        saveToAppPrefs()

        val localIntent = Intent("child_ready")
        appContext?.apply {
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent)
        }

    }


    /******** UPDATE PROFILE FROM LOGIN / REFRESH RESPONSE ********/
    fun updateProfileWithChildren(userProfile: UserProfile, children: ArrayList<ChildProfile>) {

        var notifyChildReady = false

        this.userProfile = userProfile

        // Copied so sorting does not reorder the caller's list.
        childProfiles = ArrayList(children)
        childProfiles!!.apply {
            if(this.size > 1) this.sortBy { it.birthdate }
        }

        // preselect the current child profile - or select the first available profile...
        var foundCurrent = false
        currentChildProfile?.also { current ->
            childProfiles?.also { profiles ->
                for (profile in profiles) {
                    if (profile.childId == current.childId) {
                        // Swaps in the instance from the new list so updated fields are kept; no
                        // "child_ready" is sent when the current child is still present.
                        currentChildProfile = profile
                        foundCurrent = true
                        break
                    }
                }
            }
        }

        if (!foundCurrent) {
            notifyChildReady = true
            // This indexes the list as passed in, not the sorted copy, so the fallback is the
            // first child in the caller's order.
            currentChildProfile = if (children.size > 0) children[0] else null
        }

        if (notifyChildReady == true) {
            val localIntent = Intent("child_ready")
            appContext?.apply {
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent)
            }
        }

        // save to app prefs...
        saveToAppPrefs()

    }


    /******** UPDATE A CHILD PROFILE ********/
    fun updateChildProfile(newProfile: ChildProfile?) {

        if (newProfile == null) return

        var isExistingChildProfile = false
        childProfiles?.also{ profiles ->

            val foundProfile = profiles.firstOrNull{ it.childId == newProfile.childId }
            if (foundProfile != null) {
                isExistingChildProfile = true
                // Replaces the entry by childId and re-sorts by birthdate; a profile not already
                // in the list is not added.
                profiles.remove(foundProfile)
                profiles.add(newProfile)
                profiles.apply {
                    if(this.size > 1) this.sortBy { it.birthdate }
                }
            }

        }

        // check if we're updating the current child profile...
        if (currentChildProfile?.childId == newProfile.childId) {

            // Updated whenever the ids match, even if the child is not in childProfiles.
            currentChildProfile = newProfile

            // notify that the current child profile has been updated...
            val localIntent = Intent("current_child_profile_updated")
            appContext?.apply {
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent)
            }


        }
        else if (isExistingChildProfile) {
            // send local noti to notify that a child profile (that is not the one currently selected) has been updated...
            val intent = Intent("child_profile_updated")
            appContext?.apply {
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            }

        }

        // save to app prefs...
        saveToAppPrefs()

    }

    fun updateUserProfile(newProfile: UserProfile?) {

        if (newProfile == null) return
        // A refresh still in flight may have been answered before this newer profile: ask again, so
        // that its late answer does not undo this one.
        if (userProfileRequest != null) refreshUserProfile()

        // notify when there is no previous profile or anything relevant changed
        var notify = userProfile == null
        userProfile?.apply {

            if (this.firstName != newProfile.firstName) notify = true
            if (this.lastName != newProfile.lastName) notify = true
            if (this.accountStatus != newProfile.accountStatus) notify = true
            if (this.currentProductId != newProfile.currentProductId) notify = true
            if (this.accountExpirationDate != newProfile.accountExpirationDate) notify = true
            if (this.accountExpired != newProfile.accountExpired) notify = true

            // compare invitesSent...
            val prevSentInvites = this.invitesSent
            val newSentInvites = newProfile.invitesSent
            // A list going from null to non-null, or back, counts as a change even if the list is
            // empty.
            if (prevSentInvites != null && newSentInvites == null) {
                notify = true
            }
            else if (prevSentInvites == null && newSentInvites != null) {
                notify = true
            }
            if (prevSentInvites != null && newSentInvites != null) {

                val prevIds = ArrayList<String>()
                val newIds = ArrayList<String>()
                prevSentInvites.forEach { prevIds.add(it.inviteId) }
                newSentInvites.forEach { newIds.add(it.inviteId) }
                // Order is ignored, e.g. [a,b] vs [b,a] does not notify; [a,b] vs [a,c] does.
                if (prevIds.size != newIds.size || !newIds.all{ prevIds.contains(it) } ) {
                    notify = true
                }

            }

            // compare invitesReceived...
            val prevRecInvites = this.invitesReceived
            val newRecInvites = newProfile.invitesReceived
            if (prevRecInvites != null && newRecInvites == null) {
                notify = true
            }
            else if (prevRecInvites == null && newRecInvites != null) {
                notify = true
            }
            if (prevRecInvites != null && newRecInvites != null) {

                val prevIds = ArrayList<String>()
                val newIds = ArrayList<String>()
                prevRecInvites.forEach { prevIds.add(it.inviteId) }
                newRecInvites.forEach { newIds.add(it.inviteId) }
                if (prevIds.size != newIds.size || !newIds.all{ prevIds.contains(it) } ) {
                    notify = true
                }

            }

            // compared linkedCaregivers...
            val prevLinkedCaregiver = this.linkedCaregivers
            val newLinkedCaregiver = newProfile.linkedCaregivers
            if (prevLinkedCaregiver != null && newLinkedCaregiver == null) {
                notify = true
            }
            else if (prevLinkedCaregiver == null && newLinkedCaregiver != null) {
                notify = true
            }
            if (prevLinkedCaregiver != null && newLinkedCaregiver != null) {

                val prevIds = ArrayList<String>()
                val newIds = ArrayList<String>()
                prevLinkedCaregiver.forEach { prevIds.add(it.caregiverID) }
                newLinkedCaregiver.forEach { newIds.add(it.caregiverID) }
                if (prevIds.size != newIds.size || !newIds.all{ prevIds.contains(it) } ) {
                    notify = true
                }

            }

        }

        // Stored and saved before the broadcast so receivers read the new profile.
        userProfile = newProfile

        // save to app prefs...
        saveToAppPrefs()

        if (notify) {

            val intent = Intent("user_profile_updated")

            appContext?.apply {
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            }

        }

    }

    /******** MAKE CHILD PROFILE CURRENT ********/
    fun switchCurrentChild(newChild: ChildProfile?) {

        if (newChild == null) return
        if (childProfiles == null) return

        var foundChild = false
        // return@forEach only ends the current iteration, so the scan always covers the whole
        // list.
        childProfiles!!.forEach {
            if (it.childId == newChild.childId) {
                foundChild = true
                return@forEach
            }
        }
        if (foundChild) {
            // The passed-in object becomes current, not the matching list entry.
            currentChildProfile = newChild

            // signal everyone that the current child is ready...
            val localIntent = Intent("child_ready")
            appContext?.apply {
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent)
            }

            // save to app prefs...
            saveToAppPrefs()


        }

    }


    /******** HELPER - RETURN CHILD THUMB/PHOTO URL ********/
    fun getChildPhotoURL(childProfile: ChildProfile?) : String? {

        if (childProfile == null && currentChildProfile == null) return null
        // Falls back to the current child when none is given; thumbnailURL is preferred unless
        // null or empty.
        val child = childProfile ?: currentChildProfile

        return if (!child!!.thumbnailURL.isNullOrEmpty()) child.thumbnailURL else child.photoURL

    }


    fun isTrialOrPremiumPurchaseExpired(): Boolean {

        // With no user profile the account is treated as expired.
        val isTrialOrPremiumAccountExpired : Boolean = userProfile == null || userProfile!!.accountExpired

        return isTrialOrPremiumAccountExpired

    }


    /******** SAVE USER & CHILD PROFILES TO APP PREFS ********/
    private fun saveToAppPrefs() {

        appPrefs.setUserProfile(userProfile)
        appPrefs.setChildProfileList(childProfiles)
        appPrefs.setCurrentChildProfile(currentChildProfile)

    }


    private fun refreshInAppPurchases() {

        // query purchases (determine products already purchased)
        appContext?.apply {
            // Run only after a successful profile refresh.
            createDefaultBillingManager(this).queryPurchases()
        }

    }

    /******** PROFILE REQUEST CALLBACK ********/
    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {


        // Only the response to the request this manager started is handled; responses for any
        // other request passed to this callback are ignored.
        if (forRequest == userProfileRequest) {
            // An answer that arrives after the user signed out (log out, account deleted) is for
            // a user no longer here: it counts as failed, so it cannot save that profile again.
            if (response.success && FirebaseAuth.getInstance().currentUser != null) {

                // USER PROFILE RESPONSE
                val profileResponse = response.responseObj as PFLUserProfileResponse
                val userProfile = profileResponse.userProfile
                val childProfiles = profileResponse.children
                // The local profile is replaced only when both user and children are present, but
                // "profile_refresh" is still broadcast.
                if (userProfile != null && childProfiles != null) {
                    updateProfileWithChildren(userProfile, childProfiles)
                }

                // user profile fetched successfully (and available)
                val intent = Intent("profile_refresh")
                appContext?.apply {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }


                // refresh in app purchases...
                refreshInAppPurchases()


            }
            else {
                val intent = Intent("profile_refresh_failed")
                appContext?.apply {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
            }
            // Cleared after success or failure: no profile request is in flight any more.
            userProfileRequest = null
        }
    }

}
