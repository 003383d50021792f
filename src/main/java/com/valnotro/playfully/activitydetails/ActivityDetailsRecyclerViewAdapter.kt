/*
 * Shows one activity's details as a list of rows of four kinds, with each row's layout chosen from
 * its item's integer type. getItemViewType passes that type to onCreateViewHolder, which inflates
 * the matching data-binding layout and wraps it in a holder. onBindViewHolder reads the same type
 * again and casts the holder, so both methods must map the same numbers to the same holder
 * classes. Type 0 needs the most work: it binds the activity, user profile and click listener,
 * sets up milestones, and shows or hides the last-played and reminder rows.
 */
package com.valnotro.playfully.activitydetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.databinding.ActivitydetailsitemImageBinding
import com.valnotro.playfully.databinding.ActivitydetailsitemLyricsBinding
import com.valnotro.playfully.databinding.ActivitydetailsitemWhattodoBinding
import com.valnotro.playfully.databinding.ActivitydetailsitemWhattolookforBinding

class ActivityDetailsRecyclerViewAdapter(
    private val context: Context,
    private val clickListener: ActivityDetailsClickListener,
    private val mValues: List<ActivityDetailsListItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created once per adapter; its userProfile is read again on every bind rather than stored
     * here.
     */
    private val mProfileManager = context.createDefaultProfileManager()

    override fun getItemViewType(position: Int): Int {
        return mValues[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType comes from getItemViewType. Any value other than 0, 1 or 2 falls to the last
        // branch, so both 3 and 7 give a WTLFRowViewHolder.
        if (viewType == 0) {
            val binding = ActivitydetailsitemImageBinding.inflate(inflater, parent, false)
            return ImageRowViewHolder(binding)
        } else if (viewType == 1) {
            val binding = ActivitydetailsitemLyricsBinding.inflate(inflater, parent, false)
            return LyricsRowViewHolder(binding)
        } else if (viewType == 2) {
            val binding = ActivitydetailsitemWhattodoBinding.inflate(inflater, parent, false)
            return WhatToDoRowViewHolder(binding)
        } else {
            val binding = ActivitydetailsitemWhattolookforBinding.inflate(inflater, parent, false)
            return WTLFRowViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mValues[position]
        // RecyclerView only hands back a holder created for the same view type, so each cast
        // matches the class built in onCreateViewHolder for that number.
        if (item.type == 0) {
            val thisHolder = holder as ImageRowViewHolder
            thisHolder.binding.activity = item.activity
            thisHolder.binding.user = mProfileManager.userProfile
            thisHolder.binding.clickHandler = clickListener

            val milestoneContainer = thisHolder.binding.milestoneContainer
            // A type 0 item must carry an activity, because the !! throws on null here and below.
            milestoneContainer.setupWithMilestoneMap(item.activity!!.whatsEncouragedSkills, null)

            val milestoneButton = thisHolder.binding.milestoneLearnMoreButton as MaterialButton
            milestoneButton.text = context.resources.getString(R.string.learn_more)

            // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
            if(item.activity!!.containsPartnerMilestone()) {
                milestoneButton.visibility = View.INVISIBLE
            } else {
                milestoneButton.visibility = View.VISIBLE
            }

            // Every branch sets visibility both ways, because a recycled holder keeps whatever
            // state the previous row left on it. The last-played row shows only when a profile
            // exists and the string is not blank.
            if (mProfileManager.userProfile != null) {
                val lastPlayedString = item.activity!!.getLastPlayedString(item.activity!!.completedInfo, mProfileManager.userProfile!!)
                if (!lastPlayedString.isNullOrBlank()) {
                    thisHolder.binding.lastPlayedContainer.visibility = View.VISIBLE
                } else {
                    thisHolder.binding.lastPlayedContainer.visibility = View.GONE
                }
            } else {
                thisHolder.binding.lastPlayedContainer.visibility = View.GONE
            }

            // The reminder text is written only when the row is shown. A null or blank string
            // hides the row.
            val reminderString = item.activity!!.getReminderString(item.activity!!.reminder)
            if (!reminderString.isNullOrBlank()) {
                thisHolder.binding.reminderContainer.visibility = View.VISIBLE
                thisHolder.binding.reminderText.text = reminderString
            } else {
                thisHolder.binding.reminderContainer.visibility = View.GONE
            }
        } else if (item.type == 1) {
            val thisHolder = holder as LyricsRowViewHolder
            thisHolder.binding.activity = item.activity
        } else if (item.type == 2) {
            val thisHolder = holder as WhatToDoRowViewHolder
            thisHolder.binding.detailsRow = item
        } else {
            val thisHolder = holder as WTLFRowViewHolder
            thisHolder.binding.detailsRow = item
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Each holder keeps its binding so onBindViewHolder can set layout variables without finding
     * views.
     */
    inner class ImageRowViewHolder(val binding: ActivitydetailsitemImageBinding) :
        RecyclerView.ViewHolder(binding.root)
    inner class LyricsRowViewHolder(val binding: ActivitydetailsitemLyricsBinding) :
        RecyclerView.ViewHolder(binding.root)
    inner class WhatToDoRowViewHolder(val binding: ActivitydetailsitemWhattodoBinding) :
        RecyclerView.ViewHolder(binding.root)
    inner class WTLFRowViewHolder(val binding: ActivitydetailsitemWhattolookforBinding) :
        RecyclerView.ViewHolder(binding.root)
}
