package com.valnotro.playfully.views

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
 * Original due date falls before the birthdate. Values match the public ChildFormBirthdate
 * constants.
 */
private const val OrigDueDateBeforeBirthdate = 4
