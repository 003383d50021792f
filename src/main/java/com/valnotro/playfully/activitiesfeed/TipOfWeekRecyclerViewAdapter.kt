/*
 * Shows a flat list of tip-of-week items as three kinds of row, chosen by each item's type: 0 is a
 * tip, 1 is a section header, and any other value is an activity row. getItemViewType and
 * onBindViewHolder both read the same type field, so the holder cast during binding matches the
 * holder built in onCreateViewHolder. Activity rows store their item in the root view's tag, and
 * one shared click listener reads it back to report taps to the supplied TipOfWeekClickListener.
 * updateData swaps the whole list and rebinds every row.
 */
package com.valnotro.playfully.activitiesfeed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.databinding.TipofweekitemActivityrowBinding
import com.valnotro.playfully.databinding.TipofweekitemTiprowBinding

class TipOfWeekRecyclerViewAdapter(
    private val context: Context,
    private val clickListener: TipOfWeekClickListener,
    private var mValues: List<TipOfWeekListItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built once from the constructor context, and its userProfile is read at each activity-row
     * bind, so a null profile hides the last-played label.
     */
    private val mProfileManager: ProfileManager = createDefaultProfileManager(context)

    /**
     * Allows the click listeners to know which item was clicked
     */
    private val activityRowClickListener: View.OnClickListener = View.OnClickListener { view ->
        val item = view.tag as TipOfWeekListItem
        clickListener.onActivityRowTapped(item)
    }

    /**
     * Assigns the new list reference and calls notifyDataSetChanged, so every visible row is
     * rebound rather than only the rows that changed.
     */
    fun updateData(updatedValues: ArrayList<TipOfWeekListItem>) {
        mValues = updatedValues
        this.notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return mValues[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than 0 or 1 falls through to the activity row, so a type of 2 or 5 both
        // get an ActivityRowViewHolder.
        return if (viewType == 0) {
            // TIP VIEW HOLDER
            val view: TipofweekitemTiprowBinding =
                TipofweekitemTiprowBinding.inflate(LayoutInflater.from(parent.context), parent, false)

            TipOfWeekViewHolder(view)
        } else if (viewType == 1) {
            // CATEGORY VIEW HOLDER
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.tipofweekitem_sectionheader, parent, false)
            SectionHeaderViewHolder(view)
        } else {
            // ACTIVITY VIEW HOLDER
            val view: TipofweekitemActivityrowBinding = TipofweekitemActivityrowBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)

            ActivityRowViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mValues[position]

        // These branches mirror onCreateViewHolder, so each cast holds only while an item's type
        // matches the view type it was created with.
        if (item.type == 0) {
            val localHolder: TipOfWeekViewHolder = holder as TipOfWeekViewHolder
            localHolder.binding.tip = item.tip
        } else if (item.type == 1) {
            // With a null title nothing is set, so a recycled header keeps its earlier text.
            item.title?.let {
                (holder as SectionHeaderViewHolder).title.text = it
            }
        } else {
            val localHolder: ActivityRowViewHolder = holder as ActivityRowViewHolder

            localHolder.binding.activity = item.activity

            // This is null when the activity or the profile is missing. If the call returns "X",
            // the label reads the last_played_camel string followed by ": X".
            val lastPlayedText: String? =
                if (item.activity != null && mProfileManager.userProfile != null) {
                    item.activity!!.getLightLastPlayedString(
                        item.activity!!.completedInfo, mProfileManager.userProfile!!
                    )
                } else {
                    null
                }
            if (lastPlayedText != null) {
                localHolder.binding.lastPlayedLabel.text =
                    (context.resources.getString(R.string.last_played_camel)
                            + ": " + lastPlayedText)

                localHolder.binding.lastPlayedLabel.visibility = View.VISIBLE
            } else {
                // Clears the text and uses INVISIBLE, which keeps the label's space, because a
                // recycled holder may still show the previous row's text.
                localHolder.binding.lastPlayedLabel.text = null
                localHolder.binding.lastPlayedLabel.visibility = View.INVISIBLE
            }

            if (localHolder.binding.activity!!.showLocked) {
                localHolder.binding.lockIcon.visibility = View.VISIBLE
            } else {
                localHolder.binding.lockIcon.visibility = View.GONE
            }

            // set item in "views" that supports it
            localHolder.binding.root.tag = item
            localHolder.binding.root.setOnClickListener(activityRowClickListener)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    inner class TipOfWeekViewHolder(val binding: TipofweekitemTiprowBinding) :
        RecyclerView.ViewHolder(binding.root)

    inner class SectionHeaderViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val title: TextView

        init {
            title = mView.findViewById<TextView>(R.id.section_title)
        }
    }

    inner class ActivityRowViewHolder(val binding: TipofweekitemActivityrowBinding) :
        RecyclerView.ViewHolder(binding.root)
}
