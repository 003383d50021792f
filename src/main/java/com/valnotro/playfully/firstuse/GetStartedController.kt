/*
 * Drives the first-use onboarding flow as a chain of screen launches: each screen calls back into
 * this controller when it finishes, and the controller starts the next activity with a page-number
 * extra. The path runs from launch to either the accept-invite screen (for a pending caregiver
 * invite deep link that was not declined) or the intro, then add child part 1, part 2, sample
 * milestones and create account. Data the screens share, such as the temporary child profile,
 * sample milestones, deep link params and invite info, is kept in this instance's fields rather
 * than in the intents, and cleanUp clears it. When an InviteListener is set, it takes over accept
 * and decline handling.
 */
package com.valnotro.playfully.firstuse

import android.app.Activity
import android.content.Intent

import com.valnotro.playfully.R
import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedAddChildPart1Activity
import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedAddChildPart2Activity
import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedIntroScreenActivity
import com.valnotro.playfully.registration.FirstUseCreateAccountActivity
import com.valnotro.utilities.FirstUseInviteInfo
import com.valnotro.utilities.SingletonHolder
import com.valnotro.utilities.getBranchDeepLinkPath
import com.valnotro.utilities.getNewUserCaregiverInviteDeepLinkParams
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.Milestone

import org.json.JSONObject

class GetStartedController private constructor(private val getStartedParams: GetStartedParams) {

    private val appContext = getStartedParams.context.applicationContext
    /**
     * Once true, userLaunchedGetStartedFlow skips the invite check and goes straight to the intro.
     */
    var inviteDeclined = false
    /**
     * Deep link parameters assigned from outside; read only by userLaunchedGetStartedFlow to
     * detect a caregiver invite.
     */
    var branchParams: JSONObject? = null
    var inviteInfo: FirstUseInviteInfo? = null
    var acceptedInviteId: String? = null
    /**
     * Child being entered across the add-child screens, kept here because the intents carry only a
     * page number; milestonesScreenComplete reads its first name.
     */
    var childProfileTmp: ChildProfile? = null
        private set
    var sampleMilestones: HashMap<String, ArrayList<Milestone>>? = null
        private set
    var inviteListener : InviteListener? = null


    /**
     * Entry point of the flow; falls back to the intro when there is no deep link, the path
     * differs, invite parsing yields null, or the invite was declined.
     */
    fun userLaunchedGetStartedFlow(activity: Activity) {
        // A pending caregiver invite deep link takes the user to the accept-invite screen first
        if (!inviteDeclined && branchParams != null) {
            if (getBranchDeepLinkPath(branchParams!!) == "/content/open/new_user_caregiver_invite") {
                inviteInfo = getNewUserCaregiverInviteDeepLinkParams(branchParams!!)
                if (inviteInfo != null) {
                    goToAcceptInviteActivity(activity)
                    return
                }
            }
        }
        goToIntroActivity(activity)
    }

    fun introScreensComplete(activity: Activity){
        goToAddChildActivity(activity)
    }

    private fun goToIntroActivity(activity: Activity) {
        val intent = Intent(activity, FirstUseSimplifiedIntroScreenActivity::class.java)
        activity.startActivity(intent)
    }

    /**
     * Tells the accept screen where it was opened from: page 4 with "FirstUseCreate" from the
     * create-account screen, otherwise page 0 with "FirstUseMain".
     */
    fun goToAcceptInviteActivity(activity: Activity) {
        val fromActivity: String
        val pageNum: Int
        if (activity is FirstUseCreateAccountActivity) {
            fromActivity = "FirstUseCreate"
            pageNum = 4
        } else {
            fromActivity = "FirstUseMain"
            pageNum = 0
        }
        val intent = Intent(activity, FirstUseAcceptInviteActivity::class.java).apply {
            putExtra(EXTRA_PAGE_NUM, pageNum)
            putExtra("com.valnotro.playfully.FROM_ACTIVITY", fromActivity)
        }
        activity.startActivity(intent)
    }

    fun goToAddChildActivity(activity: Activity) {
        val intent = Intent(activity, FirstUseSimplifiedAddChildPart1Activity::class.java).apply {
            putExtra(EXTRA_PAGE_NUM, 1)
        }
        activity.startActivity(intent)
    }



    /**
     * Stores the profile before starting part 2 so that screen can read it from this controller.
     */
    fun goToAddChildPart2Activity(activity: Activity, childProfileTmp: ChildProfile) {
        this.childProfileTmp = childProfileTmp
        val intent = Intent(activity, FirstUseSimplifiedAddChildPart2Activity::class.java).apply {
            putExtra(EXTRA_PAGE_NUM, 2)
        }
        activity.startActivity(intent)
    }

    /**
     * The flag is set before either branch, so a later launch of the flow will not reopen the
     * invite; a listener replaces the default jump to the intro.
     */
    fun inviteDeclined(activity: Activity) {
        inviteDeclined = true
        if (inviteListener != null){
            inviteListener!!.onInviteDeclined()
        } else {
            goToIntroActivity(activity)
        }
    }

    /**
     * With a listener set, only the listener runs and acceptedInviteId stays unset; otherwise the
     * invite id is kept and create account opens with a message naming the invited child.
     */
    fun inviteAccepted(activity: Activity) {
        if (inviteListener != null){
            inviteListener!!.onInviteAccepted()
        } else {
            acceptedInviteId = inviteInfo?.inviteId
            val intent = Intent(activity, FirstUseCreateAccountActivity::class.java).apply {
                putExtra(EXTRA_PAGE_NUM, 4)
                putExtra(
                    "createAccountMessage",
                    activity.getString(R.string.create_account_after_invite_message, inviteInfo?.childName)
                )
            }
            activity.startActivity(intent)
        }
    }

    fun updateChildProfileTmp(childProfileTmp: ChildProfile?) {
        this.childProfileTmp = childProfileTmp
    }

    /**
     * Both values are stored before the milestones screen starts, so that screen can read them
     * from this instance.
     */
    fun addChildComplete(activity: Activity, childProfileTmp: ChildProfile, sampleMilestones: HashMap<String, ArrayList<Milestone>>){
        this.childProfileTmp = childProfileTmp
        this.sampleMilestones = sampleMilestones
        val intent = Intent(activity, FirstUseSampleMilestonesActivity::class.java).apply {
            putExtra(EXTRA_PAGE_NUM, 3)
        }
        activity.startActivity(intent)
    }

    fun milestonesScreenComplete(activity: Activity) {
        // Falls back to "Your child" when there is no profile or no first name.
        val name = childProfileTmp?.firstName ?: "Your child"
        val intent = Intent(activity, FirstUseCreateAccountActivity::class.java).apply {
            putExtra(EXTRA_PAGE_NUM, 4)
            putExtra("createAccountMessage",
                activity.getString(R.string.create_account_first_use_message, name))
        }
        activity.startActivity(intent)
    }

    /**
     * Drops the flow state and the listener; inviteDeclined is left unchanged.
     */
    fun cleanUp() {
        childProfileTmp = null
        sampleMilestones = null
        branchParams = null
        inviteInfo = null
        acceptedInviteId = null
        inviteListener = null
    }

    /**
     * Instances come through this companion, a SingletonHolder built from the private constructor.
     */
    companion object : SingletonHolder<GetStartedController, GetStartedParams>(::GetStartedController)
}
