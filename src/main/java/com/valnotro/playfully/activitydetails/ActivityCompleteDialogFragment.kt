/*
 * Shows a dialog for rating a finished activity moment and writing a comment, then sends that
 * feedback through the activity data source. `newInstance` puts the moment id in the arguments and
 * the listener on the instance. `onCreateDialog` builds the views behind a progress overlay,
 * registers `mBroadcastReceiver` and starts the moment-details fetch. The broadcasts that follow
 * drive the flow: success fills the views through `setupDialog`, and submitting adds two feedback
 * actions to the same receiver. A successful submit may raise a rate-app prompt before the
 * listener is notified and the dialog is dismissed, and `onDestroy` unregisters the receiver.
 */
package com.valnotro.playfully.activitydetails

import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.button.MaterialButton
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLMomentDetailsResponse
import com.valnotro.fetchers.PFLRequestError
import com.valnotro.playfully.R
import com.valnotro.playfully.RateAppDialogFragment
import com.valnotro.playfully.RateAppDialogListener
import com.valnotro.playfully.datasources.getOrCreateActivityDataSource
import com.valnotro.playfully.datasources.getOrCreateMomentsDataSource
import com.valnotro.playfully.views.getOrderedSkillString
import com.valnotro.utilities.CustomTypefaceSpan
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.Activity

import kotlin.jvm.JvmStatic

/**
 * Key for the moment id in the fragment arguments, written by `newInstance` and read in
 * `onCreate`.
 */
private const val ARG_MOMENT_ID = "com.valnotro.playfully.ACTIVITY_MOMENT_ID"

/**
 * Implements `RateAppDialogListener` so it can pass itself to the rate-app prompt and get
 * `ratingPromptDismissed` back.
 */
class ActivityCompleteDialogFragment : DialogFragment(), RateAppDialogListener {

    /**
     * Set only by `newInstance`, and null-checked before each callback.
     */
    private var listener: ActivityCompleteListener? = null
    /**
     * Key into the moments data source's detail map; while it is null no fetch starts, so the
     * dialog stays on its progress overlay.
     */
    private var momentId: String? = null
    /**
     * Null until a details broadcast yields an entry with an activity; submitting, viewing the
     * activity and notifying the listener all depend on it.
     */
    private var momentDetailsResponse: PFLMomentDetailsResponse? = null

    /**
     * These views are assigned in `onCreateDialog` before any receiver is registered, so the
     * broadcast handlers that touch them run after assignment.
     */
    private lateinit var progressBar: ConstraintLayout
    private lateinit var mainLayout: ConstraintLayout
    private lateinit var dialogTitle: TextView
    private lateinit var submitButton: MaterialButton
    private lateinit var message: EditText
    private lateinit var closeButton: ImageView
    private lateinit var tooEasyButton: TextView
    private lateinit var justRightButton: TextView
    private lateinit var tooHardButton: TextView
    private lateinit var ratingPrompt: TextView
    private lateinit var viewActivityButton: MaterialButton
    private lateinit var ratingButtons: ConstraintLayout

    /**
     * Attached to `mainLayout`, so the keyboard is hidden whenever that layout gains focus.
     */
    private var focusChangeListener: FocusChangeListener = FocusChangeListener()
    // 100 = too easy, 101 = just right, 102 = too hard
    private var currentFeedback: Int = 101
    /**
     * Keeps repeated submits from registering the feedback actions again; all actions share one
     * receiver object, so a single unregister removes them all.
     */
    private var feedbackReceiverRegistered: Boolean = false

