/*
 * Shows a rating prompt that moves through up to three stages, and decides from saved counters and
 * remote flags whether to show it at all. The companion checks compare completed activities or
 * milestones against a threshold, show the dialog, and mark it shown in appPrefs; if they do not
 * show it, they call the listener straight away. Inside the dialog, one click listener reads the
 * shared step field to swap the texts between an opening question, a review request and an
 * email-support offer, logging a FirebaseAnalytics event at each move. The companion helpers set
 * the listener before show, so the paths that close the dialog can notify the caller.
 */
package com.valnotro.playfully

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.utilities.isToday
import com.valnotro.utilities.showToast
import com.valnotro.viewmodels.AppFlags
import org.joda.time.LocalDate

private const val ARG_USER_ID = "userID"
private const val ARG_CHILD_ID = "childID"

/**
 * Values of step: the dialog starts at STEP_INITIAL and moves to one of the other two on the first
 * button tap, never back again.
 */
const val STEP_INITIAL = 0
const val STEP_EMAIL_FEEDBACK = 1
const val STEP_RATE_APP = 2

class RateAppDialogFragment: DialogFragment() {

    private var userID: String? = null
    private var childID: String? = null
    /**
     * Every click branch reads this stage, so it selects both the texts shown and the analytics
     * event that is logged.
     */
    private var step = 0
    private var closeButton: ImageView? = null
    private var buttonClickListener: ButtonClickListener? = null
    private var titleText: TextView? = null
    private var dialogText: TextView? = null
    private var positiveButton: MaterialButton? = null
    private var negativeButton: MaterialButton? = null
    private var listener: RateAppDialogListener? = null

