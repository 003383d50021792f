package com.valnotro.playfully.views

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
 * Original due date falls before the birthdate. Same numbers as the private codes in
 * AddChildForm.kt.
 */
const val ChildFormBirthdateOrigDueDateBeforeBirthdate = 4
