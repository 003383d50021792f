/*
 * Callback that a caller supplies, run when the rating prompt finishes or is skipped.
 */
package com.valnotro.playfully

interface RateAppDialogListener {
    fun ratingPromptDismissed()
}
