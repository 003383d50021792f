/*
 * Routes deep links to in-app screens, whether they arrive as Branch JSON parameters or as a plain
 * URI. Both entry points wrap their input in a DeepLinkParamWrapper and pass a path to
 * handleDeepLink. That function checks the path by prefix against the UniversalLinkPath constants,
 * one after another, and the first match decides which activities start. Nothing is launched until
 * appPrefs.firstUseComplete is true. The other helpers read the link path, the caregiver invite
 * fields and the campaign markers from the Branch parameter object.
 */
package com.valnotro.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.valnotro.playfully.MainActivity
import com.valnotro.playfully.R
import com.valnotro.playfully.appPrefs
import com.valnotro.playfully.activitiesfeed.TipOfWeekActivity
import com.valnotro.playfully.classdetails.ClassDetailsActivity
import com.valnotro.playfully.paywall.PayWallActivity
import com.valnotro.playfully.settings.InviteFriendsActivity
import com.valnotro.playfully.settings.caregivers.InviteCaregiversActivity
import com.valnotro.playfully.webview.WebViewActivity
import org.json.JSONObject

//////////////////////////////////////////////////////////////////////////////////////////////////////
// Branch Universal Link Deep Link Paths
//

const val UniversalLinkPathVideoClass = "/content/open/video_class"
/**
 * Shares its start with UniversalLinkPathVideoClass, so handleDeepLink has to test this one before
 * the singular path.
 */
const val UniversalLinkPathVideoClasses = "/content/open/video_classes"
const val UniversalLinkPathTipDetails = "/content/open/tip_details"
const val UniversalLinkPathTipOfWeek = "/content/open/tip_of_week"
const val UniversalLinkPathCatalog = "/content/open/catalog"
const val UniversalLinkPathInviteFriends = "/content/open/invite_friends"
const val UniversalLinkPathWebView = "/content/open/webview"
const val UniversalLinkPathMilestoneList = "/content/open/milestone_list"
const val UniversalLinkPathNewUserCaregiverInvite = "/content/open/new_user_caregiver_invite"
const val UniversalLinkPathManageCaregiverInvites = "/content/open/caregiver_invites"
const val UniversalLinkPathPaywall = "/content/open/pay_wall"

//////////////////////////////////////////////////////////////////////////////////////////////////////
// Branch.io Deep Link Parameters To Load In-App Experiences
//
//   - including the Branch.io deep link Universal Link paths above which tell the app where to go after open
//

const val BranchPlayfullyLinkParamName = "playfully_link_path"
const val BranchWebviewParamNameWebviewUrl = "webview_url"
const val BranchWebviewParamNamePageTitle = "page_title"
const val BranchVideoClassParamNameVideoId = "video_id"
const val BranchVideoClassParamNameChildId = "child_id"
const val BranchTipOfWeekParamTipId = "tip_id"
/**
 * Same key as BranchVideoClassParamNameChildId, so one child_id parameter serves both the tip
 * routes and the video class route.
 */
const val BranchTipOfWeekParamChildId = "child_id"

// New user caregiver invite params
const val BranchInviteParamNameInviteId = "invite_id"
const val BranchInviteParamNameSubject = "pfl_subject_line"
const val BranchInviteParamNameInviterName = "inviter_name"
const val BranchInviteParamNameInviteeName = "invitee_name"
const val BranchInviteParamNameChildName = "child_name"

//////////////////////////////////////////////////////////////////////////////////////////////////////
// Deep Link Getters and Navigation
//

fun getBranchDeepLinkPath(branchParams: JSONObject?): String? {
    // optString gives an empty string for a missing key, so this returns null only when
    // branchParams itself is null.
    return branchParams?.optString(BranchPlayfullyLinkParamName)
}

/**
 * Missing keys come back as empty strings rather than null, so FirstUseInviteInfo gets five
 * non-null values, in the order inviter, invitee, subject, child, invite id.
 */
fun getNewUserCaregiverInviteDeepLinkParams(branchParams: JSONObject) : FirstUseInviteInfo {
    val inviter = branchParams.optString(BranchInviteParamNameInviterName)
    val invitee = branchParams.optString(BranchInviteParamNameInviteeName)
    val subject = branchParams.optString(BranchInviteParamNameSubject)
    val child = branchParams.optString(BranchInviteParamNameChildName)
    val inviteId = branchParams.optString(BranchInviteParamNameInviteId)
    return FirstUseInviteInfo(inviter, invitee, subject, child, inviteId)
}

/**
 * Only checks that both ~campaign and ~channel keys exist, whatever their values; a null object
 * counts as false.
 */
fun paramsHasCampaignAndChannel(branchParams: JSONObject?) : Boolean {
    if (branchParams == null) return false
    return branchParams.has("~campaign") && branchParams.has("~channel")
}

