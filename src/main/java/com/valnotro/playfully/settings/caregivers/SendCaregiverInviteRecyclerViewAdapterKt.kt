/*
 * Holds the relationship labels offered in the invite form's spinner and builds the invite prompt.
 * buildInvitePrompt picks the multiple-children string only when the profile manager reports more
 * than one primary child; a null list counts as zero.
 */
@file:JvmName("SendCaregiverInviteRecyclerViewAdapterKt")

package com.valnotro.playfully.settings.caregivers

import android.content.Context

import com.valnotro.controllers.ProfileManager
import com.valnotro.playfully.R

const val RelationshipUnspecifiedString = "Unspecified"
const val RelationshipMotherString = "Mother"
const val RelationshipFatherString = "Father"
const val RelationshipCaregiverString = "Caregiver"
const val RelationshipGrandparentString = "Grandparent"
const val RelationshipAuntString = "Aunt"
const val RelationshipUncleString = "Uncle"

internal fun buildInvitePrompt(context: Context, profileManager: ProfileManager) : String {
    if (profileManager.getPrimaryChildren()?.size ?: 0 > 1) {
        return context.getString(R.string.send_invite_prompt_multiple_children)
    }
    return context.getString(R.string.send_invite_prompt)
}
