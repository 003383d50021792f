/*
 * Collects a child's birthdate and, when the preemie box is checked, an original due date, and
 * shows the age in months for each. Each constructor inflates the layout and wires the preemie
 * toggle. setupAddChildBirthdateForm then attaches the date pickers and, in edit mode, fills the
 * fields from a profile. validateForm sets the field errors and the summary text itself. A result
 * of 0 means constructChildProfileFromFormFields can copy both dates into a profile. A birthdate
 * of today or later instead shows a dialog whose Yes calls onAgeConfirmationSubmitted on the
 * listener.
 */
package com.valnotro.playfully.views

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputLayout
import com.valnotro.playfully.R
import com.valnotro.utilities.longYearDateFormatter
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.getMonthsFromDate
import java.util.Calendar
import org.joda.time.LocalDate

/***************************************
 ***************************************
 ********** Public Constants ***********
 ***************************************
 **************************************/

// the birthdate data provided is valid:
const val ChildFormBirthdateValid = 0

// birthdate data provided is invalid:
const val ChildFormBirthdateInvalid = 1

// birthdate data is valid but child's age must be confirmed:
const val ChildFormBirthdateConfirmAge = 2

// child is too old:
const val ChildFormBirthdateBirthdayTooOld = 3

/**
 * Last of the public result codes, numbered the same as the values validateForm returns.
 */
const val ChildFormBirthdateOrigDueDateBeforeBirthdate = 4

/**
 * The view fields are vals assigned in each constructor, so the layout must provide every id
 * looked up there.
 */
class AddChildFormBirthdate : ConstraintLayout {
    /**
     * Set by setup; only the confirm-age dialog calls it.
     */
    private var formListener: AddChildFormBirthdateListener? = null
    private var inputMethodManager: InputMethodManager? = null
    /**
     * Stored by setup; editMode and the profile are used only there, to prefill the fields.
     */
    private var editMode = false
    private var childProfileToEdit: ChildProfile? = null

    val birthdate: AppCompatEditText
    val birthdateInputLayout: TextInputLayout
    val originalDueDate: AppCompatEditText
    val dueDateWrapper: TextInputLayout
    val ageLabel: TextView
    val correctedAgeLabel: TextView
    val preemieCheck: CheckedTextView
    val errorLabel: TextView

    /**
     * One per date field, created in the constructor and handed to the matching date picker.
     */
    private var birthdateListener: ChildFormDatePickerListener? = null
    private var dueDateListener: ChildFormDatePickerListener? = null

