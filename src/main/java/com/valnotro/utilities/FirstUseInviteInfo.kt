/*
 * Holds the nullable names, subject line and id of a first-use invite.
 */
package com.valnotro.utilities

data class FirstUseInviteInfo(
    val inviterName: String?,
    val inviteeName: String?,
    val subjectLine: String?,
    val childName: String?,
    val inviteId: String?
)
