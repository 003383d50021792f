package com.valnotro.playfully.views

/***************************************
 ***************************************
 **************** Listeners ************
 ***************************************
 **************************************/

// onAgeConfirmationSubmitted is called when the user has confirmed age after confirmation
interface AddChildFormBirthdateListener {
    /**
     * Carries no data; the listener must read whatever it needs from the form.
     */
    fun onAgeConfirmationSubmitted()
}
