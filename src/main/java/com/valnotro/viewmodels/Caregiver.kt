/*
 * Holds a caregiver's id, names and email. lastName is the only optional field.
 */
package com.valnotro.viewmodels

class Caregiver {
    /** Required. */
    lateinit var caregiverID: String

    /** Required. */
    lateinit var firstName: String

    var lastName: String? = null

    /** Required. */
    lateinit var email: String
}
