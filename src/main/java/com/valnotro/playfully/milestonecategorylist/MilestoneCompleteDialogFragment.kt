/*
 * Shows a dialog for marking a milestone as complete, either for a new milestone ID or for an
 * existing moment ID in edit mode, with a date field and a private message. onCreateDialog fills
 * the views from cached data, then registers a local broadcast receiver; onSubmit checks the date
 * and asks the milestone data source to complete the milestone, then starts confetti. A
 * "completeSucceeded" broadcast leads through an optional rate-the-app prompt to
 * notifyListenerAndDismiss, which tells the listener and closes the dialog once the confetti has
 * run. A "completeFailed" broadcast shows an error, and closing the dialog without success reports
 * a cancel to the listener.
 */
package com.valnotro.playfully.milestonecategorylist

import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.button.MaterialButton
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLRequestError
import com.valnotro.playfully.R
import com.valnotro.playfully.RateAppDialogFragment
import com.valnotro.playfully.RateAppDialogListener
import com.valnotro.playfully.databinding.FragmentMilestoneCompleteDialogBinding
import com.valnotro.playfully.datasources.getOrCreateMilestoneDataSource
import com.valnotro.playfully.datasources.getOrCreateMomentsDataSource
import com.valnotro.playfully.views.DatePickerFragment
import com.valnotro.playfully.views.DatePickerListener
import com.valnotro.utilities.playConfettiAnimation
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.utilities.getLongYearDateFormatter
import com.valnotro.utilities.getTodayDateWithoutTime
import com.valnotro.viewmodels.Milestone
import com.valnotro.viewmodels.Moment
import java.util.Calendar
import org.joda.time.LocalDate

private const val ARG_MILESTONE_ID = "com.valnotro.playfully.MILESTONE_ID"
private const val ARG_MOMENT_ID = "com.valnotro.playfully.MOMENT_ID"
private const val ARG_IS_EDIT_MODE = "com.valnotro.playfully.IS_EDIT_MODE"

