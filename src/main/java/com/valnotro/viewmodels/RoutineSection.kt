/*
 * Groups routines under a required title; the subtitle and routine list may be null.
 */
package com.valnotro.viewmodels

import java.util.ArrayList

class RoutineSection {
    lateinit var title: String
    var subtitle: String? = null
    var routines: ArrayList<Routine>? = null
}
