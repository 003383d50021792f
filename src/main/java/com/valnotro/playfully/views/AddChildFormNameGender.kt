/*
 * Collects a child's name and a gender chosen from a spinner of three labels. The init block
 * inflates the layout and fills the spinner. setupAddChildNameGenderForm stores the keyboard
 * manager and, in edit mode, fills the fields from the given profile. validateForm marks blank
 * inputs and returns ChildFormNameGenderValid or ChildFormNameGenderInvalid.
 * constructChildProfileFromFormFields then writes the name and gender into a profile.
 */
package com.valnotro.playfully.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.view.View
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.google.android.material.textfield.TextInputLayout
import com.valnotro.playfully.R
import com.valnotro.playfully.firstuse.StringSpinnerAdapter
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.assignFirstAndLastName

/***************************************
 ***************************************
 ********* Public Constants ************
 ***************************************
 **************************************/

const val ChildFormNameGenderValid = 0
/**
 * The only two results validateForm returns.
 */
const val ChildFormNameGenderInvalid = 1

/**
 * The views are vals looked up once in init, so the layout must provide each id used there.
 */
class AddChildFormNameGender : ConstraintLayout {

    val childName: AppCompatEditText
    val nameInputLayout: TextInputLayout
    val genderSpinner: Spinner
    val genderLabel: TextView
    val errorLabel: TextView
    /**
     * Stored by setup and read only there, to decide whether to prefill.
     */
    private var editMode = false
    private var childProfileToEdit: ChildProfile? = null

    /***************************************
     ***************************************
     ********** Instance Variables *********
     ***************************************
     **************************************/

    private var inputMethodManager: InputMethodManager? = null


    /***************************************
     ***************************************
     ********* Initialization Code *********
     ***************************************
     **************************************/

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after the super call of whichever constructor is used, so all three share this setup.
     */
    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.add_child_form_name_gender, this, true)

        childName = findViewById(R.id.child_name)
        nameInputLayout = findViewById(R.id.child_name_wrapper)
        genderSpinner = findViewById(R.id.gender_spinner)
        genderLabel = findViewById(R.id.gender_label)
        errorLabel = findViewById(R.id.error_text)

        // List order sets the spinner positions 0, 1 and 2 that edit mode selects for codes 100,
        // 101 and 102.
        val spinnerArray = arrayListOf<String>()
        spinnerArray.add(resources.getString(R.string.male))
        spinnerArray.add(resources.getString(R.string.female))
        spinnerArray.add(resources.getString(R.string.unspecified))
        genderSpinner.adapter = StringSpinnerAdapter(context, spinnerArray, ContextCompat.getColor(context, R.color.playfullyBackgroundGray))

    }

    /**
     * Does nothing until setup stores an InputMethodManager.
     */
    private fun hideKeyboard(view: View) {
        inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /***************************************
     ***************************************
     *************** Interface *************
     ***************************************
     **************************************/

    fun setupAddChildNameGenderForm(fragmentManager: FragmentManager, inputMethodManager: InputMethodManager, editMode: Boolean, childProfile: ChildProfile?) {
        this.inputMethodManager = inputMethodManager
        this.editMode = editMode
        this.childProfileToEdit = childProfile

        // Edit mode with a null profile leaves the fields as they are, and a gender code outside
        // 100 to 102 keeps the spinner's current selection.
        if (this.editMode) {
            childProfileToEdit?.let {
                childName.setText(it.fullName)
                // Gender codes: 100 male, 101 female, 102 unspecified
                when (it.gender) {
                    100 -> genderSpinner.setSelection(0)
                    101 -> genderSpinner.setSelection(1)
                    102 -> genderSpinner.setSelection(2)
                }
            }
        }
    }

    fun validateForm() : Int {
        // Both checks always run, so every blank input gets marked, and either one failing makes
        // the result Invalid.
        var returnValue = ChildFormNameGenderValid

        // Clear any existing error message and hide it
        errorLabel.text = ""

        // Make sure the name is filled in
        if (childName.text.toString().isNotEmpty()) {
            nameInputLayout.error = ""
            nameInputLayout.isErrorEnabled = false
        } else {
            nameInputLayout.error = resources.getString(R.string.form_error_name_blank)
            nameInputLayout.isErrorEnabled = true
            returnValue = ChildFormNameGenderInvalid
        }

        // Make sure a gender is selected in the spinner
        val genderValue = genderSpinner.selectedItem as String
        // The selected item is cast to String; an empty label turns the gender label red.
        if (!genderValue.isNullOrEmpty()) {
            genderLabel.setTextColor(ContextCompat.getColor(context, R.color.playfullyTextGray))
        } else {
            genderLabel.setTextColor(ContextCompat.getColor(context, R.color.playfullyRed))
            returnValue = ChildFormNameGenderInvalid
        }

        return returnValue
    }

    /**
     * Writes into the given profile in place and returns it, or into a new one when null is
     * passed. The spinner's selected string is compared with the localized male and female labels,
     * so any other value becomes the unspecified code.
     */
    fun constructChildProfileFromFormFields(childProfile: ChildProfile?) : ChildProfile {
        val newChildProfile = ChildProfile()
        val childProfileTemp = childProfile ?: newChildProfile
        assignFirstAndLastName(childProfileTemp, childName.text.toString())
        val genderValue = genderSpinner.selectedItem
        // Gender codes: 100 male, 101 female, 102 unspecified
        childProfileTemp.gender = when (genderValue) {
            resources.getString(R.string.male) -> 100
            resources.getString(R.string.female) -> 101
            else -> 102
        }
        return childProfileTemp
    }
}
