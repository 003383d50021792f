package com.valnotro.playfully.views

import com.valnotro.viewmodels.ChildProfile

/***************************************
 ***************************************
 **************** Listeners ************
 ***************************************
 **************************************/

// onDeleteTapped is called when delete is tapped
// onValidFormSubmitted is called when form data is valid and can be submitted
interface AddChildFormListener {
    fun onDeleteTapped(childProfileTmp: ChildProfile)
    /**
     * Receives the profile built from the form fields, which may be the one being edited.
     */
    fun onValidFormSubmitted(childProfileTmp: ChildProfile)
}
