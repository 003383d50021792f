/*
 * Pair of callbacks through which AcceptInviteView reports which of its two buttons the user
 * tapped.
 */
package com.valnotro.playfully.views

/***************************************
 ***************************************
 **************** Listener ***************
 ***************************************
 **************************************/

interface AcceptInviteListener {
    fun onInviteAccepted()
    fun onInviteDeclined()
}
