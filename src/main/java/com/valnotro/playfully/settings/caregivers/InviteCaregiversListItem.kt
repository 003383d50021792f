package com.valnotro.playfully.settings.caregivers

import com.valnotro.viewmodels.Caregiver
import com.valnotro.viewmodels.Invite

// MARK: Types of list items for the adapter

const val INVITE_CAREGIVERS_TYPE_INVITE = 0
const val INVITE_CAREGIVERS_TYPE_SECTION_HEADER = 1
const val INVITE_CAREGIVERS_TYPE_PENDING_INVITATION = 2
const val INVITE_CAREGIVERS_TYPE_LINKED_CAREGIVER = 3

/**
 * The main data type used in [InviteCaregiversAdapter]'s list. It can either be a button to
 * invite a permission caregiver, a section header, a pending invitation, or a linked caregiver.
 */
data class InviteCaregiversListItem(val type: Int) {

    /**
     * Body properties sit outside equals, hashCode and copy, so items of one type compare equal
     * whatever these fields hold.
     */
    var caregiver: Caregiver? = null

    var invite: Invite? = null

    var title: String? = null

    var wasSent: Boolean = false

}
