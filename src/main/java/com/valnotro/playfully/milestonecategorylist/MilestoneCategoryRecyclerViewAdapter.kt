/*
 * Backs a RecyclerView with a list of MilestoneCategoryListItem values and draws each one as an
 * intro header, a section header or a milestone row, using the item's type as the view type.
 * Binding reads the item's flags (isFuture, showGames, isAchieved) and the current child profile
 * to pick text, colors and visibility. Milestone rows carry view tags that point back to their
 * item, so two shared click listeners can find what was tapped. Tapping the empty check circle
 * marks the item achieved in place, redraws that row and reports to
 * MilestoneCategoryClickListener, which also gets "see games" taps.
 */
package com.valnotro.playfully.milestonecategorylist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.databinding.MilestonecategorylistMilestonerowBinding
import com.valnotro.viewmodels.getColorIntForMilestoneCategory
import com.valnotro.viewmodels.getImageResourceForMilestoneCategory

/**
 * RecyclerView Adapter for Milestone Categories
 */
class MilestoneCategoryRecyclerViewAdapter(
        private val context: Context,
        private val clickListener: MilestoneCategoryClickListener,
        private val mValues: List<MilestoneCategoryListItem>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // local reference to the profile manager...
    private val mProfileManager = createDefaultProfileManager(context)

    /**
     * The item's type constant is returned unchanged as the view type, so onCreateViewHolder
     * receives one of the MILESTONE_CATEGORY_TYPE_* values.
     */
    override fun getItemViewType(position: Int): Int = mValues[position].type

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {
        // Only the two header types are tested by value; any other view type, including unknown
        // ones, is inflated as a milestone row.
        if (viewType == MILESTONE_CATEGORY_TYPE_INTRO_HEADER) {
            // setup header view
            val headerView = LayoutInflater.from(parent.context)
                .inflate(R.layout.milestonecategorylist_introheader, parent, false)
            return IntroViewHolder(headerView)

        } else if (viewType == MILESTONE_CATEGORY_TYPE_SECTION_HEADER) {
            // setup section view
            val sectionView = LayoutInflater.from(parent.context)
                .inflate(R.layout.milestonecategorylist_sectionheader, parent, false)
            return SectionViewHolder(sectionView)
        } else {
            // setup milestone row view
            val binding = MilestonecategorylistMilestonerowBinding.inflate(LayoutInflater.from(parent.context),
                parent, false)
            // Milestone rows use data binding, so the binding object is kept in the holder and
            // reused for each bind.
            return MilestoneRowViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                  position: Int) {
        // The item is looked up by adapter position, so mValues must keep the same order and size
        // as the data the adapter was told about.
        val item = mValues[position]
        // The position is written into the shared item each time it is bound, so it reflects the
        // last bind and not necessarily the item's current place.
        item.position = position

        // An intro header with no milestone is left unbound and keeps whatever its inflated layout
        // or a recycled holder shows.
        if (item.type == MILESTONE_CATEGORY_TYPE_INTRO_HEADER && item.milestone != null) {
            // update header
            val headerHolder = holder as IntroViewHolder
            headerHolder.titleView.text = item.milestone!!.milestoneCategory

            // The same category key drives the title color, the icon and the section header
            // background, so a header and its sections share one color.
            val c = getColorIntForMilestoneCategory(context, item.milestoneCategoryKey)
            headerHolder.titleView.setTextColor(c)

            // find the correct image
            val imageId = getImageResourceForMilestoneCategory(item.milestoneCategoryKey)
            headerHolder.iconView.setImageResource(imageId)

            // determine child...
            val child = mProfileManager.currentChildProfile
            // With no current child profile, the generic "your child" string fills the same
            // placeholder that the child's first name would use.
            if (child != null) {
                headerHolder.introMessage.text = context.resources.getString(
                    R.string.milestones_intro_message, child.firstName)
            } else {
                headerHolder.introMessage.text = context.resources.getString(
                    R.string.milestones_intro_message,
                    context.resources.getString(R.string.your_child)
                )
            }
        } else if (item.type == MILESTONE_CATEGORY_TYPE_SECTION_HEADER) {
            // setup the section title and background color
            val viewHolder = holder as SectionViewHolder
            // Section headers come in only two variants, future or currently emerging, chosen by
            // isFuture.
            if (item.isFuture) {
                viewHolder.titleView.text = context.resources.getString(R.string.future_milestones)
            } else {
                viewHolder.titleView.text = context.resources.getString(R.string.currently_emerging_milestones)
            }

            val colorInt = getColorIntForMilestoneCategory(context, item.milestoneCategoryKey)
            viewHolder.mainLayout.setBackgroundColor(colorInt)
        } else {
            val viewHolder = holder as MilestoneRowViewHolder
            // The binding gets the milestone, and the age text below comes from minAge: 0 gives
            // "Emerges in the first month", 1 gives "Around 1 month", 6 gives "Around 6 months",
            // and a null milestone leaves the text empty.
            viewHolder.binding.milestone = item.milestone

            // Set age text for milestone...
            if (item.milestone?.minAge == 0) {
                // emerges in the first month
                viewHolder.ageText.text = "Emerges in the first month"
            } else if (item.milestone?.minAge == 1) {
                // emerges around one month (singular)
                viewHolder.ageText.text = "Around ${item.milestone?.minAge} month"
            } else if (item.milestone != null) {
                // emerges on some other month...
                viewHolder.ageText.text = "Around ${item.milestone?.minAge} months"
            } else {
                viewHolder.ageText.text = ""
            }

            // Set the tag for the check mark
            viewHolder.binding.milestoneCircle.tag = MilestoneRowTag(viewHolder.binding, item)

            // Set the visibility of the milestone row checked elements
            updateMilestoneRowChecked(item, viewHolder.binding)

            // Set the background color one for future milestones
            if (item.isFuture) {
                viewHolder.binding.milestoneRowLayout.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.playfullyBackgroundGray))
            } else {
                viewHolder.binding.milestoneRowLayout.setBackgroundColor(
                    ContextCompat.getColor(context, R.color.playfullyCream))
            }

            // Set whether we show the "See Games" option
            if (item.showGames) {
                viewHolder.binding.seeGamesContainer.visibility = View.VISIBLE

                // set up the list item listener to track where it's tapping
                viewHolder.binding.root.tag = item
                // The root's tag is the item itself, which seeActivitiesClickListener casts back
                // to find what was tapped.
                viewHolder.binding.root.setOnClickListener(seeActivitiesClickListener)
            } else {
                viewHolder.binding.seeGamesContainer.visibility = View.GONE

                // The tag and listener are cleared because holders are recycled, and otherwise a
                // row without games would keep a previous row's tap handler.
                viewHolder.binding.root.tag = null
                viewHolder.binding.root.setOnClickListener(null)
            }
        }
    }

    /**
     * Updates the milestone row view to display a check mark if it's checked.
     */
    fun updateMilestoneRowChecked(item: MilestoneCategoryListItem, binding: MilestonecategorylistMilestonerowBinding) {
        // Achieved rows swap the empty circle for the checked circle.
        if (item.isAchieved) {
            // INVISIBLE rather than GONE keeps the circle's space, so the checked circle can take
            // its place without the row shifting.
            binding.milestoneCircle.visibility = View.INVISIBLE
            // Removing the listener stops an achieved milestone from being reported as tapped
            // again.
            binding.milestoneCircle.setOnClickListener(null)

            binding.milestoneCircleChecked.visibility = View.VISIBLE
        } else {
            binding.milestoneCircle.visibility = View.VISIBLE
            // The listener is attached on every bind because a recycled holder may have had it
            // removed while showing an achieved item.
            binding.milestoneCircle.setOnClickListener(checkMarkClickListener)

            binding.milestoneCircleChecked.visibility = View.INVISIBLE
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Looks up the intro header's views once per holder so binding does not search the view tree
     * again.
     */
    inner class IntroViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val titleView: TextView = mView.findViewById(R.id.title_text)
        val iconView: ImageView = mView.findViewById(R.id.milestone_image)
        val introMessage: TextView = mView.findViewById(R.id.intro_message)
    }

    inner class SectionViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val mainLayout: ConstraintLayout = mView.findViewById(R.id.main_layout)
        val titleView: TextView = mView.findViewById(R.id.section_title)
    }

    /**
     * Keeps the data binding for the milestone row; ageText is a shortcut to one of its views.
     */
    inner class MilestoneRowViewHolder(val binding: MilestonecategorylistMilestonerowBinding)
        : RecyclerView.ViewHolder(binding.root) {
            val ageText: TextView = binding.ageText
    }

    /**
     * Pairs a row's binding with its item so the check circle's tag holds both what to update and
     * what to report.
     */
    inner class MilestoneRowTag(val binding: MilestonecategorylistMilestonerowBinding, val item: MilestoneCategoryListItem)

    /**
     * Click listener used for the check mark that marks a milestone as complete (achieved.)
     */
    private val checkMarkClickListener = object : View.OnClickListener {
        /**
         * The circle's tag is read as a MilestoneRowTag, which onBindViewHolder sets before this
         * listener is attached.
         */
        override fun onClick(view: View) {
            // determine which item was tapped
            val rowTag = view.tag as MilestoneRowTag
            // The shared item is mutated directly and the row is redrawn in place, so the list
            // stays correct when the view is rebound later without a notify call.
            rowTag.item.isAchieved = true

            // Redrawing hides the empty circle and removes this listener, so a second tap on the
            // same row cannot fire.
            updateMilestoneRowChecked(rowTag.item, rowTag.binding)

            // tell the fragment
            clickListener.onCheckMarkTapped(rowTag.item)
        }
    }

    /**
     * Click listener used to track the tapping of "see activities" on an incomplete milestone row.
     */
    private val seeActivitiesClickListener = object : View.OnClickListener {
        // The clicked view is the row root, whose tag is the item when showGames is true; the
        // listener is attached only in that case.
        override fun onClick(view: View) {
            // find the item associated with the category
            val item = view.tag as MilestoneCategoryListItem

            // let fragment handle it...
            clickListener.onSeeActivitiesTapped(item)
        }
    }
}
