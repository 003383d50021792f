/*
 * Shows a catalog stage as one scrolling list of three row kinds: a stage header, section headers
 * and activity rows, chosen by each item's integer type. getItemViewType hands that type to
 * RecyclerView, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the
 * holder back and fills it from the item. Each tappable view stores its list item in its tag, and
 * two shared click listeners read it back and pass it to the CatalogStageActivitiesClickListener.
 * updateData swaps in a new list and redraws every row.
 */
package com.valnotro.playfully.catalogactivities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.databinding.MilestoneactivitiesitemActivityrowBinding
import com.valnotro.playfully.views.MilestoneThumbnailContainer
import com.valnotro.viewmodels.loadImageUrl
import kotlinx.android.synthetic.main.catalogstageactivitiesitem_headerrow.view.*
import kotlinx.android.synthetic.main.catalogstageactivitiesitem_sectionheaderrow.view.*

class CatalogStageActivitiesRecyclerViewAdapter(
        private val context: Context,
        private val clickListener: CatalogStageActivitiesClickListener,
        private var mValues: List<CatalogStageActivitiesListItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Created once per adapter; its userProfile is read on each activity-row bind, so the
    // last-played text reflects the profile as it is at bind time.
    private val mProfileManager : ProfileManager = createDefaultProfileManager(context)

    fun updateData(updatedValues : ArrayList<CatalogStageActivitiesListItem>) {
        // The adapter keeps this list reference, and notifyDataSetChanged rebinds every visible
        // row with no per-item diffing or animation.
        mValues = updatedValues
        notifyDataSetChanged()
    }

    // One listener instance serves every activity row; it works only because onBindViewHolder puts
    // the row's list item into the root view's tag before attaching it.
    private val activityRowClickListener = View.OnClickListener { view ->
        val current = view.tag as CatalogStageActivitiesListItem

        clickListener.onActivityRowTapped(current)
    }

    private val stageDetailsClickListener = View.OnClickListener { view ->
        val current = view.tag as CatalogStageActivitiesListItem

        // Taps on the subtitle are forwarded only when the item carries a stage; otherwise they
        // are ignored.
        current.stage?.let {
            clickListener.onStageDetailsTapped(it)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Using the item type as the view type means RecyclerView only reuses a holder for items
        // of the same type, which is what keeps the casts in onBindViewHolder valid.
        return mValues[position].type
    }

    // View type 0 is the stage header, 1 a section header, anything else an activity row
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.catalogstageactivitiesitem_headerrow, parent, false)

            return HeaderViewHolder(view)
        } else if (viewType == 1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.catalogstageactivitiesitem_sectionheaderrow, parent, false)

            return SectionHeaderViewHolder(view)
        } else {
            val binding = MilestoneactivitiesitemActivityrowBinding.inflate(LayoutInflater.from(parent.context), parent, false)

            return ActivityRowViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val generalItem = mValues[position]

        val type = generalItem.type
        if (type == 0) {
            val headerViewHolder = holder as HeaderViewHolder

            generalItem.stage?.let { stage ->
                headerViewHolder.stageTitle.text = stage.title

                loadImageUrl(headerViewHolder.stageImage, stage.imageUrl)

                // Clearing the drawable when there is no logo stops a recycled header from still
                // showing a previous stage's logo.
                if (stage.partnerLogoUrl != null) {
                    loadImageUrl(headerViewHolder.partnerLogo, stage.partnerLogoUrl)
                } else {
                    headerViewHolder.partnerLogo.setImageDrawable(null)
                }

                // The subtitle row appears only for a non-empty details message, and the chevron
                // only when a details URL is also present, yet the tap listener is attached
                // whenever the message shows.
                if (!stage.detailsMessage.isNullOrEmpty()) {
                    headerViewHolder.stageSubtitle.text = stage.detailsMessage
                    headerViewHolder.stageSubtitleContainer.visibility = View.VISIBLE

                    if (!stage.detailsUrl.isNullOrEmpty()) {
                        headerViewHolder.rightArrow.visibility = View.VISIBLE
                    } else {
                        headerViewHolder.rightArrow.visibility = View.GONE
                    }

                    headerViewHolder.stageSubtitleContainer.tag = generalItem
                    headerViewHolder.stageSubtitleContainer.setOnClickListener(stageDetailsClickListener)
                } else {
                    headerViewHolder.stageSubtitleContainer.visibility = View.GONE
                    // Detaching the listener keeps a recycled, hidden container from forwarding
                    // taps for an older item.
                    headerViewHolder.stageSubtitleContainer.setOnClickListener(null)
                }

                headerViewHolder.iconContainer.setupWithMilestoneCategoryList(stage.milestoneCategories, null)
            }
        } else if (generalItem.type == 1) {
            // With a null title the section text is not written, so the holder keeps whatever text
            // it already had.
            if (generalItem.title != null) {
                val sectionHeaderViewHolder = holder as SectionHeaderViewHolder
                sectionHeaderViewHolder.sectionTitle.text = generalItem.title
            }
        } else {
            val activityRowViewHolder = holder as ActivityRowViewHolder

            activityRowViewHolder.binding.activity = generalItem.activity

            var lastPlayedString: String? = null
            // Last-played text needs both an activity and a user profile; if either is missing,
            // the label is hidden below.
            if (generalItem.activity != null && mProfileManager.userProfile != null) {
                lastPlayedString = generalItem.activity!!.getLightLastPlayedString(generalItem.activity!!.completedInfo, mProfileManager.userProfile!!)
            }
            if (lastPlayedString != null) {
                // The label joins the localized last-played prefix and the value with a colon, for
                // example prefix "Last Played" and value "2d ago" give "Last Played: 2d ago".
                activityRowViewHolder.binding.lastPlayedLabel.text = "${context.resources.getString(R.string.last_played_camel)}: $lastPlayedString"
                activityRowViewHolder.binding.lastPlayedLabel.visibility = View.VISIBLE
            } else {
                activityRowViewHolder.binding.lastPlayedLabel.text = null
                // INVISIBLE rather than GONE keeps the label's space in the layout, so rows keep
                // the same height with or without the text.
                activityRowViewHolder.binding.lastPlayedLabel.visibility = View.INVISIBLE
            }

            // The non-null assertion expects every activity row item to carry an activity, as set
            // on the binding above.
            if (activityRowViewHolder.binding.activity!!.showLocked) {
                activityRowViewHolder.binding.lockIcon.visibility = View.VISIBLE
            } else {
                activityRowViewHolder.binding.lockIcon.visibility = View.GONE
            }

            // The tag must be set before the listener, since activityRowClickListener reads the
            // item back from it.
            activityRowViewHolder.binding.root.tag = generalItem
            activityRowViewHolder.binding.root.setOnClickListener(activityRowClickListener)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    // Looks up the header's child views once when the holder is created, so binds reuse these
    // references instead of searching the view tree again.
    inner class HeaderViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val stageImage: ImageView = mView.stage_image
        val partnerLogo: ImageView = mView.partner_logo
        val stageTitle: TextView = mView.stage_title
        val stageSubtitle: TextView = mView.stage_subtitle
        val rightArrow : ImageView = mView.chevron_image
        val stageSubtitleContainer : ConstraintLayout = mView.subtitle_container
        val iconContainer: MilestoneThumbnailContainer = mView.milestone_container
    }

    // Exposes the generated binding so onBindViewHolder can set its activity variable and reach
    // the labels and lock icon directly.
    inner class ActivityRowViewHolder(val binding: MilestoneactivitiesitemActivityrowBinding) : RecyclerView.ViewHolder(binding.root)

    inner class SectionHeaderViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val sectionTitle: TextView = mView.section_title
    }

}