    companion object {
        /**
         * Builds the fragment with the moment id in its arguments and the listener stored on the
         * instance.
         */
        @JvmStatic
        fun newInstance(momentId: String, listener: ActivityCompleteListener) =
            ActivityCompleteDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MOMENT_ID, momentId)
                }
                this.listener = listener
            }
    }

    /**
     * Copies the moment id out of the arguments before `onCreateDialog` needs it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            momentId = it.getString(ARG_MOMENT_ID)
        }
    }

    /**
     * Unregisters the one shared receiver, which drops every action filter added in
     * `onCreateDialog` and `onSubmit`; without a context this step is skipped.
     */
    override fun onDestroy() {
        if (context != null) {
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(mBroadcastReceiver)
        }
        super.onDestroy()
    }

    /**
     * Inflates and wires the views, starts the details fetch, and wraps the view in a themed
     * `AlertDialog`.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogView = activity!!.layoutInflater.inflate(R.layout.fragment_activity_complete_dialog, null)
        progressBar = dialogView.findViewById(R.id.progress_bar)
        mainLayout = dialogView.findViewById(R.id.main_layout)
        submitButton = dialogView.findViewById(R.id.submit_button)
        message = dialogView.findViewById(R.id.message)
        tooEasyButton = dialogView.findViewById(R.id.too_easy)
        justRightButton = dialogView.findViewById(R.id.just_right)
        tooHardButton = dialogView.findViewById(R.id.too_hard)
        ratingPrompt = dialogView.findViewById(R.id.rating_prompt)
        viewActivityButton = dialogView.findViewById(R.id.view_activity_button)
        dialogTitle = dialogView.findViewById(R.id.dialog_title)
        ratingButtons = dialogView.findViewById(R.id.rating_buttons)
        closeButton = dialogView.findViewById(R.id.close_button)

        // Only the progress overlay shows at first; `setupDialog` reveals the inputs once the
        // details arrive.
        progressBar.visibility = View.VISIBLE
        message.visibility = View.GONE
        ratingButtons.visibility = View.GONE
        submitButton.visibility = View.GONE
        viewActivityButton.visibility = View.GONE
        // The keyboard shows a Done action; `setRawInputType` sets sentence capitalization without
        // changing how the text is displayed.
        message.imeOptions = EditorInfo.IME_ACTION_DONE
        message.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        mainLayout.onFocusChangeListener = focusChangeListener

        // Closing dismisses without notifying the listener.
        closeButton.setOnClickListener { onCloseTap(closeButton) }

        context?.let { context ->
            val momentId = this.momentId ?: return@let
            submitButton.text = resources.getString(R.string.submit).toUpperCase()
            submitButton.setOnClickListener { onSubmit() }
            viewActivityButton.text = resources.getString(R.string.view_activity)
            viewActivityButton.setOnClickListener { onViewActivityTapped() }
            // The receiver is registered before the fetch starts, so the fetch's success or
            // failure broadcast has a receiver to reach.
            LocalBroadcastManager.getInstance(context).registerReceiver(
                mBroadcastReceiver, IntentFilter("momentDetailsFetchSucceeded"))
            LocalBroadcastManager.getInstance(context).registerReceiver(
                mBroadcastReceiver, IntentFilter("momentDetailsFetchFailed"))
            getOrCreateMomentsDataSource(context).fetchMomentDetails(momentId)
        }

        val builder = AlertDialog.Builder(activity!!, R.style.MilestoneCompleteDialogTheme)
        builder.setTitle("")
        builder.setView(dialogView)

        val dialog = builder.create()
        // Uses a transparent background inset by 20 pixels on each side; without a context it
        // falls back to a plain transparent resource.
        context?.let {
            val backgroundColorDrawable = ColorDrawable(ContextCompat.getColor(it, android.R.color.transparent))
            val insetDrawable = InsetDrawable(backgroundColorDrawable, 20)
            dialog.window?.setBackgroundDrawable(insetDrawable)
        } ?: dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    /**
     * Fills the title, prompt, rating buttons and comment from the fetched activity.
     */
    private fun setupDialog(currentActivity: Activity?) {
        // The controls are revealed before the null check, so a null activity or context leaves
        // them visible but unfilled.
        message.visibility = View.VISIBLE
        ratingButtons.visibility = View.VISIBLE
        submitButton.visibility = View.VISIBLE
        viewActivityButton.visibility = View.VISIBLE

        if (currentActivity == null || context == null) { return }
        val context = this.context!!

        val whoActivityTitle = currentActivity.title
        val profileManager = createDefaultProfileManager(context)
        val childProfile = profileManager.currentChildProfile
        val orderedSkillString = getOrderedSkillString(currentActivity.whatsEncouragedSkills)
        val heOrShe: String
        val childFirstName: String?
        if (childProfile != null) {
            heOrShe = if (childProfile.gender == 100) "his " else "her "
            childFirstName = childProfile.firstName
        } else {
            heOrShe = "their "
            childFirstName = "your child"
        }
        // For example, with "their " and a blank skill string this gives "helped support their
        // overall development!". With skills "creativity" it gives "helped support their
        // creativity development!".
        var whatsEncouraged = if (orderedSkillString.isNullOrBlank()) {
            "helped support ${heOrShe}overall development!"
        } else {
            "helped support $heOrShe$orderedSkillString development!"
        }
        var titleText = resources.getString(R.string.activity_complete_title,
            whoActivityTitle, childFirstName, whatsEncouraged)
        val titleStringBuilder = SpannableStringBuilder(titleText)
        // The font resource is looked up by name at run time, not through a generated `R` id.
        val boldFont = ResourcesCompat.getFont(context,
            resources.getIdentifier("nunito_sans_extrabold", "font", context.packageName))
        val boldFontSpan = CustomTypefaceSpan(boldFont)
        // Bolds the first occurrence of the activity title in the formatted title text.
        titleStringBuilder.setSpan(
            boldFontSpan,
            titleText.indexOf(whoActivityTitle),
            titleText.indexOf(whoActivityTitle) + whoActivityTitle.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialogTitle.setText(titleStringBuilder)

        // `titleText` is reused for the prompt string, and the same first-occurrence bolding is
        // applied.
        titleText = resources.getString(R.string.activity_complete_prompt, whoActivityTitle)
        val promptStringBuilder = SpannableStringBuilder(titleText)
        val boldFontSpan2 = CustomTypefaceSpan(boldFont)
        promptStringBuilder.setSpan(
            boldFontSpan2,
            titleText.indexOf(whoActivityTitle),
            titleText.indexOf(whoActivityTitle) + whoActivityTitle.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ratingPrompt.setText(promptStringBuilder)

        // A stored earlier rating replaces the default; otherwise `currentFeedback` keeps its
        // current value.
        val whoActivityInfo = currentActivity.completedInfo
        if (whoActivityInfo != null) {
            currentFeedback = whoActivityInfo.feedback
        }
        setupActivityFeedbackButtons(currentFeedback)
        val comment = whoActivityInfo?.comment

        // An earlier comment is prefilled for editing; otherwise only a hint shows.
        if (!comment.isNullOrBlank()) {
            message.setText(comment)
        } else {
            message.hint = resources.getString(R.string.private_activity_comment_message)
        }
    }


    /**
     * Sets click handlers and highlights the button for `feedback`. A value outside the three
     * codes leaves every button in its layout look.
     */
    private fun setupActivityFeedbackButtons(feedback: Int) {
        tooEasyButton.setOnClickListener { feedbackButtonTapped(tooEasyButton) }
        justRightButton.setOnClickListener { feedbackButtonTapped(justRightButton) }
        tooHardButton.setOnClickListener { feedbackButtonTapped(tooHardButton) }

        when (feedback) {
            100 -> {
                setButtonColors(tooEasyButton, true)
                setButtonColors(justRightButton, false)
                setButtonColors(tooHardButton, false)
            }
            101 -> {
                setButtonColors(tooEasyButton, false)
                setButtonColors(justRightButton, true)
                setButtonColors(tooHardButton, false)
            }
            102 -> {
                setButtonColors(tooEasyButton, false)
                setButtonColors(justRightButton, false)
                setButtonColors(tooHardButton, true)
            }
        }
    }

    /**
     * Compares by reference against the three button fields, highlights the tapped one and records
     * its code for `onSubmit`.
     */
    private fun feedbackButtonTapped(button: TextView) {
        if (button == tooEasyButton) {
            setButtonColors(tooEasyButton, true)
            setButtonColors(justRightButton, false)
            setButtonColors(tooHardButton, false)
            currentFeedback = 100
        } else if (button == justRightButton) {
            setButtonColors(tooEasyButton, false)
            setButtonColors(justRightButton, true)
            setButtonColors(tooHardButton, false)
            currentFeedback = 101
        } else if (button == tooHardButton) {
            setButtonColors(tooEasyButton, false)
            setButtonColors(justRightButton, false)
            setButtonColors(tooHardButton, true)
            currentFeedback = 102
        }
    }

    /**
     * Filled red with cream text when selected, outlined with red text otherwise; without a
     * context nothing changes.
     */
    private fun setButtonColors(button: TextView, isSelected: Boolean) {
        context?.let { context ->
            if (isSelected) {
                button.setBackgroundResource(R.drawable.red_circle)
                button.setTextColor(ContextCompat.getColor(context, R.color.playfullyCream))
            } else {
                button.setBackgroundResource(R.drawable.outline_button_red)
                button.setTextColor(ContextCompat.getColor(context, R.color.playfullyRed))
            }
        }
    }

    /**
     * Reads the comment and hides the keyboard first, then returns silently unless the fetched
     * details include both an activity and a moment.
     */
    private fun onSubmit() {
        val comment = message.text.toString()
        message.clearFocus()
        submitButton?.let { hideKeyboard(it) }
        if (context == null || momentDetailsResponse?.activity == null || momentDetailsResponse?.moment == null) { return }
        context?.let {
            // The feedback actions are registered on the first real submit only; later submits
            // reuse them.
            if (!feedbackReceiverRegistered) {
                LocalBroadcastManager.getInstance(it).registerReceiver(
                    mBroadcastReceiver, IntentFilter("activityFeedbackFetchSucceeded"))
                LocalBroadcastManager.getInstance(it).registerReceiver(
                    mBroadcastReceiver, IntentFilter("activityFeedbackFetchFailed"))
                feedbackReceiverRegistered = true
            }
            val activityDataSource = getOrCreateActivityDataSource(it)
            val profileManager = createDefaultProfileManager(it)
            // Sends the activity id, the current child id (possibly null), the comment, the rating
            // code, the moment date and this class's simple name.
            activityDataSource.submitActivityFeedback(
                momentDetailsResponse!!.activity!!.activityId, profileManager.currentChildProfile?.childId,
                comment, currentFeedback, momentDetailsResponse!!.moment!!.date, javaClass.simpleName)
            // Progress shows over the still-visible controls until a feedback broadcast arrives.
            progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * Dismisses without notifying the listener; `view` is not read.
     */
    fun onCloseTap(view: View) {
        dismiss()
    }

    /**
     * Passes the fetched activity to the listener when both exist, and dismisses either way.
     */
    private fun onViewActivityTapped() {
        if (listener != null) {
            momentDetailsResponse?.activity?.let { currentActivity ->
                listener?.tappedToViewActivity(currentActivity)
            }
        }
        dismiss()
    }

    /**
     * If `context` and `fragmentManager` are present, the rate-app helper gets this fragment as
     * its listener, and `ratingPromptDismissed` finishes the flow. Otherwise the flow finishes at
     * once.
     */
    private fun handleActivityFeedbackSubmitted() {
        if (context != null && fragmentManager != null) {
            val appFlagsManager = createDefaultAppFlagsManager(context!!)
            RateAppDialogFragment.maybeShowRatingPromptAfterActivityFeedback(
                fragmentManager!!, appFlagsManager.appFlags, this)
        } else {
            notifyListenerAndDismiss()
        }
    }

    override fun ratingPromptDismissed() {
        notifyListenerAndDismiss()
    }

    /**
     * Reports the activity id only when details were loaded, then closes the dialog.
     */
    private fun notifyListenerAndDismiss() {
        if (listener != null) {
            momentDetailsResponse?.activity?.activityId?.let { currentActivityId ->
                listener?.activityMarkedComplete(currentActivityId)
            }
        }
        dismiss()
    }

    /**
     * Reads the fetched entry from the data source's `tmpMomentDetailsData` map using `momentId`.
     * A missing entry or missing activity shows an error and dismisses.
     */
    private fun handleMomentDetailsFetchSucceeded() {
        progressBar.visibility = View.GONE
        context?.let {
            val dataSource = getOrCreateMomentsDataSource(it)
            val fetchedMomentDetailsList = dataSource.tmpMomentDetailsData
            momentDetailsResponse = fetchedMomentDetailsList[momentId]
            if (momentDetailsResponse == null || momentDetailsResponse?.activity == null) {
                showErrorAlertView(it, resources.getString(R.string.error_fetching_details),
                    resources.getString(R.string.moment_details_fetch_error_message))
                dismiss()
                return
            }
            setupDialog(momentDetailsResponse?.activity)
        }
    }

    /**
     * `dismiss` is true for a failed details fetch, where there is nothing to show, and false for
     * a failed feedback submit, so the dialog stays open for a retry. Shows the error code when
     * the broadcast carries a `PFLRequestError`, and a generic alert otherwise.
     */
    private fun handleFetchFailed(error: PFLRequestError?, dismiss: Boolean) {
        progressBar.visibility = View.GONE
        context?.let {
            error?.let { error ->
                showErrorAlertView(it, errorCode = error.errorCode)
            } ?: showErrorAlertView(it)
        }
        if (dismiss) {
            dismiss()
        }
    }

    /**
     * Declared `inner` so it can call this fragment's `hideKeyboard`.
     */
    inner class FocusChangeListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (hasFocus && view != null) {
                hideKeyboard(view)
            }
        }
    }

    /**
     * One receiver serves all four action strings and routes each to its handler on the main
     * thread.
     */
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts without an action, or with an unmatched action, are ignored.
            val action = intent.action ?: return
            when (action) {
                "activityFeedbackFetchFailed" -> {
                    handleFetchFailed(intent.getParcelableExtra("clientError"), false)
                }
                "activityFeedbackFetchSucceeded" -> {
                    handleActivityFeedbackSubmitted()
                }
                "momentDetailsFetchSucceeded" -> {
                    handleMomentDetailsFetchSucceeded()
                }
                "momentDetailsFetchFailed" -> {
                    handleFetchFailed(intent.getParcelableExtra("clientError"), true)
                }
            }
        }
    }

    /**
     * Hides the soft keyboard for the window that owns `view`; nothing happens without a context.
     */
    private fun hideKeyboard(view: View) {
        context?.let {
            val inputManager = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