    /**
     * There is no init block, so all three constructors repeat the same inflate, lookup and toggle
     * code; any change to that setup has to be made in each of them.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.add_child_form_birthdate, this, true)

        birthdate = findViewById(R.id.birthdate)
        birthdateInputLayout = findViewById(R.id.birthdate_wrapper)
        originalDueDate = findViewById(R.id.due_date)
        dueDateWrapper = findViewById(R.id.due_date_wrapper)
        ageLabel = findViewById(R.id.age_label)
        correctedAgeLabel = findViewById(R.id.corrected_age_label)
        preemieCheck = findViewById(R.id.preemie_checkbox)
        errorLabel = findViewById(R.id.error_text)

        // hide option for preemies initially
        dueDateWrapper.visibility = View.GONE
        correctedAgeLabel.visibility = View.GONE
        birthdateListener = ChildFormDatePickerListener(birthdate)
        dueDateListener = ChildFormDatePickerListener(originalDueDate)

        // Flips the checked state by hand and swaps the drawable, showing the due-date field and
        // corrected age only while the box is checked.
        preemieCheck.setOnClickListener { view ->
            val checkedTextView = view as CheckedTextView
            if (checkedTextView.isChecked) {
                checkedTextView.setCheckMarkDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unchecked_box))
                dueDateWrapper.visibility = View.GONE
                correctedAgeLabel.visibility = View.GONE
                checkedTextView.isChecked = false
            } else {
                checkedTextView.setCheckMarkDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checked_box))
                dueDateWrapper.visibility = View.VISIBLE
                correctedAgeLabel.visibility = View.VISIBLE
                checkedTextView.isChecked = true
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.add_child_form_birthdate, this, true)

        birthdate = findViewById(R.id.birthdate)
        birthdateInputLayout = findViewById(R.id.birthdate_wrapper)
        originalDueDate = findViewById(R.id.due_date)
        dueDateWrapper = findViewById(R.id.due_date_wrapper)
        ageLabel = findViewById(R.id.age_label)
        correctedAgeLabel = findViewById(R.id.corrected_age_label)
        preemieCheck = findViewById(R.id.preemie_checkbox)
        errorLabel = findViewById(R.id.error_text)

        // hide option for preemies initially
        dueDateWrapper.visibility = View.GONE
        correctedAgeLabel.visibility = View.GONE
        birthdateListener = ChildFormDatePickerListener(birthdate)
        dueDateListener = ChildFormDatePickerListener(originalDueDate)

        preemieCheck.setOnClickListener { view ->
            val checkedTextView = view as CheckedTextView
            if (checkedTextView.isChecked) {
                checkedTextView.setCheckMarkDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unchecked_box))
                dueDateWrapper.visibility = View.GONE
                correctedAgeLabel.visibility = View.GONE
                checkedTextView.isChecked = false
            } else {
                checkedTextView.setCheckMarkDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checked_box))
                dueDateWrapper.visibility = View.VISIBLE
                correctedAgeLabel.visibility = View.VISIBLE
                checkedTextView.isChecked = true
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.add_child_form_birthdate, this, true)

        birthdate = findViewById(R.id.birthdate)
        birthdateInputLayout = findViewById(R.id.birthdate_wrapper)
        originalDueDate = findViewById(R.id.due_date)
        dueDateWrapper = findViewById(R.id.due_date_wrapper)
        ageLabel = findViewById(R.id.age_label)
        correctedAgeLabel = findViewById(R.id.corrected_age_label)
        preemieCheck = findViewById(R.id.preemie_checkbox)
        errorLabel = findViewById(R.id.error_text)

        // hide option for preemies initially
        dueDateWrapper.visibility = View.GONE
        correctedAgeLabel.visibility = View.GONE
        birthdateListener = ChildFormDatePickerListener(birthdate)
        dueDateListener = ChildFormDatePickerListener(originalDueDate)

        preemieCheck.setOnClickListener { view ->
            val checkedTextView = view as CheckedTextView
            if (checkedTextView.isChecked) {
                checkedTextView.setCheckMarkDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unchecked_box))
                dueDateWrapper.visibility = View.GONE
                correctedAgeLabel.visibility = View.GONE
                checkedTextView.isChecked = false
            } else {
                checkedTextView.setCheckMarkDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checked_box))
                dueDateWrapper.visibility = View.VISIBLE
                correctedAgeLabel.visibility = View.VISIBLE
                checkedTextView.isChecked = true
            }
        }
    }

    /**
     * Fills a profile from the fields: the given one is changed in place and returned, or a new
     * one is made when null is passed. Both dates are parsed without checks, so validateForm
     * should have returned 0, or the age should have been confirmed, before this is called.
     */
    fun constructChildProfileFromFormFields(childProfile: ChildProfile?): ChildProfile {
        var profile = childProfile
        if (childProfile == null) {
            profile = ChildProfile()
        }
        // Inside with, bare birthdate and originalDueDate name the profile's properties, so the
        // form's text fields are reached through this@AddChildFormBirthdate.
        with(profile!!) {
            birthdate = longYearDateFormatter.parse(this@AddChildFormBirthdate.birthdate.text.toString())
            // The due date is read only while the box is checked. If it is unchecked, any
            // originalDueDate the passed-in profile already had is cleared.
            if (preemieCheck.isChecked) {
                originalDueDate = longYearDateFormatter.parse(this@AddChildFormBirthdate.originalDueDate.text.toString())
            } else {
                originalDueDate = null
            }
        }
        return profile
    }