    /**
     * One instance serves the close, positive and negative buttons, telling them apart by
     * comparing the clicked view with the stored view fields.
     */
    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Closing reports to the listener before dismiss, then logs an event naming the stage
            // that was closed.
            if (v == closeButton) {
                listener?.ratingPromptDismissed()
                dismiss()
                context?.let {
                    if (step == STEP_INITIAL) {
                        FirebaseAnalytics.getInstance(it).logEvent("pfl_event_ratings_prompt_closed", null)
                    } else if (step == STEP_RATE_APP) {
                        FirebaseAnalytics.getInstance(it).logEvent("pfl_event_review_prompt_closed", null)
                    } else if (step == STEP_EMAIL_FEEDBACK) {
                        FirebaseAnalytics.getInstance(it).logEvent("pfl_event_feedback_prompt_closed", null)
                    }
                }
            } else if (v == positiveButton) {
                // Yes on the first question turns the same views into a review request instead of
                // opening a new dialog.
                if (step == STEP_INITIAL) {
                    titleText!!.text = getString(R.string.glad_to_hear_it)
                    dialogText!!.text = getString(R.string.mind_giving_a_review)
                    negativeButton!!.text = getString(R.string.no_thanks)
                    positiveButton!!.text = getString(R.string.sure)
                    step = STEP_RATE_APP
                    context?.let {
                        FirebaseAnalytics.getInstance(it).logEvent("pfl_event_ratings_prompt_sure_tapped", null)
                        FirebaseAnalytics.getInstance(it).logEvent("pfl_event_review_prompt_viewed", null)
                    }
                } else if (step == STEP_EMAIL_FEEDBACK) {
                    // Opens an email app through ACTION_SENDTO with a mailto URI; resolveActivity
                    // is checked first because startActivity throws when no app can handle the
                    // intent, so a toast is shown instead.
                    context?.let {
                        // Email Dialog
                        val intent = Intent(Intent.ACTION_SENDTO).apply {
                            data = Uri.parse("mailto:support@vendor.example")
                            if (resolveActivity(it.packageManager) != null) {
                                startActivity(this)
                            } else {
                                showToast(it, getString(R.string.couldnt_find_email_app), Toast.LENGTH_LONG)
                            }
                        }
                        FirebaseAnalytics.getInstance(it).logEvent("pfl_event_feedback_prompt_sure_tapped", null)
                    }
                    // The dialog closes here whether or not an email app was found.
                    listener?.ratingPromptDismissed()
                    dismiss()

                } else if (step == STEP_RATE_APP) {
                    // The review link comes from the remote app flags; when it is null or empty
                    // nothing opens and the dialog stays open, though the tap is still logged.
                    context?.let {
                        val appFlagsManager = createDefaultAppFlagsManager(it)
                        appFlagsManager.appFlags?.rateTheAppURL?.let { url ->
                            if (url.isNotEmpty()) {
                                val intent = Intent(Intent.ACTION_VIEW).apply {
                                    data = Uri.parse(appFlagsManager.appFlags!!.rateTheAppURL!!)
                                }
                                startActivity(intent)
                                listener?.ratingPromptDismissed()
                                dismiss()
                            }
                        }
                        FirebaseAnalytics.getInstance(it).logEvent("pfl_event_review_prompt_sure_tapped", null)
                    }
                }
            } else if (v == negativeButton) {
                // No on the first question switches to the support-email offer and hides the close
                // button, leaving Cancel and the support button as the on-screen ways out.
                if (step == STEP_INITIAL) {
                    titleText!!.text = getString(R.string.sorry_to_hear_that)
                    dialogText!!.text = getString(R.string.email_support)
                    closeButton!!.visibility = View.GONE
                    negativeButton!!.text = getString(R.string.cancel)
                    positiveButton!!.text = getString(R.string.email_support_button)
                    step = STEP_EMAIL_FEEDBACK
                    context?.let {
                        FirebaseAnalytics.getInstance(it).logEvent("pfl_event_ratings_prompt_no_tapped", null)
                        FirebaseAnalytics.getInstance(it).logEvent("pfl_event_feedback_prompt_viewed", null)
                    }
                } else if (step == STEP_EMAIL_FEEDBACK) {
                    listener?.ratingPromptDismissed()
                    dismiss()
                    context?.let {
                        FirebaseAnalytics.getInstance(it).logEvent("pfl_event_feedback_prompt_closed", null)
                    }
                } else if (step == STEP_RATE_APP) {
                    listener?.ratingPromptDismissed()
                    dismiss()
                    context?.let {
                        FirebaseAnalytics.getInstance(it).logEvent("pfl_event_review_prompt_no_tapped", null)
                    }
                }
            }
        }
    }

    /**
     * childID is read only when ARG_CHILD_ID is present; otherwise it stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            userID = it.getString(ARG_USER_ID)
            if (it.containsKey(ARG_CHILD_ID)) {
                childID = it.getString(ARG_CHILD_ID)
            }
        }
    }

    /**
     * Builds an AlertDialog around a custom layout, assigns the view fields that
     * ButtonClickListener relies on, and fills in the STEP_INITIAL texts; it requires the fragment
     * to be attached to an activity.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity!!.layoutInflater
        val view = inflater.inflate(R.layout.fragment_rate_app_dialog, null)
        val builder = AlertDialog.Builder(activity, R.style.MilestoneCompleteDialogTheme)

        closeButton = view.findViewById(R.id.close_button)
        buttonClickListener = ButtonClickListener()
        closeButton!!.setOnClickListener(buttonClickListener)

        titleText = view.findViewById(R.id.title_banner)
        dialogText = view.findViewById(R.id.dialog_text)
        positiveButton = view.findViewById(R.id.positive_button)
        negativeButton = view.findViewById(R.id.negative_button)
        // Padding values are in pixels.
        positiveButton!!.setPadding(40, 0, 40, 0)
        negativeButton!!.setPadding(40, 0, 40, 0)
        positiveButton!!.text = getString(R.string.yes)
        negativeButton!!.text = getString(R.string.no)

        positiveButton!!.setOnClickListener(buttonClickListener)
        negativeButton!!.setOnClickListener(buttonClickListener)

        titleText!!.text = getString(R.string.hey_there_caps)
        dialogText!!.text = getString(R.string.are_you_enjoying_message)

        // The heading is shown through titleText in the custom view rather than through the dialog
        // title.
        builder.setTitle("")
        builder.setView(view)

        context?.let {
            FirebaseAnalytics.getInstance(it).logEvent("pfl_event_ratings_prompt_viewed", null)
        }

        // Create the AlertDialog object and return it
        return builder.create()
    }

    /**
     * Drops the listener so the destroyed fragment no longer references the caller.
     */
    override fun onDestroy() {
        listener = null
        super.onDestroy()
    }

    /**
     * With no listener set, the button paths still close the dialog but notify nobody.
     */
    fun setRateAppDialogListener(listener: RateAppDialogListener) {
        this.listener = listener
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment with empty arguments.
         *
         * @return A new instance of fragment RateAppDialogFragment.
         */
        @JvmStatic
        fun newInstance(): RateAppDialogFragment {
            // The arguments bundle is empty, so onCreate leaves userID and childID null.
            val fragment = RateAppDialogFragment().apply {
                arguments = Bundle().apply {
                }
            }
            return fragment
        }

        /**
         * Shows the prompt after enough completed activities. The threshold is the flag value when
         * it is positive, else 3: with a flag of 5 and 4 activities nothing shows, while with no
         * flag and 3 activities it shows, provided a first-use join date is set and isToday is
         * false for it. Showing sets ratingPromptShown, so later calls skip; otherwise the
         * listener is called at once so the caller can proceed.
         */
        @JvmStatic
        fun maybeShowRatingPromptAfterActivityFeedback(supportFragmentManager: FragmentManager, appFlags: AppFlags?, listener: RateAppDialogListener) {
            val firstUseJoinDate = appPrefs.firstUseJoinDate
            val numActivitiesComplete = appPrefs.numActivitiesComplete
            if (!appPrefs.ratingPromptShown && firstUseJoinDate != null) {
                val numActivitiesToTrigger = if (appFlags?.ratingFlags?.numActivitiesComplete != null && appFlags.ratingFlags?.numActivitiesComplete!! > 0) {
                    appFlags.ratingFlags?.numActivitiesComplete!!
                } else {
                    3
                }

                if (numActivitiesComplete >= numActivitiesToTrigger) {
                    // LocalDate.parse expects an ISO date string and throws on a malformed one.
                    if (!isToday(LocalDate.parse(firstUseJoinDate))) {
                        val ratingPrompt = newInstance()

                        ratingPrompt.setRateAppDialogListener(listener)

                        ratingPrompt.show(supportFragmentManager, "Rate App")

                        appPrefs.ratingPromptShown = true
                        // Returning skips the direct listener call; the dialog's buttons report
                        // dismissal instead.
                        return
                    }
                }
            }
            // Reached when the prompt was already shown, no join date is stored, the threshold is
            // not met, or the join date is today.
            listener.ratingPromptDismissed()
        }

        /**
         * Same gate as the activity check, but counting completed milestones against
         * ratingFlags.numMilestonesComplete, with a default of 3; both checks share
         * ratingPromptShown, so whichever shows first blocks the other.
         */
        @JvmStatic
        fun maybeShowRatingPromptAfterMilestoneComplete(supportFragmentManager: FragmentManager, appFlags: AppFlags?, listener: RateAppDialogListener) {
            val firstUseJoinDate = appPrefs.firstUseJoinDate
            val numMilestonesComplete = appPrefs.numMilestonesComplete
            if (!appPrefs.ratingPromptShown && firstUseJoinDate != null) {
                val numMilestonesToTrigger = if (appFlags?.ratingFlags?.numMilestonesComplete != null && appFlags.ratingFlags?.numMilestonesComplete!! > 0) {
                    appFlags.ratingFlags?.numMilestonesComplete!!
                } else {
                    3
                }

                if (numMilestonesComplete >= numMilestonesToTrigger) {
                    if (!isToday(LocalDate.parse(firstUseJoinDate))) {
                        val ratingPrompt = newInstance()
                        ratingPrompt.setRateAppDialogListener(listener)

                        ratingPrompt.show(supportFragmentManager, "Rate App")

                        appPrefs.ratingPromptShown = true
                        return
                    }
                }
            }
            listener.ratingPromptDismissed()
        }

    }
}
