/*
 * Describes one invite-list row: its type selects the intro, child or submit row, and child rows
 * carry a profile and a selection.
 */
package com.valnotro.playfully.settings.caregivers

import com.valnotro.viewmodels.ChildProfile

//
// SendCaregiverInviteListItem
//

data class SendCaregiverInviteListItem (val type: Int) {
    var selected = true
    var child: ChildProfile? = null
}

//
// Invite list constants
//

const val SEND_INVITE_TYPE_INTRO = 0
const val SEND_INVITE_TYPE_CHILD = 1
const val SEND_INVITE_TYPE_SUBMIT = 2