    /**
     * Does nothing until setup stores an InputMethodManager.
     */
    private fun hideKeyboard(view: View) {
        inputMethodManager?.let {
            it.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Must be called after construction. It stores the listener and keyboard manager, and makes a
     * tap on each date field open a picker preset to that field's current value. In edit mode with
     * a profile it fills the dates. Prefilling uses setText, so it replaces any text already in
     * the fields. The tap handlers capture the fragment manager and use it each time a picker
     * opens.
     */
    fun setupAddChildBirthdateForm(
        fragmentManager: FragmentManager,
        formBirthdateListener: AddChildFormBirthdateListener,
        inputMethodManager: InputMethodManager,
        editMode: Boolean,
        childProfile: ChildProfile?
    ) {
        formListener = formBirthdateListener
        this.inputMethodManager = inputMethodManager
        this.editMode = editMode
        childProfileToEdit = childProfile

        // Hides the keyboard, then presets the picker with the field's date, or leaves it unset
        // when the field is empty.
        birthdate.setOnClickListener {
            hideKeyboard(birthdate)
            var year: Int? = null
            var month: Int? = null
            var day: Int? = null
            var birthdateValue = this@AddChildFormBirthdate.birthdate.text.toString()

            if (birthdateValue.isNotEmpty()) {
                val calendar = Calendar.getInstance()
                calendar.time = longYearDateFormatter.parse(birthdateValue)
                year = calendar.get(Calendar.YEAR)
                // Calendar.MONTH is zero-based, so March is 2, which matches what onDatePicked
                // receives and passes back to Calendar.set.
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            }

            // birthdateListener was created in the constructor, so the !! holds.
            val newFragment = DatePickerFragment.newInstance(
                birthdateListener!!,
                year,
                month,
                day
            )
            newFragment.show(fragmentManager, "DatePicker")
        }

        // Works like the birthdate handler, for the due-date field and its own listener.
        originalDueDate.setOnClickListener {
            hideKeyboard(originalDueDate)
            var year: Int? = null
            var month: Int? = null
            var day: Int? = null
            var originalDueDateValue = originalDueDate.text.toString()

            if (originalDueDateValue.isNotEmpty()) {
                val calendar = Calendar.getInstance()
                calendar.time = longYearDateFormatter.parse(originalDueDateValue)
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            }

            val newFragment = DatePickerFragment.newInstance(
                dueDateListener!!,
                year,
                month,
                day
            )
            newFragment.show(fragmentManager, "DatePicker")
        }

        if (editMode) {
            if (childProfileToEdit != null) {
                // A profile without a birthdate leaves the field and the age label empty.
                if (childProfileToEdit!!.birthdate != null) {
                    birthdate.setText(longYearDateFormatter.format(childProfileToEdit!!.birthdate))
                    val monthsFromBirth = getMonthsFromDate(childProfileToEdit!!.birthdate!!)
                    ageLabel.text = resources.getQuantityString(
                        R.plurals.number_of_months,
                        monthsFromBirth,
                        monthsFromBirth
                    )
                }
                // A stored due date marks the child as a preemie, so the box, its drawable and the
                // due-date views are set as if the user had checked it.
                if (childProfileToEdit!!.originalDueDate != null) {
                    preemieCheck.isChecked = true
                    preemieCheck.setCheckMarkDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checked_box))
                    dueDateWrapper.visibility = View.VISIBLE
                    correctedAgeLabel.visibility = View.VISIBLE
                    originalDueDate.setText(longYearDateFormatter.format(childProfileToEdit!!.originalDueDate!!))
                    // Corrected age counts months from the due date instead of from the birthdate.
                    val correctedMonthsFromBirth =
                        getMonthsFromDate(childProfileToEdit!!.originalDueDate!!)
                    correctedAgeLabel.text = resources.getQuantityString(
                        R.plurals.corrected_number_of_months,
                        correctedMonthsFromBirth,
                        correctedMonthsFromBirth
                    )
                }
            }
        }
    }

