/*
 * Ends the first-use flow. It marks first use complete in app preferences, closes the current
 * task's activities, starts MainActivity and logs a tutorial-completion event. LoginActivity and
 * FirstUseCreateAccountActivity call completeFirstUseAndGoToMainTab after a successful sign-in or
 * sign-up.
 */
package com.valnotro.playfully.registration

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.valnotro.playfully.MainActivity
import com.valnotro.playfully.appPrefs
import com.valnotro.utilities.FBAnalyticsTutorialContentData
import com.valnotro.utilities.FBAnalyticsTutorialContentID
import com.valnotro.utilities.YMDDateFormatter

import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent

import java.util.Date

fun completeFirstUseAndGoToMainTab(activity: Activity) {

    appPrefs.firstUseComplete = true
    // The join date is today's date in YMDDateFormatter's format.
    appPrefs.firstUseJoinDate = YMDDateFormatter.format(Date())

    // finishAffinity closes this activity and those below it with the same affinity, so Back from
    // MainActivity does not return to sign-up.
    activity.finishAffinity()
    val intent = Intent(activity, MainActivity::class.java)

    intent.putExtra("com.valnotro.playfully.INIT_BRANCH", false)

    activity.startActivity(intent)

    logCompletedTutorialEvent(activity)
}

fun logCompletedTutorialEvent(activity: Activity) {

    // Logs the same completion to Firebase Analytics, to the Facebook logger with content ids and
    // success 1, and to Branch.
    FirebaseAnalytics.getInstance(activity).logEvent("tutorial_complete", null)

    val logger = AppEventsLogger.newLogger(activity)
    val bundle = Bundle()
    bundle.putString("fb_content", FBAnalyticsTutorialContentData)
    bundle.putString("fb_content_id", FBAnalyticsTutorialContentID)
    bundle.putInt("fb_success", 1)
    logger.logEvent("fb_mobile_tutorial_completion", bundle)

    BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_TUTORIAL).logEvent(activity)
}
