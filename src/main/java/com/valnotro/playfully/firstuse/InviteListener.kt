/*
 * Callbacks that let a host take over the controller's invite accept and decline handling.
 */
package com.valnotro.playfully.firstuse

interface InviteListener {
    fun onInviteAccepted()
    fun onInviteDeclined()
}
