/*
 * Mutable holder for two completion counters, both starting at zero.
 */
package com.valnotro.viewmodels

class RatingFlags {
    var numActivitiesComplete: Int = 0
    var numMilestonesComplete: Int = 0
}
