/*
 * Shows a row of up to five category icons (physical, language, social, cognitive, justForFun),
 * making visible only the categories that a list or map names. Every constructor inflates the same
 * layout and binds the five ImageViews, so either setup method can be called right after
 * construction. Both setup methods can first resize all five icons to one square size and then set
 * each icon's visibility from their input. A later call therefore fully replaces the icons shown
 * by an earlier one.
 */
package com.valnotro.playfully.views

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.valnotro.playfully.R
import com.valnotro.viewmodels.Milestone

import java.util.ArrayList
import java.util.HashMap

class MilestoneThumbnailContainer : LinearLayout {

    /**
     * Every constructor binds these from milestone_icon_container, so they are set before any
     * setup method can run.
     */
    lateinit private var physicalIcon: ImageView
    lateinit private var socialIcon: ImageView
    lateinit private var cognitiveIcon: ImageView
    lateinit private var languageIcon: ImageView
    lateinit private var justForFunIcon: ImageView


    constructor(context: Context): super(context) {
        LayoutInflater.from(context).inflate(R.layout.milestone_icon_container, this, true)
        physicalIcon = findViewById(R.id.physical_icon)
        socialIcon = findViewById(R.id.social_icon)
        cognitiveIcon = findViewById(R.id.cognitive_icon)
        languageIcon = findViewById(R.id.language_icon)
        justForFunIcon = findViewById(R.id.just_for_fun_icon)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.milestone_icon_container, this, true)
        physicalIcon = findViewById(R.id.physical_icon)
        socialIcon = findViewById(R.id.social_icon)
        cognitiveIcon = findViewById(R.id.cognitive_icon)
        languageIcon = findViewById(R.id.language_icon)
        justForFunIcon = findViewById(R.id.just_for_fun_icon)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.milestone_icon_container, this, true)
        physicalIcon = findViewById(R.id.physical_icon)
        socialIcon = findViewById(R.id.social_icon)
        cognitiveIcon = findViewById(R.id.cognitive_icon)
        languageIcon = findViewById(R.id.language_icon)
        justForFunIcon = findViewById(R.id.just_for_fun_icon)
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, which is why this
     * carries the annotation. Unlike in the other constructors, attrs is non-null here.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.milestone_icon_container, this, true)
        physicalIcon = findViewById(R.id.physical_icon)
        socialIcon = findViewById(R.id.social_icon)
        cognitiveIcon = findViewById(R.id.cognitive_icon)
        languageIcon = findViewById(R.id.language_icon)
        justForFunIcon = findViewById(R.id.just_for_fun_icon)
    }

    /**
     * Hides all five icons first and then reveals one icon for each recognized string, so a
     * category that is not listed stays hidden and a null or empty list hides every icon. Matching
     * is exact and case-sensitive, so "Physical" shows nothing. A duplicate entry only sets
     * VISIBLE again.
     */
    public fun setupWithMilestoneCategoryList(categories: ArrayList<String>?, overrideSize: Int?) {

        // The same value is written to both the height and the width of each icon's existing
        // layoutParams. A null size keeps whatever size the layout or an earlier call gave.
        overrideSize?.let {
            physicalIcon.layoutParams.height = overrideSize
            physicalIcon.layoutParams.width = overrideSize

            languageIcon.layoutParams.height = overrideSize
            languageIcon.layoutParams.width = overrideSize

            socialIcon.layoutParams.height = overrideSize
            socialIcon.layoutParams.width = overrideSize

            cognitiveIcon.layoutParams.height = overrideSize
            cognitiveIcon.layoutParams.width = overrideSize

            justForFunIcon.layoutParams.height = overrideSize
            justForFunIcon.layoutParams.width = overrideSize
        }

        physicalIcon.visibility = View.GONE
        languageIcon.visibility = View.GONE
        socialIcon.visibility = View.GONE
        cognitiveIcon.visibility = View.GONE
        justForFunIcon.visibility = View.GONE

        categories?.forEach {
            when (it) {
                "physical" -> physicalIcon.visibility = View.VISIBLE
                "language" -> languageIcon.visibility = View.VISIBLE
                "social" -> socialIcon.visibility = View.VISIBLE
                "cognitive" -> cognitiveIcon.visibility = View.VISIBLE
                "justForFun" -> justForFunIcon.visibility = View.VISIBLE
            }
        }

    }


    /**
     * Visibility depends only on whether a key is present, not on its list, so a key mapped to an
     * empty list still shows its icon. Keys other than the five names are ignored. Unlike the list
     * version, this method does not accept a null map.
     */
    public fun setupWithMilestoneMap(milestoneMap: HashMap<String, ArrayList<Milestone>>, overrideSize: Int?) {

        overrideSize?.let {
            physicalIcon.layoutParams.height = overrideSize
            physicalIcon.layoutParams.width = overrideSize

            languageIcon.layoutParams.height = overrideSize
            languageIcon.layoutParams.width = overrideSize

            socialIcon.layoutParams.height = overrideSize
            socialIcon.layoutParams.width = overrideSize

            cognitiveIcon.layoutParams.height = overrideSize
            cognitiveIcon.layoutParams.width = overrideSize

            justForFunIcon.layoutParams.height = overrideSize
            justForFunIcon.layoutParams.width = overrideSize
        }

        // Each icon is set explicitly to VISIBLE or GONE, so no reset step is needed before these
        // checks.
        if (milestoneMap.containsKey("physical")) {
            physicalIcon.visibility = View.VISIBLE
        } else {
            physicalIcon.visibility = View.GONE
        }

        if (milestoneMap.containsKey("language")) {
            languageIcon.visibility = View.VISIBLE
        } else {
            languageIcon.visibility = View.GONE
        }

        if (milestoneMap.containsKey("social")) {
            socialIcon.visibility = View.VISIBLE
        } else {
            socialIcon.visibility = View.GONE
        }

        if (milestoneMap.containsKey("cognitive")) {
            cognitiveIcon.visibility = View.VISIBLE
        } else {
            cognitiveIcon.visibility = View.GONE
        }

        if (milestoneMap.containsKey("justForFun")) {
            justForFunIcon.visibility = View.VISIBLE
        } else {
            justForFunIcon.visibility = View.GONE
        }

    }
}
