/*
 * Turns a list of RecentActivitiesListItem into week headers, day headers, activity rows and an
 * empty row, with each item's type choosing both the layout and how it is bound.
 * onCreateViewHolder inflates the holder for a type, and onBindViewHolder then casts the holder
 * back to the same kind before filling it. Activity rows switch between a completed overlay and a
 * "did it" button, and show or hide a lock icon. Two shared click listeners read the view tag that
 * binding stores and pass the tapped item on to the RecentActivitiesClickListener.
 */
package com.valnotro.playfully.recentactivities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.valnotro.playfully.R
import com.valnotro.playfully.databinding.RecentactivitiesitemActivityrowBinding
import com.valnotro.utilities.playConfettiAnimation
import com.valnotro.utilities.resetConfettiAnimation

/**
 * [RecyclerView.Adapter] that displays the recent activities list: week headers, day headers,
 * activity rows and an empty row.
 */
class RecentActivitiesRecyclerViewAdapter(
    private val context: Context,
    private val clickListener: RecentActivitiesClickListener,
    private val mValues: List<RecentActivitiesListItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The returned type comes back as viewType in onCreateViewHolder, so each item's type decides
     * which holder its row gets.
     */
    override fun getItemViewType(position: Int): Int {
        return mValues[position].type
    }

    /**
     * Any viewType other than empty, week header or day header falls through to an activity row,
     * so both 2 and an unknown 7 give an ActivityRowViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == RECENT_ACTIVITIES_TYPE_EMPTY) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.recentactivitiesitem_emptyrow, parent, false)
            EmptyViewHolder(view)
        } else if (viewType == RECENT_ACTIVITIES_TYPE_WEEK_HEADER) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.recentactivitiesitem_weeksectionheader, parent, false)
            WeekHeaderViewHolder(view)
        } else if (viewType == RECENT_ACTIVITIES_TYPE_DAY_HEADER) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.recentactivitiesitem_sectionheader, parent, false)
            DayHeaderViewHolder(view)
        } else {
            val binding = RecentactivitiesitemActivityrowBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            ActivityRowViewHolder(binding)
        }
    }

    /**
     * INVISIBLE keeps the button's space in the row, unlike GONE, and clearing the listener stops
     * further taps from reporting the item again.
     */
    private fun updateActivityRowForCompletion(binding: RecentactivitiesitemActivityrowBinding) {
        binding.completedOverlay.visibility = View.VISIBLE
        binding.didItButton.visibility = View.INVISIBLE
        binding.didItButton.setOnClickListener(null)
    }

    /**
     * The casts below depend on onCreateViewHolder having built the matching holder for this
     * position's type, and empty rows bind nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mValues[position]
        if (item.type != RECENT_ACTIVITIES_TYPE_EMPTY) {
            if (item.type == RECENT_ACTIVITIES_TYPE_WEEK_HEADER) {
                val headerHolder = holder as WeekHeaderViewHolder
                headerHolder.titleView.text = item.mainText
                headerHolder.subtitleView.text = item.subText
            } else {
                if (item.type == RECENT_ACTIVITIES_TYPE_DAY_HEADER) {
                    val headerHolder = holder as DayHeaderViewHolder
                    headerHolder.titleView.text = item.mainText
                    headerHolder.subtitleView.text = item.subText
                    // Clearing the text as well as hiding the view keeps a recycled holder from
                    // keeping the previous day's names.
                    if (item.seenByText != null) {
                        headerHolder.userIdsView.visibility = View.VISIBLE
                        headerHolder.userIdsView.text = item.seenByText
                    } else {
                        headerHolder.userIdsView.visibility = View.GONE
                        headerHolder.userIdsView.text = null
                    }
                } else {
                    val rowHolder = holder as ActivityRowViewHolder
                    rowHolder.binding.activity = item.activity

                    // The holder may be reused from a row whose confetti already played, so it is
                    // reset on every bind.
                    resetConfettiAnimation(rowHolder.binding.confettiView)

                    // The label is set back to the did_it string on each bind, whatever state the
                    // row is in.
                    run {
                        (rowHolder.binding.didItButton as MaterialButton).setText(
                            context.resources.getString(
                                R.string.did_it
                            )
                        )
                    }
                    // When activity or routine is null, the overlay, button and lock icon are left
                    // as the holder already had them.
                    if (item.activity != null && item.routine != null) {
                        run {
                            // A match of the two days counts as done: completedInfo.day 3 with
                            // routine.day 3 shows the overlay, while 2 against 3 moves on to the
                            // feedbackSent check.
                            if (item.activity!!.completedInfo != null && item.activity!!.completedInfo!!.day == item.routine!!.day) {
                                updateActivityRowForCompletion(rowHolder.binding)
                            } else {
                                // A row whose feedback was already sent also shows the completed
                                // state, even when the days differ.
                                if (!item.feedbackSent) {
                                    rowHolder.binding.completedOverlay.visibility = View.GONE
                                    // Only rows played by the user get a visible button wired to
                                    // the shared listener; other rows keep its space but cannot be
                                    // tapped.
                                    if (item.playedByYou) {
                                        (rowHolder.binding.didItButton as MaterialButton).visibility =
                                            View.VISIBLE
                                        val didItButton =
                                            rowHolder.binding.didItButton as MaterialButton
                                        // The tag tells the single shared listener which row's
                                        // binding and item were tapped.
                                        didItButton.tag = DidItButtonTag(rowHolder.binding, item)
                                        didItButton.setOnClickListener(didItClickListener)
                                    } else {
                                        (rowHolder.binding.didItButton as MaterialButton).visibility =
                                            View.INVISIBLE
                                        rowHolder.binding.didItButton.setOnClickListener(null)
                                    }
                                } else {
                                    updateActivityRowForCompletion(rowHolder.binding)
                                }
                            }
                        }
                        // binding.activity was set from item.activity above, and this branch has
                        // already checked that it is not null.
                        if (rowHolder.binding.activity!!.showLocked) {
                            rowHolder.binding.lockIcon.visibility = View.VISIBLE
                        } else {
                            rowHolder.binding.lockIcon.visibility = View.GONE
                        }
                    }

                    // Every activity row gets the root click listener, including rows whose
                    // activity is null.
                    with(rowHolder.binding.root) {
                        tag = item
                        setOnClickListener(activityRowClickListener)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class EmptyViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
    }

    /**
     * Views are looked up once when the holder is created and reused on every bind.
     */
    inner class WeekHeaderViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val titleView: TextView = mView.findViewById(R.id.week_header_title)
        val subtitleView: TextView = mView.findViewById(R.id.week_header_subtitle)
    }

    inner class DayHeaderViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val titleView: TextView = mView.findViewById(R.id.section_title)
        val subtitleView: TextView = mView.findViewById(R.id.section_subtitle)
        val userIdsView: TextView = mView.findViewById(R.id.seen_by_userids)
    }

    inner class ActivityRowViewHolder(
        val binding: RecentactivitiesitemActivityrowBinding
    ) : RecyclerView.ViewHolder(binding.root)

    /**
     * One instance serves all rows; it updates the row first, then plays confetti, then reports
     * the tap, relying on the DidItButtonTag set during binding.
     */
    private val didItClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // If the did it button was shown, then remove it after click
            val tag = view.tag as DidItButtonTag
            updateActivityRowForCompletion(tag.binding)
            playConfettiAnimation(context, tag.binding.confettiView)
            clickListener.onDidItTapped(tag.item)
        }
    }

    /**
     * Pairs a row's binding with its item so that a tap can update that exact row and report that
     * item.
     */
    inner class DidItButtonTag(
        val binding: RecentactivitiesitemActivityrowBinding,
        val item: RecentActivitiesListItem
    )

    /**
     * Reads the item that onBindViewHolder stored on the row's root view.
     */
    private val activityRowClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val item = view.tag as RecentActivitiesListItem
            clickListener.onActivityRowTapped(item)
        }
    }
}
