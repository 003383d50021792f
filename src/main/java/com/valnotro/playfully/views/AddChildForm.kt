/*
 * Single-screen form for entering or editing a child: name, gender, birthdate and, when the
 * preemie box is checked, an original due date. The init block inflates the layout, hides the
 * due-date parts and wires the preemie toggle, the gender spinner, and the submit and delete
 * buttons. setupAddChildForm must then supply the listener, the keyboard manager and the fragment
 * manager. It also attaches the date pickers and, in edit mode, fills the fields from a profile.
 * Submitting runs validateForm, and only a valid result or a confirmed age dialog builds a new
 * ChildProfile from the fields and hands it to the listener.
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
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.valnotro.playfully.R
import com.valnotro.playfully.firstuse.StringSpinnerAdapter
import com.valnotro.utilities.longYearDateFormatter
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.assignFirstAndLastName
import com.valnotro.viewmodels.getMonthsFromDate
import java.util.Calendar
import org.joda.time.LocalDate

/***************************************
 ***************************************
 ********** Private Constants **********
 ***************************************
 **************************************/

// the birthdate data provided is valid:
private const val Valid = 0

// birthdate data provided is invalid:
private const val Invalid = 1

// birthdate data is valid but child's age must be confirmed:
private const val ConfirmAge = 2

// child is too old:
private const val BirthdayTooOld = 3

/**
 * Last of five result codes, numbered the same as the integers validateForm returns and the submit
 * listener switches on.
 */
private const val OrigDueDateBeforeBirthdate = 4

/**
 * Every view reference is a val looked up once in init, so the layout must provide every id used
 * there.
 */
