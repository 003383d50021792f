package com.valnotro.playfully.settings.caregivers

/**
 * Protocol used to respond to click events on actions from the
 * [InviteCaregiversViewHolderLinkedCaregiver] and
 * [InviteCaregiversViewHolderPendingInvite] views.
 */
interface InviteCaregiversClickListener {
    /**
     * Each callback gets the whole tapped item, so handlers read its caregiver, invite or title
     * rather than an adapter position.
     */
    fun onInviteTapped(listItem: InviteCaregiversListItem)

    fun onResendTapped(listItem: InviteCaregiversListItem)

    fun onDeleteTapped(listItem: InviteCaregiversListItem)

    fun onAcceptTapped(listItem: InviteCaregiversListItem)

    fun onDeclineTapped(listItem: InviteCaregiversListItem)

    fun onUnlinkTapped(listItem: InviteCaregiversListItem)
}
