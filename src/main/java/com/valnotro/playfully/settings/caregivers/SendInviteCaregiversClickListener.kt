/*
 * Callback through which the adapter reports a tap on the invite button.
 */
package com.valnotro.playfully.settings.caregivers

interface SendInviteCaregiversClickListener {
    fun onInviteTapped(listItem: SendCaregiverInviteListItem)
}