class AddChildForm : ConstraintLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    val childName: AppCompatEditText
    val nameInputLayout: TextInputLayout
    val birthdate: AppCompatEditText
    val birthdateInputLayout: TextInputLayout
    val originalDueDate: AppCompatEditText
    val dueDateWrapper: TextInputLayout
    val ageLabel: TextView
    val correctedAgeLabel: TextView
    val preemieCheck: CheckedTextView
    val genderSpinner: Spinner
    val genderLabel: TextView
    val submitButton: MaterialButton
    val deleteButton: MaterialButton
    val errorLabel: TextView

    /**
     * One picker listener per date field; each writes the picked date back into its own field.
     */
    private var birthdateListener: ChildFormDatePickerListener? = null
    private var dueDateListener: ChildFormDatePickerListener? = null
    /**
     * Null until setupAddChildForm, so hideKeyboard does nothing before then.
     */
    private var inputMethodManager: InputMethodManager? = null

    /**
     * Receives a freshly built profile on a valid submit or a confirmed age, and the edited
     * profile on delete.
     */
    internal var formListener: AddChildFormListener? = null
    private var editMode = false
    /**
     * Read only to prefill the fields in edit mode and to pass to onDeleteTapped; submitting never
     * changes it, because a new profile is built instead.
     */
    internal var childProfileToEdit: ChildProfile? = null
    internal var allowDelete = false

    init {
        LayoutInflater.from(context).inflate(R.layout.add_child_form, this, true)
        childName = findViewById(R.id.child_name)
        nameInputLayout = findViewById(R.id.child_name_wrapper)
        birthdate = findViewById(R.id.birthdate)
        birthdateInputLayout = findViewById(R.id.birthdate_wrapper)
        originalDueDate = findViewById(R.id.due_date)
        dueDateWrapper = findViewById(R.id.due_date_wrapper)
        ageLabel = findViewById(R.id.age_label)
        correctedAgeLabel = findViewById(R.id.corrected_age_label)
        preemieCheck = findViewById(R.id.preemie_checkbox)
        genderSpinner = findViewById(R.id.gender_spinner)
        genderLabel = findViewById(R.id.gender_label)
        submitButton = findViewById(R.id.submit_button)
        deleteButton = findViewById(R.id.delete_button)
        errorLabel = findViewById(R.id.error_text)

        // The due date and corrected age apply only to preemies, so they start hidden until the
        // box is checked.
        dueDateWrapper.visibility = View.GONE
        correctedAgeLabel.visibility = View.GONE
        birthdateListener = ChildFormDatePickerListener(birthdate)
        dueDateListener = ChildFormDatePickerListener(originalDueDate)

        // The handler flips the checked state itself and swaps the check drawable. When the box
        // becomes checked it shows the due-date field and corrected age; when unchecked it hides
        // them. Hiding keeps any typed due date, but that date is ignored while the box is
        // unchecked.
        preemieCheck.setOnClickListener {
            val checkedTextView = it as CheckedTextView
            if (checkedTextView.isChecked) {
                checkedTextView.checkMarkDrawable = ContextCompat.getDrawable(context, R.drawable.ic_unchecked_box)
                dueDateWrapper.visibility = View.GONE
                correctedAgeLabel.visibility = View.GONE
                checkedTextView.isChecked = false
            } else {
                checkedTextView.checkMarkDrawable = ContextCompat.getDrawable(context, R.drawable.ic_checked_box)
                dueDateWrapper.visibility = View.VISIBLE
                correctedAgeLabel.visibility = View.VISIBLE
                checkedTextView.isChecked = true
            }
        }

        // Order matters: positions 0, 1 and 2 correspond to gender codes 100, 101 and 102 when
        // prefilling. These strings are also what constructChildProfileFromFormFields compares the
        // selection against.
        val genderList = ArrayList<String>()
        genderList.add(resources.getString(R.string.male))
        genderList.add(resources.getString(R.string.female))
        genderList.add(resources.getString(R.string.unspecified))
        genderSpinner.adapter = StringSpinnerAdapter(context, genderList, ContextCompat.getColor(context, R.color.playfullyBackgroundGray))

        submitButton.text = resources.getString(R.string.submit)
        submitButton.setOnClickListener {
            // result codes come from validateForm()
            when (validateForm()) {
                // Code 0 means the form is valid, so a new profile is built and sent before the
                // keyboard is hidden.
                0 -> {
                    formListener?.onValidFormSubmitted(constructChildProfileFromFormFields())
                    hideKeyboard(submitButton)
                }
                1 -> errorLabel.text = resources.getString(R.string.form_error_fields_blank)
                // Code 2 means the confirm-age dialog is already showing; its Yes button does the
                // submitting, so nothing happens here.
                2 -> {}
                3,
                4 -> errorLabel.text = resources.getString(R.string.form_error_fix_errors)
            }
        }

        // The label is uppercased in code using the default locale, rather than used as-is from
        // resources.
        deleteButton.text = context.getString(R.string.delete_child).toUpperCase()
        deleteButton.setOnClickListener {
            // Acts only when setup enabled deletion; the profile passed to setup must then be
            // non-null, or the !! throws.
            if (allowDelete) formListener?.onDeleteTapped(childProfileToEdit!!)
        }

        // Puts the cursor in the name field as soon as the form is created.
        childName.requestFocus()
    }

    /**
     * Builds a new ChildProfile from the current field texts. Callers must validate first, because
     * both date fields are parsed without checks. Gender is found by comparing the spinner's
     * selected string with the localized labels, so any text other than male or female maps to the
     * unspecified code. The due date is read only while the preemie box is checked.
     */
    internal fun constructChildProfileFromFormFields(): ChildProfile  {
        val childProfile = ChildProfile()
        assignFirstAndLastName(childProfile, childName.text.toString())
        // gender codes: 100 male, 101 female, 102 unspecified
        when (genderSpinner.selectedItem) {
            resources.getString(R.string.male) -> { childProfile.gender = 100 }
            resources.getString(R.string.female) -> { childProfile.gender = 101 }
            else -> { childProfile.gender = 102 }
        }

        childProfile.birthdate = longYearDateFormatter.parse(birthdate.text.toString())
        if (preemieCheck.isChecked) {
            childProfile.originalDueDate = longYearDateFormatter.parse(originalDueDate.text.toString())
        }
        return childProfile
    }

    /**
     * Closes the soft keyboard for the given view's window; does nothing until setupAddChildForm
     * stores an InputMethodManager.
     */
    internal fun hideKeyboard(view: View) {
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Must be called after construction. It stores the listener and keyboard manager and attaches
     * the tap handlers that open date pickers. It shows the delete button only when allowDelete is
     * true and, in edit mode with a non-null profile, fills the fields. Prefilling uses append, so
     * it adds to whatever text the fields already hold.
     */
    fun setupAddChildForm(fragmentManager: FragmentManager,
                          inputMethodManager: InputMethodManager,
                          listener: AddChildFormListener,
                          editMode: Boolean, childProfile: ChildProfile?,
                          allowDelete: Boolean) {
        formListener = listener
        this.inputMethodManager = inputMethodManager
        this.editMode = editMode
        childProfileToEdit = childProfile

        deleteButton.visibility = View.GONE
        if (allowDelete) {
            this.allowDelete = true
            deleteButton.visibility = View.VISIBLE
        }

        // Tapping the birthdate hides the keyboard, then opens a picker preset to the date already
        // in the field, or with no preset when the field is empty.
        birthdate.setOnClickListener {
            hideKeyboard(birthdate)
            var year: Int? = null
            var month: Int? = null
            var day: Int? = null
            if (birthdate.text.toString().isNotEmpty()) {
                val calendar = Calendar.getInstance()
                calendar.time = longYearDateFormatter.parse(birthdate.text.toString())
                year = calendar.get(Calendar.YEAR)
                // Calendar.MONTH is zero-based, so March gives 2, which is the same form the
                // picker listener later passes to Calendar.set.
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            }
            // birthdateListener is assigned in init, so this !! cannot fail.
            val datePickerFragment = DatePickerFragment.newInstance(birthdateListener!!, year, month, day)
            datePickerFragment.show(fragmentManager, "DatePicker")
        }

        // Works like the birthdate handler, but is preset from the due-date field and writes back
        // to it.
        originalDueDate.setOnClickListener {
            hideKeyboard(originalDueDate)
            var year: Int? = null
            var month: Int? = null
            var day: Int? = null
            if (originalDueDate.text.toString().isNotEmpty()) {
                val calendar = Calendar.getInstance()
                calendar.time = longYearDateFormatter.parse(originalDueDate.text.toString())
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)
            }
            val datePickerFragment = DatePickerFragment.newInstance(dueDateListener!!, year, month, day)
            datePickerFragment.show(fragmentManager, "DatePicker")
        }

        // Edit mode without a profile leaves the form blank.
        if (editMode && childProfileToEdit != null) {
            val fullName = childProfileToEdit!!.fullName
            childName.append(fullName)

            // A gender code other than 100, 101 or 102 leaves the spinner on its current
            // selection.
            when (childProfileToEdit!!.gender) {
                100 -> genderSpinner.setSelection(0)
                101 -> genderSpinner.setSelection(1)
                102 -> genderSpinner.setSelection(2)
            }

            if (childProfileToEdit!!.birthdate != null) {
                birthdate.append(longYearDateFormatter.format(childProfileToEdit!!.birthdate!!))
                val months = getMonthsFromDate(childProfileToEdit!!.birthdate!!)
                // Shows the age in months, with the plural form chosen by the count.
                ageLabel.text = resources.getQuantityString(R.plurals.number_of_months, months, months)
            }

            // A stored due date marks the child as a preemie, so the box, its drawable and the
            // due-date views are set as if the user had checked it.
            if (childProfileToEdit!!.originalDueDate != null) {
                preemieCheck.isChecked = true
                preemieCheck.checkMarkDrawable = ContextCompat.getDrawable(context, R.drawable.ic_checked_box)
                dueDateWrapper.visibility = View.VISIBLE
                correctedAgeLabel.visibility = View.VISIBLE
                originalDueDate.append(longYearDateFormatter.format(childProfileToEdit!!.originalDueDate!!))

                // Corrected age is the month count from the due date instead of from the
                // birthdate.
                val months = getMonthsFromDate(childProfileToEdit!!.originalDueDate!!)
                correctedAgeLabel.text = resources.getQuantityString(R.plurals.corrected_number_of_months, months, months)
            }
        }
    }

    // Returns 0 when valid, 1 when a required field is empty, 2 when a confirmation dialog was shown,
    // 3 when the child is too old and 4 when the due date is before the birthdate.
    internal fun validateForm(): Int {
        // Each failing check overwrites errorState, so the last failing check decides the code,
        // not the most severe one. For a preemie, a too-old birthdate (3) with a blank due date
        // ends as 1. A too-old birthdate with a due date before it ends as 4.
        var errorState = 0
        // Clears the summary error; the submit listener sets it again for codes 1, 3 and 4.
        errorLabel.text = ""

        if (childName.text.toString().isEmpty()) {
            errorState = 1
            nameInputLayout.apply {
                error = resources.getString(R.string.form_error_name_blank)
                isErrorEnabled = true
            }
        } else {
            nameInputLayout.apply {
                error = ""
                isErrorEnabled = false
            }
        }

        if (birthdate.text.isNullOrEmpty()) {
            errorState = 1
            birthdateInputLayout.apply {
                error = resources.getString(R.string.form_error_birthdate_blank)
                isErrorEnabled = true
            }
        } else {
            val birthDate = longYearDateFormatter.parse(birthdate.text.toString())
            // More than 36 months counts as too old, so a child of exactly 36 months still passes.
            if (getMonthsFromDate(birthDate) > 36) {
                errorState = 3
                birthdateInputLayout.apply {
                    error = resources.getString(R.string.form_error_birthdate_too_old)
                    isErrorEnabled = true
                }
            } else {
                birthdateInputLayout.apply {
                    error = ""
                    isErrorEnabled = false
                }
            }
        }

        // The selected item is cast to String; an empty label turns the gender label red and
        // counts as a blank field.
        val selectedGender = genderSpinner.selectedItem as String
        if (selectedGender.isNotEmpty()) {
            genderLabel.setTextColor(ContextCompat.getColor(context, R.color.playfullyTextGray))
        } else {
            genderLabel.setTextColor(ContextCompat.getColor(context, R.color.playfullyRed))
            errorState = 1
        }

        // two options
        // preemie box is checked, so both fields need a date
        // preemie box is unchecked, so the due date isn't validated
        if (preemieCheck.isChecked) {
            // Repeats the blank-birthdate check, so a preemie without a birthdate is reported as
            // blank rather than having its dates compared.
            if (birthdate.text.isNullOrEmpty()) {
                errorState = 1
                birthdateInputLayout.apply {
                    error = resources.getString(R.string.form_error_birthdate_blank)
                    isErrorEnabled = true
                }
            } else {
                if (originalDueDate.text.isNullOrEmpty()) {
                    errorState = 1
                    dueDateWrapper.apply {
                        error = resources.getString(R.string.form_error_due_date_blank)
                        isErrorEnabled = true
                    }
                } else {
                    // make sure due date isn't before birthdate
                    val originalDueDate = longYearDateFormatter.parse(originalDueDate.text.toString())
                    val birthdate = longYearDateFormatter.parse(birthdate.text.toString())

                    // A due date on the same day as the birthdate passes; only a strictly earlier
                    // one is an error.
                    if (originalDueDate < birthdate) {
                        errorState = 4
                        dueDateWrapper.apply {
                            error = resources.getString(R.string.form_error_due_date_before_birthdate)
                            isErrorEnabled = true
                        }
                    } else {
                        dueDateWrapper.apply {
                            error = ""
                            isErrorEnabled = false
                        }
                    }
                }
            }
        } else {
            // With the box unchecked the due date is ignored, so any due-date error left from
            // earlier is cleared.
            dueDateWrapper.apply {
                error = ""
                isErrorEnabled = false
            }
        }

        // Only a form that passed every check gets the date-confirmation step, and the birthdate
        // here is known to be non-empty. LocalDate().toDate() is the start of today. A birthdate
        // after it shows the future-date dialog, and one equal to it shows the today dialog.
        // Either case returns 2, which the submit listener ignores.
        if (errorState == 0) {
            val birthDate = longYearDateFormatter.parse(birthdate.text.toString())
            if (birthDate.after(LocalDate().toDate())) {
                errorState = 2
                showConfirmAgeDialog(resources.getString(R.string.future_birthdate_confirmation))
            } else if (birthDate == LocalDate().toDate()) {
                errorState = 2
                showConfirmAgeDialog(resources.getString(R.string.today_birthdate_confirmation))
            }
        }

        return errorState
    }

    /**
     * Yes builds a new profile from the fields and submits it without running validateForm again;
     * No only closes the dialog and leaves the form unchanged.
     */
    fun showConfirmAgeDialog(message: String) {
        val alertDialog = AlertDialog.Builder(context, R.style.ErrorDialogTheme).create()
        alertDialog.setTitle(resources.getString(R.string.confirm_age))
        alertDialog.setMessage(message)
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.yes)) { dialog, _ ->
            dialog.dismiss()
            formListener?.onValidFormSubmitted(constructChildProfileFromFormFields()) }
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.no)) { dialog, _ -> dialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Writes the picked date into its bound field as formatted text and clears the summary error.
     * It then refreshes the age label and clears the error for whichever field it is bound to,
     * matched by identity against birthdate or originalDueDate.
     */
    inner class ChildFormDatePickerListener(private val dateField: EditText) : DatePickerListener {
        override fun onDatePicked(year: Int, month: Int, day: Int) {
            // After set(year, month, day) the fresh Calendar still holds the current time of day,
            // so only the date part changes before the months are counted.
            val calendar = Calendar.getInstance()

            // January is 0. Feb is 1 and so on...
            calendar.set(year, month, day)
            dateField.setText(longYearDateFormatter.format(calendar.time))

            // clear any error labels
            errorLabel.text = ""

            // change our UI
            val months = getMonthsFromDate(calendar.time)

            if (dateField == birthdate) {
                ageLabel.text = resources.getQuantityString(R.plurals.number_of_months, months, months)
                birthdateInputLayout.error = ""
                birthdateInputLayout.isErrorEnabled = false
            } else if (dateField == originalDueDate) {
                correctedAgeLabel.text = resources.getQuantityString(R.plurals.corrected_number_of_months, months, months)
                dueDateWrapper.error = ""
                dueDateWrapper.isErrorEnabled = false
            }
        }
    }
}