    /*
    Return values:
        --0: ok
        --1: error: blank fields
        --2: user needs to confirm correct birthdate
        --3: error: birthdate too old
        --4: error: due date is before birthdate
     */
    fun validateForm(): Int {
        // Later failing checks overwrite earlier codes. With the preemie box checked, a too-old
        // birthdate (3) and no due date ends as 1. A too-old birthdate with a due date before it
        // ends as 4.
        var error: Int = 0
        // Cleared here and set again at the end for codes 1, 3 and 4; code 2 leaves it empty.
        errorLabel.text = ""

        // Validate birthdate, ensuring that the child isn't too old
        val birthdateString = birthdate.text
        if (birthdateString.isNullOrEmpty()) {
            birthdateInputLayout.error = resources.getString(R.string.form_error_birthdate_blank)
            birthdateInputLayout.isErrorEnabled = true
            error = 1
        } else {
            val date = longYearDateFormatter.parse(birthdateString.toString())
            val monthsFromDate = getMonthsFromDate(date)
            // More than 36 months is too old; exactly 36 passes.
            if (monthsFromDate > 36) {
                birthdateInputLayout.error = resources.getString(R.string.form_error_birthdate_too_old)
                birthdateInputLayout.isErrorEnabled = true
                error = 3
            } else {
                birthdateInputLayout.error = ""
                birthdateInputLayout.isErrorEnabled = false
            }
        }

        // Validate original due date, if shown
        if (preemieCheck.isChecked) {
            val dueDate = originalDueDate.text
            // Checked again so a blank birthdate is reported as blank instead of being parsed for
            // the comparison.
            if (birthdateString.isNullOrEmpty()) {
                birthdateInputLayout.error = resources.getString(R.string.form_error_birthdate_blank)
                birthdateInputLayout.isErrorEnabled = true
                error = 1
            } else if (dueDate.isNullOrEmpty()) {
                dueDateWrapper.error = resources.getString(R.string.form_error_due_date_blank)
                dueDateWrapper.isErrorEnabled = true
                error = 1
            } else {
                val originalDate = longYearDateFormatter.parse(dueDate.toString())
                val birthDate = longYearDateFormatter.parse(birthdateString.toString())
                // compareTo below zero means the due date is strictly earlier than the birthdate;
                // the same day passes.
                if (originalDate?.compareTo(birthDate)!! < 0) {
                    dueDateWrapper.error =
                        resources.getString(R.string.form_error_due_date_before_birthdate)
                    dueDateWrapper.isErrorEnabled = true
                    error = 4
                } else {
                    dueDateWrapper.error = ""
                    dueDateWrapper.isErrorEnabled = false
                }
            }
        } else {
            // With the box unchecked the due date is not used, so any earlier due-date error is
            // cleared.
            dueDateWrapper.error = ""
            dueDateWrapper.isErrorEnabled = false
        }

        // Only a form with no errors gets the date-confirmation step. LocalDate().toDate() is the
        // start of today. A birthdate after it shows the future-date dialog, and one equal to it
        // shows the today dialog. Either case returns 2 without building a profile.
        if (error == 0) {
            val birthdate = longYearDateFormatter.parse(this@AddChildFormBirthdate.birthdate.text.toString())
            when {
                birthdate.after(LocalDate().toDate()) -> {
                    showConfirmAgeDialog(resources.getString(R.string.future_birthdate_confirmation))
                    error = 2
                }
                birthdate == LocalDate().toDate() -> {
                    showConfirmAgeDialog(resources.getString(R.string.today_birthdate_confirmation))
                    error = 2
                }
            }
        } else if (error == 1) {
            errorLabel.text = resources.getString(R.string.form_error_fields_blank)
        } else if (error == 3 || error == 4) {
            errorLabel.text = resources.getString(R.string.form_error_fix_errors)
        }

        return error
    }

    /**
     * Yes passes no profile to onAgeConfirmationSubmitted, so the listener has to read the fields
     * itself, for example through constructChildProfileFromFormFields. No only dismisses the
     * dialog and leaves the form as it is.
     */
    private fun showConfirmAgeDialog(msg: String) {
        val alertDialog: AlertDialog =
            AlertDialog.Builder(context, R.style.ErrorDialogTheme).create()
        alertDialog.setTitle(resources.getString(R.string.confirm_age))
        alertDialog.setMessage(msg)
        alertDialog.setButton(
            AlertDialog.BUTTON_POSITIVE,
            resources.getString(R.string.yes)
        ) { dialog, _ ->
            dialog.dismiss()
            formListener?.onAgeConfirmationSubmitted()
        }
        alertDialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            resources.getString(R.string.no)
        ) { dialog, _ ->
            dialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * Bound to one date field: writes the picked date into it as formatted text and clears the
     * summary error. It then updates the matching age label and clears that field's error,
     * matching the field by identity.
     */
    inner class ChildFormDatePickerListener(private val dateField: EditText) : DatePickerListener {
        override fun onDatePicked(year: Int, month: Int, day: Int) {
            // Calendar.set(year, month, day) keeps the current time of day, so only the date part
            // changes before the months are counted.
            val calendar: Calendar = Calendar.getInstance()
            calendar.set(year, month, day)
            dateField.setText(longYearDateFormatter.format(calendar.time))
            errorLabel.text = ""

            val monthsFromDate = getMonthsFromDate(calendar.time)
            if (dateField == this@AddChildFormBirthdate.birthdate) {
                ageLabel.text = resources.getQuantityString(
                    R.plurals.number_of_months,
                    monthsFromDate,
                    monthsFromDate
                )
                birthdateInputLayout.error = ""
                birthdateInputLayout.isErrorEnabled = false
            } else if (dateField == originalDueDate) {
                correctedAgeLabel.text = resources.getQuantityString(
                    R.plurals.corrected_number_of_months,
                    monthsFromDate,
                    monthsFromDate
                )
                dueDateWrapper.error = ""
                dueDateWrapper.isErrorEnabled = false
            }
        }
    }
}
