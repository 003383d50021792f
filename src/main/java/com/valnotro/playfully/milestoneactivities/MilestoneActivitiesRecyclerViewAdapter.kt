/*
 * Shows a milestone's activities as a list with three kinds of row, chosen by each item's type: an
 * intro header, a colored section header and activity rows. The item list in mValues drives
 * getItemViewType, onCreateViewHolder and onBindViewHolder, and updateData replaces it wholesale
 * and redraws every row. Activity rows read the user profile from a profile manager built once at
 * construction to fill a last-played label. Each activity row keeps its item as the view tag, so
 * one shared click listener can hand the tapped item back to the supplied
 * MilestoneActivitiesClickListener.
 */
package com.valnotro.playfully.milestoneactivities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.databinding.MilestoneactivitiesitemActivityrowBinding
import com.valnotro.playfully.databinding.MilestoneactivitiesitemIntrorowBinding
import com.valnotro.viewmodels.getColorIntForMilestoneCategory

/**
 * [RecyclerView.Adapter] that can display a [MilestoneActivitiesListItem].
 *
 */
class MilestoneActivitiesRecyclerViewAdapter(private val context: Context, private val clickListener: MilestoneActivitiesClickListener, private var mValues: List<MilestoneActivitiesListItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Declared without a value and assigned in the init block at the end of the class, which runs
     * before any row can be bound.
     */
    private val mProfileManager: ProfileManager
    /**
     * Replaces the whole list rather than diffing, so every visible row is rebound; the adapter
     * holds the passed list itself, so later edits to it show only after another notify call.
     */
    fun updateData(updatedValues: ArrayList<MilestoneActivitiesListItem>) {
        mValues = updatedValues
        notifyDataSetChanged()
    }

    /**
     * The item's own type is reused as the view type, so onCreateViewHolder and onBindViewHolder
     * must agree on the same numbers.
     */
    override fun getItemViewType(position: Int): Int {
        return mValues[position].type
    }

    // View types: 0 intro row, 1 section header, anything else an activity row
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val binding = MilestoneactivitiesitemIntrorowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            IntroHeaderViewHolder(binding)
        } else if (viewType == 1) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.milestoneactivitiesitem_sectionheader, parent, false)
            SectionHeaderViewHolder(view)
        } else {
            val binding = MilestoneactivitiesitemActivityrowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ActivityRowViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewModel = mValues[position]
        // The holder cast below relies on getItemViewType having returned this same type for the
        // position; an intro item must carry a non-null milestone or the !! throws.
        if (viewModel.type == 0) {
            val introHeaderViewHolder = holder as IntroHeaderViewHolder
            introHeaderViewHolder.binding.milestone = viewModel.milestone
            introHeaderViewHolder.binding.categorySubcategoryText.text = "${viewModel.milestone!!.milestoneCategory} - ${viewModel.milestone!!.milestoneSubcategory}"
        } else if (viewModel.type == 1) {
            // A section header without a milestone is not recolored and keeps whatever background
            // its view already has.
            if (viewModel.milestone != null) {
                val sectionHeaderViewHolder = holder as SectionHeaderViewHolder
                val categoryColor = getColorIntForMilestoneCategory(context, viewModel.milestone!!.milestoneSkillKey)
                sectionHeaderViewHolder.mainLayout.setBackgroundColor(categoryColor)
            }
        } else {
            val activityRowViewHolder = holder as ActivityRowViewHolder
            activityRowViewHolder.binding.activity = viewModel.activity

            // Last Played text
            var lastPlayedString: String? = null
            // The label is hidden when there is no activity, no user profile, or
            // getLightLastPlayedString returns null; INVISIBLE keeps its space, so the row height
            // does not change.
            if (viewModel.activity != null && mProfileManager.userProfile != null) {
                lastPlayedString = viewModel.activity!!.getLightLastPlayedString(viewModel.activity!!.completedInfo, mProfileManager.userProfile!!)
            }
            if (lastPlayedString != null) {
                activityRowViewHolder.binding.lastPlayedLabel.text = context.resources.getString(R.string.last_played_camel) + ": " + lastPlayedString
                activityRowViewHolder.binding.lastPlayedLabel.visibility = View.VISIBLE
            } else {
                activityRowViewHolder.binding.lastPlayedLabel.text = null
                activityRowViewHolder.binding.lastPlayedLabel.visibility = View.INVISIBLE
            }
            // The !! relies on the activity assigned just above being non-null; the lock icon uses
            // GONE, unlike the label, so its space collapses when the activity is not locked.
            if (activityRowViewHolder.binding.activity!!.showLocked) {
                activityRowViewHolder.binding.lockIcon.visibility = View.VISIBLE
            } else {
                activityRowViewHolder.binding.lockIcon.visibility = View.GONE
            }
            // The tag is reset on every bind, so a recycled row reports the item now at its
            // position and not the one it showed before.
            with(activityRowViewHolder.binding.root) {
                tag = viewModel
                setOnClickListener(activityRowClickListener)
            }
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    inner class IntroHeaderViewHolder(val binding: MilestoneactivitiesitemIntrorowBinding) : RecyclerView.ViewHolder(binding.root)
    inner class SectionHeaderViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val mainLayout = mView.findViewById<ConstraintLayout>(R.id.main_layout)
    }

    inner class ActivityRowViewHolder(val binding: MilestoneactivitiesitemActivityrowBinding) : RecyclerView.ViewHolder(binding.root)


    /**
     * Created once and shared by all activity rows; it learns which item was tapped only from the
     * view's tag set in onBindViewHolder.
     */
    private val activityRowClickListener = View.OnClickListener { v ->
        val listItem = v.tag as MilestoneActivitiesListItem
        with(clickListener) {
            onActivityRowTapped(listItem)
        }
    }

    init {
        mProfileManager = createDefaultProfileManager(context)
    }
}
