/*
 * Plain data holder for an invitation: inviter, invitee name and email, accepted invitee, status,
 * last send time and child IDs.
 */
package com.valnotro.viewmodels

import java.util.ArrayList
import java.util.Date

class Invite {
    /**
     * Must be assigned before it is read, or Kotlin throws on access.
     */
    lateinit var inviteId: String
    var inviterId: String? = null
    var inviteeName: String? = null
    var inviteeEmail: String? = null
    var inviterName: String? = null
    var acceptedInviteeId: String? = null
    var status: Int? = null
    var lastSent: Date? = null
    var childIds: ArrayList<String>? = null
    var relationship : Int? = null
}