class MilestoneCompleteDialogFragment
    : DialogFragment()
    , DatePickerListener
    , RateAppDialogListener {

    // Data

    var binding: FragmentMilestoneCompleteDialogBinding? = null

    // Set from the fragment arguments; only one of milestoneID and momentID decides the mode, and
    // momentID wins when both are present.
    private var milestoneID: String? = null
    private var momentID: String? = null
    // Filled only in edit mode from the moments cache; its milestoneId is preferred over
    // milestoneID when submitting.
    private var moment: Moment? = null
    // Set only by newInstance and never restored from arguments.
    private var listener: MilestoneCompleteListener? = null

    // State

    private var submitSuccess = false
    // Time in milliseconds when the confetti started; notifyListenerAndDismiss uses it to work out
    // how long to wait before closing.
    private var confettiStartTime = 0L
    // Set once the state has been saved, so the delayed dismiss skips calling dismiss after that
    // point.
    private var saveInstanceStateCalled = false

    // Listeners

    private var focusChangeListener = FocusChangeListener()

    // Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = this.arguments
        arguments?.let {
            // The keys are the same strings that newInstance writes, so the two must stay in step.
            milestoneID = it.getString("com.valnotro.playfully.MILESTONE_ID")
            momentID = it.getString("com.valnotro.playfully.MOMENT_ID")
        }
    }

    // The flag is set before the superclass saves state, so any delayed dismiss already posted
    // sees it.
    override fun onSaveInstanceState(outState: Bundle) {
        saveInstanceStateCalled = true
        super.onSaveInstanceState(outState)
    }

    // The receiver registered in onCreateDialog is unregistered here; unregistering one receiver
    // removes it for both actions it was registered for.
    override fun onDestroy() {
        context?.let {
            LocalBroadcastManager.getInstance(it)
                .unregisterReceiver(mMilestoneDataSourceReceiver)
        }
        super.onDestroy()
    }

    // The binding is created here rather than in onCreateView because the AlertDialog built below
    // hosts the view directly.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val layoutInflater = activity.layoutInflater
        binding = FragmentMilestoneCompleteDialogBinding.inflate(layoutInflater)

        // The progress bar stays hidden until a submit request is sent.
        binding?.progressBar?.visibility = View.GONE
        binding?.imageContainer?.visibility = View.GONE
        // When the main layout gains focus, FocusChangeListener hides the keyboard, so tapping
        // outside the message closes it.
        binding?.mainLayout?.onFocusChangeListener = focusChangeListener
        binding?.message?.imeOptions = EditorInfo.IME_ACTION_DONE
        // With the Done action set, only the raw input type is changed, so the message field asks
        // for sentence capitalization while the keyboard still shows Done.
        binding?.message?.setRawInputType(
            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        )
        binding?.closeButton?.setOnClickListener {
            onCloseTap()
        }

        val context = context
        if (context != null) {
            val mProfileManager = createDefaultProfileManager(context)
            val currentProfile = mProfileManager.currentChildProfile
            // A moment ID means editing an existing completion and is checked before the milestone
            // ID.
            if (momentID != null) {
                moment =
                        getOrCreateMomentsDataSource(context).getCachedMomentById(
                            momentID
                        )
                moment?.let {
                    val title = it.title
                    val milestoneCategories = it.milestoneCategories
                    // The binding expects a Milestone, so a temporary one is built from the
                    // moment's title and its first category; with no title or no categories the
                    // binding's milestone is not set.
                    if (title != null && milestoneCategories != null && milestoneCategories.isNotEmpty()) {
                        val milestone = Milestone()
                        milestone.milestoneText = title
                        milestone.milestoneSkillKey =
                                milestoneCategories[0]
                        binding?.milestone = milestone
                    }
                    // The edit-mode title is set only when a child profile exists; otherwise the
                    // title from the layout is left as it is.
                    if (currentProfile != null) {
                        binding?.dialogTitle?.text = resources.getString(
                            R.string.milestone_dialog_title_edit,
                            currentProfile.firstName
                        )
                    }
                    // An existing comment is shown as text, while a blank or missing one falls
                    // back to a hint with the child's name or "your child".
                    val comment = it.comment
                    if (comment != null && !comment.isBlank()) {
                        binding?.message?.setText(comment)
                    } else {
                        if (currentProfile != null) {
                            binding?.message?.hint = resources.getString(
                                R.string.private_moment_message,
                                currentProfile.firstName
                            )
                        } else {
                            binding?.message?.hint = resources.getString(
                                R.string.private_moment_message,
                                resources.getString(R.string.your_child)
                            )
                        }
                    }
                    // The date is shown as formatted text, and onSubmit later parses that text
                    // back with the same formatter, so the text field is the only place the chosen
                    // date is kept.
                    val sdf = getLongYearDateFormatter()
                    val date = it.date
                    if (date != null) {
                        binding?.date?.setText(sdf.format(date))
                        // The picker is opened on the moment's saved date; Calendar.MONTH is
                        // zero-based, so January is passed as 0.
                        val calendar = Calendar.getInstance()
                        calendar.time = date
                        val year = calendar.get(Calendar.YEAR)
                        val month = calendar.get(Calendar.MONTH)
                        val day = calendar.get(Calendar.DAY_OF_MONTH)
                        binding?.date?.setOnClickListener {
                            val datePickerFragment =
                                    DatePickerFragment.newInstance(
                                        this,
                                        year,
                                        month,
                                        day
                                    )
                            datePickerFragment.show(
                                requireActivity().supportFragmentManager,
                                "DatePicker"
                            )
                        }
                    } else {
                        // With no saved date the field shows today, and the picker gets nulls
                        // instead of a preset day.
                        binding?.date?.setText(sdf.format(getTodayDateWithoutTime().toDate()))
                        binding?.date?.setOnClickListener {
                            val datePickerFragment =
                                    DatePickerFragment.newInstance(
                                        this,
                                        null,
                                        null,
                                        null
                                    )
                            datePickerFragment.show(
                                requireActivity().supportFragmentManager,
                                "DatePicker"
                            )
                        }
                    }
                }
            } else if (milestoneID != null) {
                // New completion: the milestone comes from the cached milestone data and the date
                // defaults to today.
                val milestone = getOrCreateMilestoneDataSource(
                    context
                ).getCachedMilestoneById(milestoneID)
                binding?.milestone = milestone
                val sdf = getLongYearDateFormatter()
                binding?.date?.setText(sdf.format(getTodayDateWithoutTime().toDate()))
                binding?.date?.setOnClickListener {
                    val datePickerFragment =
                            DatePickerFragment.newInstance(
                                this,
                                null,
                                null,
                                null
                            )
                    datePickerFragment.show(
                        requireActivity().supportFragmentManager, "DatePicker"
                    )
                }
                // The title and hint use the child's first name, or a generic "your child" string
                // when there is no current profile.
                if (currentProfile != null) {
                    binding?.dialogTitle?.text = resources.getString(
                        R.string.milestone_dialog_title_not_complete,
                        currentProfile.firstName
                    )
                    binding?.message?.hint = resources.getString(
                        R.string.private_moment_message,
                        currentProfile.firstName
                    )
                } else {
                    binding?.dialogTitle?.text = resources.getString(
                        R.string.milestone_dialog_title_not_complete,
                        resources.getString(R.string.your_child_camel_case)
                    )
                    binding?.message?.hint = resources.getString(
                        R.string.private_moment_message,
                        resources.getString(R.string.your_child)
                    )
                }
            }

            // The submit button is wired here only when a context exists.
            val button = binding?.submitButton as MaterialButton
            button.text = resources.getString(R.string.submit).toUpperCase()
            button.setOnClickListener { onSubmit() }
            // One receiver handles both outcomes of completeMilestone; it is registered here and
            // removed in onDestroy.
            LocalBroadcastManager.getInstance(context).registerReceiver(
                mMilestoneDataSourceReceiver,
                IntentFilter("completeSucceeded")
            )
            LocalBroadcastManager.getInstance(context).registerReceiver(
                mMilestoneDataSourceReceiver,
                IntentFilter("completeFailed")
            )
        }

        // The builder is given an empty title, so the dialog shows only the bound view's own
        // title.
        val builder = AlertDialog.Builder(activity, R.style.MilestoneCompleteDialogTheme)
        builder.setTitle("")
        val view = binding?.root
        builder.setView(view)
        val dialog = builder.create()
        // Tapping outside closes the dialog, which goes through onDismiss and reports a cancel
        // unless a submit has succeeded.
        dialog.setCanceledOnTouchOutside(true)

        if (context != null) {
            val colorDrawable = ColorDrawable(
                ContextCompat.getColor(
                    context,
                    android.R.color.transparent
                )
            )
            // The transparent background is inset by 20 pixels on each side, so the layout's own
            // background shows with a margin around it.
            val insetDrawable =
                InsetDrawable(colorDrawable, 20)
            dialog.window!!.setBackgroundDrawable(insetDrawable)
        } else {
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }

        return dialog
    }

    fun onCloseTap() {
        dismiss()
    }

    // This runs for every close path, including the close button, tapping outside and the delayed
    // dismiss after success.
    override fun onDismiss(dialog: DialogInterface) {
        // submitSuccess is set in notifyListenerAndDismiss before the delayed dismiss, so a
        // successful completion never also reports a cancel.
        if (listener != null && !submitSuccess) {
            listener!!.dialogCanceled(milestoneID)
        }
        super.onDismiss(dialog)
    }

    // Public Methods

    private val mMilestoneDataSourceReceiver = object : BroadcastReceiver() {
        // Both registered actions come here, and any other action is ignored.
        override fun onReceive(context: Context?, intent: Intent?) {
            val event = intent?.action
            if (intent == null || event == null) {
                return
            }
            when (event) {
                "completeSucceeded" -> {
                    handleMilestoneCompleteSuccess()
                }
                "completeFailed" -> {
                    // A failure broadcast is expected to carry a PFLRequestError under
                    // "clientError", and its error code decides the error alert shown.
                    val error: PFLRequestError =
                            intent.getParcelableExtra(
                                "clientError"
                            )
                    handleMilestoneCompleteFailure(
                        error.errorCode
                    )
                }
            }
        }
    }

    // Called back by DatePickerFragment; the picked date only updates the field's text, which
    // onSubmit parses.
    override fun onDatePicked(year: Int, month: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        // Calendar.set keeps the current time of day, but the long-year format shows only the
        // date, so the parse in onSubmit drops the time.
        calendar.set(year, month, dayOfMonth)
        val sdf = getLongYearDateFormatter()
        binding?.date?.setText(sdf.format(calendar.time))
    }

    // Private Methods

    inner class FocusChangeListener : View.OnFocusChangeListener {
        /**
         * Only gaining focus hides the keyboard; losing focus does nothing.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                v?.let { hideKeyboard(it) }
            }
        }
    }

    // The message is read before focus is cleared and the keyboard is hidden, then the date text
    // is checked and the completion request is sent.
    private fun onSubmit() {
        val message = binding?.message?.text
        binding?.message?.clearFocus()
        binding?.submitButton?.let { hideKeyboard(it) }
        val dateText = binding?.date?.text
        if (dateText != null) {
            // The date comes from parsing the displayed text, so it is always a whole day at
            // midnight.
            val date = getLongYearDateFormatter().parse(dateText.toString())
            val pastCalendar = Calendar.getInstance()
            pastCalendar.clear()
            // The earliest allowed date is 1 January 1970; clear() resets the time fields so the
            // limit is midnight on that day.
            pastCalendar.set(1970, Calendar.JANUARY, 1)
            val pastDate = pastCalendar.time
            // LocalDate().toDate() is today at midnight, so today passes this check and tomorrow
            // or later is rejected.
            if (date.after(LocalDate().toDate())) {
                showErrorAlertView(
                    context!!, resources.getString(R.string.invalid_date),
                    resources.getString(R.string.date_in_future_error)
                )
                return
            } else if (date.before(pastDate)) {
                showErrorAlertView(
                    context!!, resources.getString(R.string.invalid_date),
                    resources.getString(
                        R.string.date_in_past_error
                    )
                )
                return
            } else if (context != null
                && (milestoneID != null || momentID != null)
            ) {
                // The request needs a context and at least one ID; otherwise submit does nothing
                // and shows no error.
                val milestoneDataSource = getOrCreateMilestoneDataSource(
                    context!!
                )
                // In edit mode the moment's own milestone ID is used; the milestone argument is
                // the fallback, and with neither a generic error is shown.
                val milestoneId = moment?.milestoneId
                if (milestoneId != null) {
                    milestoneDataSource
                        .completeMilestone(
                            milestoneId, date, null, message.toString()
                        )
                } else if (milestoneID != null) {
                    milestoneDataSource.completeMilestone(
                        milestoneID!!,
                        date, null, message.toString()
                    )
                } else {
                    showErrorAlertView(context!!)
                    return
                }
                // The spinner and confetti start once the request is sent, without waiting for the
                // broadcast result; the broadcast handlers hide the spinner again.
                binding?.progressBar?.visibility = View.VISIBLE
                playConfettiAnimation(
                    context!!,
                    binding?.confettiView!!
                )
                // Recording the start time lets the dismiss wait until the confetti has played for
                // 2.5 seconds.
                confettiStartTime = System.currentTimeMillis()
            }
        }
    }

    // On success the rate-app prompt may be shown first, with this fragment as its listener;
    // without a context or fragment manager the dialog closes at once.
    private fun handleMilestoneCompleteSuccess() {
        binding?.progressBar?.visibility = View.GONE
        val context = context
        val fragmentManager = fragmentManager
        if (context != null && fragmentManager != null) {
            val appFlagsDataSource = createDefaultAppFlagsManager(context)
            RateAppDialogFragment.maybeShowRatingPromptAfterMilestoneComplete(
                fragmentManager, appFlagsDataSource.appFlags, this
            )
        } else {
            this.notifyListenerAndDismiss()
        }
    }

    // The dialog is closed only after the rating prompt reports that it was dismissed.
    override fun ratingPromptDismissed() {
        this.notifyListenerAndDismiss()
    }

    // Tells the listener first, then marks success and schedules the dismiss, so onDismiss does
    // not report a cancel.
    private fun notifyListenerAndDismiss() {
        if (listener != null) {
            listener!!.milestoneMarkedComplete(milestoneID)
        }

        // Ensure that the confetti has shown completely before dismissing
        var dismissDelay = (2500L
                - (System.currentTimeMillis() - confettiStartTime))
        // For example, a success 1000 ms after the confetti started waits 1500 ms, and one 3000 ms
        // after gives -500, which is clamped to 0.
        if (dismissDelay < 0) {
            dismissDelay = 0
        }
        submitSuccess = true
        Handler().postDelayed({
            // A dismiss after onSaveInstanceState would commit a fragment transaction after the
            // state was saved, so it is skipped then.
            if (!saveInstanceStateCalled) {
                Log.v("JORDAN", "DISMISSING DIALOG")
                this.dismiss()
            }
        }, dismissDelay
        )
    }

    // Only the spinner is hidden and an error is shown, so the dialog stays open with its input
    // for another try.
    private fun handleMilestoneCompleteFailure(serverErrorCode: Int) {
        binding?.progressBar?.visibility = View.GONE
        context?.let {
            showErrorAlertView(it, null, null, serverErrorCode)
        }
    }

    // The view supplies the window token for InputMethodManager, so any view in the dialog works.
    private fun hideKeyboard(view: View) {
        val context = context
        if (context != null) {
            val imm = context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    companion object {

        // Public Methods
        @JvmStatic
        fun newInstance(
            milestoneId: String?,
            momentId: String?, listener: MilestoneCompleteListener
        ): MilestoneCompleteDialogFragment {
            val fragment =
                    MilestoneCompleteDialogFragment()
            val args = Bundle()
            // Only IDs that are not null are stored, and onCreate reads back null for a missing
            // key.
            if (milestoneId != null) {
                args.putString("com.valnotro.playfully.MILESTONE_ID", milestoneId)
            }
            if (momentId != null) {
                args.putString("com.valnotro.playfully.MOMENT_ID", momentId)
            }
            fragment.arguments = args
            // The listener is stored in a field, not in the arguments Bundle.
            fragment.listener = listener
            return fragment
        }

    }
}
