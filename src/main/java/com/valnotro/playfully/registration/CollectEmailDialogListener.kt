/*
 * Callback through which the email dialog hands over its entered text.
 */
package com.valnotro.playfully.registration

public interface CollectEmailDialogListener {
    /**
     * Called only with non-empty text, just before the dialog dismisses itself.
     */
    fun onEmailSubmitted(email: String);
}
