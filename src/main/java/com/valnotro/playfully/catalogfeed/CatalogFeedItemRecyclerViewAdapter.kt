/*
 * Feeds a RecyclerView from a list of catalog feed items, where each item's type picks either a
 * header row or a row of up to two stage cards. onCreateViewHolder inflates the layout for a type,
 * and onBindViewHolder fills it from the same list entry, casting the holder to match. Stage taps,
 * learn-more taps and category choices in the header spinner are all passed to the one
 * CatalogFeedClickListener given to the constructor. updateData replaces the whole list and
 * redraws every row.
 */
package com.valnotro.playfully.catalogfeed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.firstuse.StringSpinnerAdapter
import com.valnotro.playfully.views.MilestoneThumbnailContainer
import com.valnotro.viewmodels.loadImageUrl
import com.valnotro.viewmodels.Stage

class CatalogFeedItemRecyclerViewAdapter(
    private val context: Context,
    private val catalogFeedClickListener: CatalogFeedClickListener,
    private var mValues: List<CatalogFeedItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mProfileManager: ProfileManager = createDefaultProfileManager(context)

    override fun getItemViewType(position: Int): Int {
        // The type picks both the holder layout and the binding branch: 0 is the header and any
        // other value gets a stages row, which type 1 fills and type 2 leaves with its cards hidden.
        return mValues[position].type
    }

    /**
     * Reads the Stage from the tapped view's tag, which populateStage sets on each card just
     * before attaching this listener, so it only works on cards bound there.
     */
    private val internalClickListener: View.OnClickListener = View.OnClickListener {
            view ->
        val stage = view.tag as Stage
        catalogFeedClickListener.onStageTapped(stage)
    }

    /**
     * One shared instance serves every header's button and ignores which view was clicked.
     */
    private val learnMoreButtonClickListener: View.OnClickListener = View.OnClickListener {
        catalogFeedClickListener.onLearnMoreTapped()
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): RecyclerView.ViewHolder {

        // View type 0 is the header, anything else is a row of stages
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_catalogfeeditem_header, parent, false)
            return HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_catalogfeeditem_stages, parent, false)
            return StagesViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                  position: Int) {
        // The branch is chosen again from item.type, so the casts below hold only if this entry
        // has the type its holder was created for.
        val item = mValues[position]
        when (item.type) {
            0 -> {
                val headerHolder = holder as HeaderViewHolder
                headerHolder.titleView.text = item.title
                item.catalogCategoryTitles?.let {
                    // A new spinner adapter is built on every header bind, with text tinted
                    // playfullyCream.
                    val adapter = StringSpinnerAdapter(context,
                            it,
                    ContextCompat.getColor(context, R.color.playfullyCream))
                    headerHolder.categorySpinner.adapter = adapter
                    item.defaultCategoryTitle?.let { categoryTitle ->
                        if (it.contains(categoryTitle)) {
                            // indexOf picks the first match, so with duplicate titles the earliest
                            // is selected. If the default title is absent, the spinner keeps
                            // whatever selection it already had.
                            headerHolder.categorySpinner.setSelection(it.indexOf(categoryTitle))
                        }
                    }
                    // The listener is attached whenever the category list is present, whether or
                    // not a matching default title was selected.
                    headerHolder.categorySpinner.onItemSelectedListener = internalOnItemSelectedListener
                }
                // A null subtitle empties and hides the text, so a recycled header shows no
                // leftover subtitle and takes no space for it.
                if (item.subtitle != null) {
                    headerHolder.headerText.text = item.subtitle
                    headerHolder.headerText.visibility = View.VISIBLE
                } else {
                    headerHolder.headerText.text = ""
                    headerHolder.headerText.visibility = View.GONE
                }

                // The label is upper-cased in the device's default locale.
                headerHolder.learnMoreButton.text = context.getString(R.string.learn_more).toUpperCase()
                headerHolder.learnMoreButton.setOnClickListener(learnMoreButtonClickListener)
            }
            1 -> {
                // A null stage1 leaves the holder untouched. Otherwise only stage2's visibility is
                // set here, so a row can show just one card.
                item.stage1?.let {
                    val stagesHolder = holder as StagesViewHolder
                    populateStage(stagesHolder.stage1, item.stage1)
                    item.stage2?.let {
                        stagesHolder.stage2.visibility = View.VISIBLE
                        populateStage(stagesHolder.stage2, item.stage2)
                    } ?: run {
                        stagesHolder.stage2.visibility = View.GONE
                    }
                }
            }
            2 -> {
                val stagesHolder = holder as StagesViewHolder
                // Type 2 rows keep the stages layout with both cards hidden.
                stagesHolder.stage1.visibility = View.GONE
                stagesHolder.stage2.visibility = View.GONE
            }
        }
    }

    /**
     * Child views are looked up inside the card on every bind. A null stage returns before any
     * view changes.
     */
    private fun populateStage(stageView: View, stage: Stage?) {

        stage ?: return
        val imageView = stageView.findViewById<ImageView>(R.id.stage_image)
        val partnerLogoView = stageView.findViewById<ImageView>(R.id.partner_logo_image)
        val stageTitleView = stageView.findViewById<TextView>(R.id.stage_title)
        val stageSubtitleView = stageView.findViewById<TextView>(R.id.stage_subtitle)
        val milestoneChoicesContainer = stageView.findViewById<MilestoneThumbnailContainer>(R.id.milestone_choices_container)

        // A missing URL clears the drawable, so a recycled card never shows the previous stage's
        // picture. The partner logo below follows the same rule.
        stage.imageUrl?.let { imageUrl ->
            loadImageUrl(imageView, imageUrl)
        } ?: run {
            imageView.setImageDrawable(null)
        }

        stage.partnerLogoUrl?.let { imageUrl ->
            loadImageUrl(partnerLogoView, imageUrl)
        } ?: run {
            partnerLogoView.setImageDrawable(null)
        }

        milestoneChoicesContainer.setupWithMilestoneCategoryList(
                stage.milestoneCategories, null)

            stageTitleView.text = stage.title
            stageSubtitleView.text = stage.subtitle

        // The tag carries the Stage to internalClickListener when the card is tapped.
        stageView.tag = stage
        stageView.setOnClickListener(internalClickListener)
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * The adapter keeps the caller's list rather than a copy. notifyDataSetChanged rebinds every
     * visible row, since no finer change is reported.
     */
    fun updateData(updatedValues: ArrayList<CatalogFeedItem>) {
        mValues = updatedValues
        this.notifyDataSetChanged()
    }

    /**
     * Child views are found once, when the holder is created, and reused on each bind.
     */
    inner class HeaderViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
        val titleView : TextView = mView.findViewById(R.id.catalog_title)
        val categorySpinner : AppCompatSpinner = mView.findViewById(R.id.category_spinner)
        val headerText : TextView = mView.findViewById(R.id.header_text)
        val learnMoreButton : MaterialButton = mView.findViewById(R.id.catalog_learn_more)
    }

    /**
     * The two card slots of a stages row. Binding fills stage1 and shows or hides stage2.
     */
    inner class StagesViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
        val stage1 : CardView = mView.findViewById(R.id.stage1)
        val stage2 : CardView = mView.findViewById(R.id.stage2)
    }

    /**
     * Android spinners also report the selection made during layout, so onCategorySelected can
     * fire without a user tap. The cast assumes every spinner entry is a String.
     */
    private val internalOnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
            val categoryTitle = parent?.getItemAtPosition(position) as String
            catalogFeedClickListener.onCategorySelected(categoryTitle)
        }

        // Losing the selection is not reported to the click listener.
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }
}
