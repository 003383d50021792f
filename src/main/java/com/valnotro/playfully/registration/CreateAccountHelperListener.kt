/*
 * Callbacks through which CreateAccountHelper reports errors, token retrieval and finished
 * sign-up.
 */
package com.valnotro.playfully.registration

interface CreateAccountHelperListener {

    fun showError(errorMessage: String?)
    fun onTokenComplete(token: String?)
    fun onCreateAccountComplete()
}