//
// In-App only navigation using universal link paths
//
fun handleInternalDeepLink(context: Context, path: String, params: JSONObject?) {
    // Only JSON is supplied, so every getParam lookup reads from params; when params is null,
    // every lookup returns null.
    handleDeepLink(context, path, DeepLinkParamWrapper(params, null))
}

fun handleInternalDeepLink(context: Context, uri: Uri) {
    // The query parameters of this same uri act as the params, while only its path is matched
    // against the link constants.
    handleDeepLink(context, uri.path, DeepLinkParamWrapper(null, uri))
}

/**
 * Takes the first branch whose constant is a prefix of uriPath, so extra segments after a known
 * path still match. An unknown path starts nothing, and so does any path before first use is
 * complete.
 */
private fun handleDeepLink(context: Context, uriPath: String, paramWrapper: DeepLinkParamWrapper) {
    // Only navigate away to in-app deep links if the onboarding already done.
    if (appPrefs.firstUseComplete) {
        if (uriPath.startsWith(UniversalLinkPathManageCaregiverInvites)) {
            context.startActivity(Intent(context, InviteCaregiversActivity::class.java).apply {
                putExtra("com.valnotro.playfully.SCREEN_TITLE", context.getString(R.string.add_or_manage_caregivers))
                putExtra("com.valnotro.playfully.IS_DEEP_LINK", true)
            })
        } else if (uriPath.startsWith(UniversalLinkPathPaywall)) {
            val intent = Intent(context, PayWallActivity::class.java)
            intent.putExtra("com.valnotro.playfully.PAY_WALL_INTRO", context.getString(R.string.join_premium))
            intent.putExtra("com.valnotro.playfully.APP_LOCATION", "AccountManagerUpgradeAppLocationDeepLink")
            context.startActivity(intent)
        } else if (uriPath.startsWith(UniversalLinkPathTipDetails)
            || uriPath.startsWith(UniversalLinkPathTipOfWeek)) {
            val tipId = paramWrapper.getParam(BranchTipOfWeekParamTipId)
            val childId = paramWrapper.getParam(BranchTipOfWeekParamChildId)
            // A missing or blank tip id falls back to the milestones tab of MainActivity instead
            // of opening TipOfWeekActivity.
            if (tipId.isNullOrBlank()) {
                val intent = Intent(context, MainActivity::class.java)
                intent.putExtra("com.valnotro.playfully.TAB_ID", R.id.milestones_tab)
                // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity in the task
                // and finishes the activities above it, instead of stacking a second copy.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                context.startActivity(intent)
            } else {
                val intent = Intent(context, TipOfWeekActivity::class.java)
                intent.putExtra("com.valnotro.playfully.TIP_ID", tipId)
                intent.putExtra("com.valnotro.playfully.CHILD_ID", childId)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                context.startActivity(intent)
            }
        } else if (uriPath.startsWith(UniversalLinkPathMilestoneList)) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("com.valnotro.playfully.TAB_ID", R.id.milestones_tab)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        } else if (uriPath.startsWith(UniversalLinkPathWebView)) {
            val pageTitle = paramWrapper.getParam(BranchWebviewParamNamePageTitle)
            val pageUri = paramWrapper.getParam(BranchWebviewParamNameWebviewUrl)
            // Without a URL nothing is launched; the title goes through unchecked, so it may be
            // null or blank.
            if (!pageUri.isNullOrBlank()) {
                context.startActivity(Intent(context, WebViewActivity::class.java).apply {
                    putExtra("com.valnotro.playfully.WEB_VIEW_TITLE", pageTitle)
                    putExtra("com.valnotro.playfully.WEB_VIEW_URL", pageUri)
                })
            }
        } else if (uriPath.startsWith(UniversalLinkPathInviteFriends)) {
            context.startActivity(Intent(context, InviteFriendsActivity::class.java))
        } else if (uriPath.startsWith(UniversalLinkPathVideoClasses)) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("com.valnotro.playfully.TAB_ID", R.id.classes_tab)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        } else if (uriPath.startsWith(UniversalLinkPathVideoClass)) {
            // open the classes tab first so the class details are shown above it
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("com.valnotro.playfully.TAB_ID", R.id.classes_tab)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)

            // now launch details activity on top of this classes tab
            val videoId = paramWrapper.getParam(BranchVideoClassParamNameVideoId)
            val videoChildId = paramWrapper.getParam(BranchVideoClassParamNameChildId)
            val detailsIntent = Intent(context, ClassDetailsActivity::class.java)
            detailsIntent.putExtra("com.valnotro.playfully.VIDEO_ID", videoId)
            detailsIntent.putExtra("com.valnotro.playfully.VIDEO_CHILD_ID", videoChildId)
            context.startActivity(detailsIntent)
        } else if (uriPath.startsWith(UniversalLinkPathCatalog)) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("com.valnotro.playfully.TAB_ID", R.id.catalog_tab)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            context.startActivity(intent)
        }
    }
}
