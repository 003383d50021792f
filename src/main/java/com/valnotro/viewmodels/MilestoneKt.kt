/*
 * Turns milestone category keys into display data: a flat milestone list in a fixed category
 * order, drawable IDs, and resolved color ints. The JvmName makes Java callers reach these
 * top-level functions through MilestoneKt. All of them use the same five keys, but each handles an
 * unknown key its own way.
 */
@file:JvmName("MilestoneKt")

package com.valnotro.viewmodels

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.valnotro.playfully.R

/**
 * Joins the lists in the order physical, language, social, cognitive, justForFun. Absent keys are
 * skipped and other keys are ignored, so an empty map gives an empty list.
 */
fun getOrderedMilestoneArrayFromMap(milestoneMap: HashMap<String, ArrayList<Milestone>>): ArrayList<Milestone> {
    val milestoneArray = ArrayList<Milestone>()
    val physicalMilestones = milestoneMap["physical"]
    val languageMilestones = milestoneMap["language"]
    val socialMilestones = milestoneMap["social"]
    val cognitiveMilestones = milestoneMap["cognitive"]
    val justForFunMilestones = milestoneMap["justForFun"]

    physicalMilestones?.let { milestoneArray.addAll(it) } //Physical should always be first
    languageMilestones?.let { milestoneArray.addAll(it) }
    socialMilestones?.let { milestoneArray.addAll(it) }
    cognitiveMilestones?.let { milestoneArray.addAll(it) }
    justForFunMilestones?.let { milestoneArray.addAll(it) }

    return milestoneArray
}

@SuppressLint("ResourceType")
@DrawableRes
fun getLargeImageResourceForMilestoneCategory(milestoneCategory: String): Int {
    // A key outside the five falls out of the when and returns 0 rather than a drawable ID.
    when(milestoneCategory) {
        "physical" -> return R.drawable.ic_physical_large
        "language" -> return R.drawable.ic_language_large
        "social" -> return R.drawable.ic_social_large
        "cognitive" -> return R.drawable.ic_cognitive_large
        "justForFun" -> return R.drawable.ic_just_for_fun_large

    }
    return 0
}

@SuppressLint("ResourceType")
@DrawableRes
fun getImageResourceForMilestoneCategory(milestoneCategory: String?): Int {
    // Null and unmatched keys, justForFun included, fall through to the just-for-fun icon.
    milestoneCategory?.let {
        when(it) {
            "physical" -> return R.drawable.ic_physical
            "language" -> return R.drawable.ic_language
            "social" -> return R.drawable.ic_social
            "cognitive" -> return R.drawable.ic_cognitive
        }
    }
    return R.drawable.ic_just_for_fun
}

@SuppressLint("ResourceType")
@ColorInt
fun getColorIntForMilestoneCategory(context: Context,milestoneCategory: String?): Int {
    // justForFun has no branch, so it gets teal, just as null and unknown keys do.
    milestoneCategory?.let {
        when(it) {
            "physical" -> return ContextCompat.getColor(context, R.color.playfullyGreen)
            "language" -> return ContextCompat.getColor(context, R.color.playfullyOrange)
            "social" -> return ContextCompat.getColor(context, R.color.playfullyMagenta)
            "cognitive" -> return ContextCompat.getColor(context, R.color.playfullyRoyalBlue)
        }
    }
    return ContextCompat.getColor(context, R.color.playfullyTeal)
}
