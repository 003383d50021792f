/*
 * Builds a readable phrase naming the skill categories present in a milestone map, in the fixed
 * order physical, language, social, cognitive, joined in the form "a, b and c".
 */
@file:JvmName("MilestoneThumbnailContainerKt")

package com.valnotro.playfully.views

import com.valnotro.viewmodels.Milestone

import java.util.ArrayList
import java.util.HashMap

/**
 * Returns null for a null map and "" when none of the four keys maps to a non-null list.
 * justForFun is never included.
 */
fun getOrderedSkillString(milestoneMap: HashMap<String, ArrayList<Milestone>>?) : String? {

    if (milestoneMap == null) {
        return null
    }

    var orderedSkillName : ArrayList<String> = ArrayList()

    // preserve ordering
    if (milestoneMap.size > 0) {
        val physicalSkills = milestoneMap["physical"]
        val languageSkills = milestoneMap["language"]
        val socialSkills = milestoneMap["social"]
        val cognitiveSkills = milestoneMap["cognitive"]

        if (physicalSkills != null) {
            orderedSkillName.add("physical".toLowerCase())
        }
        if (languageSkills != null) {
            orderedSkillName.add("language".toLowerCase())
        }
        if (socialSkills != null) {
            orderedSkillName.add("social".toLowerCase())
        }
        if (cognitiveSkills != null) {
            orderedSkillName.add("cognitive".toLowerCase())
        }

    }

    if (orderedSkillName.isEmpty()) {
        return ""
    }

    // With three names, allButTheLast joins to "physical, language", and " and social" is appended
    // after it. With one name the prefix is empty and the name is appended on its own.
    val allButTheLast = orderedSkillName.subList(0, orderedSkillName.size - 1)
    var skillString = allButTheLast.joinToString()
    if (orderedSkillName.size > allButTheLast.size) {
        if (orderedSkillName.size == 1) {
            skillString += orderedSkillName[orderedSkillName.size - 1]
        } else {
            skillString += " and " + orderedSkillName[orderedSkillName.size - 1]
        }
    }

    return skillString

}
