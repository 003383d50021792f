/*
 * Renders a mixed list of MilestonesFeedItem rows and chooses a layout from each item's type: 3 is
 * a milestone category row, 4 an empty-state row, 5 a child header bound through data binding, and
 * 0 or any other value a section title. getItemViewType returns the item's type, so
 * onCreateViewHolder and onBindViewHolder switch on the same code and the holder casts in
 * onBindViewHolder line up with the holders created for that view type. Category rows store their
 * item in the view tag, and one shared click listener reads it back to report the tapped skill
 * key. updateData replaces the whole list and rebinds every row.
 */
package com.valnotro.playfully.milestonesfeed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.databinding.FragmentMilestonesfeeditemChildheaderBinding
import com.valnotro.viewmodels.loadImageUrlCircleCrop
import com.valnotro.viewmodels.setMilestoneCategoryTextColor
import com.valnotro.viewmodels.setSmallImageForMilestoneCategory

import java.util.Locale

/**
 * Holds the rows in mValues, which updateData swaps for a new list; context is only used to build
 * the profile manager.
 */
class MilestonesFeedItemRecyclerViewAdapter(
    private val context: Context,
    private val milestonesFeedClickListener: MilestonesFeedClickListener,
    private var mValues: List<MilestonesFeedItem>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once per adapter; the child header reads the current child each time it binds, so a
     * changed selection appears on the next rebind.
     */
    private val mProfileManager: ProfileManager = createDefaultProfileManager(context)

    /**
     * The item type is returned unchanged, so the viewType passed to onCreateViewHolder equals
     * item.type at that position.
     */
    override fun getItemViewType(position: Int): Int {
        return mValues.get(position).type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            3 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_milestonesfeeditem_milestonecategory, parent, false)
                return MilestoneCategoryViewHolder(itemView)
            }
            4 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_milestonesfeeditem_nomilestones, parent, false)
                return NoMilestonesViewHolder(itemView)
            }
            5 -> {
                val childHeaderBinding = FragmentMilestonesfeeditemChildheaderBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                return ChildHeaderViewHolder(childHeaderBinding)
            }
            // Type 0 and any unknown type (see else) both get a section title holder, matching
            // onBindViewHolder's else branch so its cast holds.
            0 -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_milestonesfeeditem_sectiontitle, parent, false)
                return SectionTitleViewHolder(itemView)
            }
            else -> {
                // use section title view by default
                val defaultItemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_milestonesfeeditem_sectiontitle, parent, false)
                return SectionTitleViewHolder(defaultItemView)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mValues.get(position)
        when (item.type) {
            3 -> {
                // The cast holds because RecyclerView created this holder for the viewType that
                // getItemViewType returned for the same item.
                val milestoneCategoryHolder = holder as MilestoneCategoryViewHolder
                // Icon, title colour, title and count are only set when a skill key is present;
                // the tag and click handler below are set either way.
                if (item.milestoneSkillKey != null) {
                    setSmallImageForMilestoneCategory(
                        milestoneCategoryHolder.icon, item.milestoneSkillKey)

                    setMilestoneCategoryTextColor(
                        milestoneCategoryHolder.titleText, item.milestoneSkillKey)

                    // The title is upper-cased with the device's default locale; a null title
                    // leaves the text null.
                    milestoneCategoryHolder.titleText.text = item.title?.uppercase(Locale.getDefault())

                    milestoneCategoryHolder.numMilestonesText.text = item.subtitle
                }
                // The tag is how internalClickListener finds which item was tapped, so it must be
                // set on every bind of a recycled row.
                with (milestoneCategoryHolder) {
                    mView.tag = item
                    mView.setOnClickListener(internalClickListener)
                }
            }
            4 -> {
                val noMilestonesHolder = holder as NoMilestonesViewHolder
                noMilestonesHolder.titleView.text = item.title
                noMilestonesHolder.subtitleView.text = item.subtitle
            }
            5 -> {
                val childHeaderHolder = holder as ChildHeaderViewHolder
                // Header content comes from the profile manager, not from the item; title and
                // subtitle of a type 5 item are not used.
                val selectedChildProfile = mProfileManager.currentChildProfile
                with (childHeaderHolder) {
                    binding.child = selectedChildProfile
                    loadImageUrlCircleCrop(binding.childProfileIcon,
                        mProfileManager.getChildPhotoURL(mProfileManager.currentChildProfile))

                    // The corrected-age line is hidden both when there is no current child and
                    // when that child has no corrected age string.
                    if (selectedChildProfile?.correctedAgeString == null) {
                        binding.correctedAgeText.visibility = View.GONE
                    } else {
                        binding.correctedAgeText.visibility = View.VISIBLE
                    }
                }
            }
            0 -> {
                val sectionTitleHolder = holder as SectionTitleViewHolder
                sectionTitleHolder.titleView.text = item.title
            }
            else -> {
                // use section title view by default
                val sectionTitleHolder = holder as SectionTitleViewHolder
                sectionTitleHolder.titleView.text = item.title
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so every visible row rebinds
     * with no per-item change animations.
     */
    fun updateData(updatedValues: ArrayList<MilestonesFeedItem>) {
        mValues = updatedValues
        notifyDataSetChanged()
    }

    /**
     * One listener is shared by all category rows; it reads the item from the tag set in
     * onBindViewHolder and only forwards type 3 items, whose skill key may be null.
     */
    private val internalClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val milestoneCategoryFeedItem = view.tag as MilestonesFeedItem
            if (milestoneCategoryFeedItem.type == 3) {
                milestonesFeedClickListener
                    .onMilestoneCategoryRowTapped(milestoneCategoryFeedItem.milestoneSkillKey)
            }
        }
    }

    /**
     * Each holder looks up its child views once when created, so binding only sets values.
     */
    inner class SectionTitleViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
        val titleView: TextView = mView.findViewById(R.id.title)
    }

    inner class NoMilestonesViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
        val titleView: TextView = mView.findViewById(R.id.no_milestones_title)
        val subtitleView: TextView = mView.findViewById(R.id.no_milestones_subtitle)
    }

    inner class ChildHeaderViewHolder(val binding: FragmentMilestonesfeeditemChildheaderBinding) :
        RecyclerView.ViewHolder(binding.root)

    inner class MilestoneCategoryViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val icon : ImageView = mView.findViewById(R.id.milestone_category_icon)
        val titleText : TextView = mView.findViewById(R.id.milestone_category_label)
        val numMilestonesText : TextView = mView.findViewById(R.id.num_milestones)
        val arrowIcon: ImageButton = mView.findViewById(R.id.arrow_icon)
    }
}
