/*
 * Shows a list of ClassesFeedItem as a RecyclerView with two row kinds: a header with a title, a
 * category spinner and a learn-more button, and class rows filled through data binding. Each
 * item's type is used as its view type, so it picks both the holder created and the branch that
 * binds it. Header controls and class-card taps are forwarded to classesFeedClickListener. Each
 * class card carries its item in its tag, so one shared listener serves every row. updateData
 * swaps the whole list and redraws every row.
 */
package com.valnotro.playfully.classesfeed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.SpinnerAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.databinding.FragmentClassesfeeditemClassBinding
import com.valnotro.playfully.firstuse.StringSpinnerAdapter
import com.valnotro.viewmodels.loadImageUrlCircleCrop
import com.valnotro.viewmodels.setImageResourceCircleCrop

/**
 * These values come back from getItemViewType. onCreateViewHolder treats any value other than the
 * header value as a class row.
 */
const val CLASSES_FEED_ITEM_TYPE_HEADER = 0
const val CLASSES_FEED_ITEM_TYPE_CLASS_ROW = 1

class ClassesFeedItemRecyclerViewAdapter(
    private val context: Context,
    private val classesFeedClickListener: ClassesFeedClickListener,
    private var mValues: List<ClassesFeedItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mProfileManager: ProfileManager = createDefaultProfileManager(context)

    // The tapped row's item is carried in the view's tag
    private val internalClickListener = View.OnClickListener { viewClicked ->
        val classesFeedItem = viewClicked.tag as ClassesFeedItem
        // The tag holds the item bound last, so only class rows reach the callback.
        if (classesFeedItem.type == CLASSES_FEED_ITEM_TYPE_CLASS_ROW) {
            classesFeedClickListener.onClassRowTapped(classesFeedItem.getVideoClass())
        }
    }

    private val learnMoreButtonClickListener = View.OnClickListener { viewClicked ->
        classesFeedClickListener.onLearnMoreTapped()
    }

    /**
     * Category names are fed to the spinner as strings, so each selected item is cast back to
     * String.
     */
    private val internalOnItemSelectedListener = object: AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val category = parent?.getItemAtPosition(position) as String
            classesFeedClickListener.onCategorySelected(category)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    /**
     * The item's own type is the view type, so onBindViewHolder's cast to a holder class matches
     * the holder that onCreateViewHolder made for that position.
     */
    override fun getItemViewType(position: Int): Int {
        return mValues[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any other view type falls through to a class row holder.
        if (viewType == CLASSES_FEED_ITEM_TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_classesfeeditem_header, parent, false)
            return HeaderViewHolder(view)
        } else {
            val binding = FragmentClassesfeeditemClassBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ClassRowViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val classesFeedItem = mValues[position]
        // Items of any other type bind nothing.
        when (classesFeedItem.type) {
            CLASSES_FEED_ITEM_TYPE_HEADER -> {
                holder as HeaderViewHolder
                holder.titleView.text = classesFeedItem.getTitle()
                // A new spinner adapter is built on every bind, so recycled headers always show
                // this item's categories.
                if (classesFeedItem.getCategories() != null) {
                    val categories = classesFeedItem.getCategories()!!
                    val selectedColor = ContextCompat.getColor(context, R.color.playfullyCream)
                    val categoryArrayAdapter = StringSpinnerAdapter(context, categories, selectedColor)
                    holder.categorySpinner.adapter = categoryArrayAdapter as SpinnerAdapter
                    // The current category is looked up by index. If it is null or missing from
                    // the list, the spinner keeps its default selection and no selection listener
                    // is attached.
                    if (classesFeedItem.getCurrentCategory() != null) {
                        if (categories.contains(classesFeedItem.getCurrentCategory()!!)) {
                            holder.categorySpinner.setSelection(categories.indexOf(classesFeedItem.getCurrentCategory()!!))
                            holder.categorySpinner.onItemSelectedListener = internalOnItemSelectedListener
                        }
                    }
                }
                // The label is upper-cased with the default locale rule of toUpperCase.
                holder.learnMoreButton.setText(context.getString(R.string.learn_more).toUpperCase())
                holder.learnMoreButton.setOnClickListener(learnMoreButtonClickListener)
            }
            CLASSES_FEED_ITEM_TYPE_CLASS_ROW -> {
                // When the video class is null, this row's views are left as they were.
                if (classesFeedItem.getVideoClass() != null) {
                    holder as ClassRowViewHolder
                    holder.binding.videoClass = classesFeedItem.getVideoClass()
                    // The instructor line is only shown when both parts are present. For example,
                    // name "Sam" and title "Coach" give "Sam, Coach". If either is missing, the
                    // text is set to empty.
                    if (!classesFeedItem.getVideoClass()!!.instructorName.isNullOrEmpty() &&
                        !classesFeedItem.getVideoClass()!!.instructorTitle.isNullOrEmpty()
                    ) {
                        holder.binding.classInstructor.text =
                            "${classesFeedItem.getVideoClass()!!.instructorName}, ${classesFeedItem.getVideoClass()!!.instructorTitle}"
                    } else {
                        // Clearing the text is needed because recycled holders would otherwise
                        // keep the previous row's text.
                        holder.binding.classInstructor.text = ""
                    }
                    // With no image URL, the app icon is shown, cropped the same way.
                    if (!classesFeedItem.getVideoClass()!!.instructorImageUrl.isNullOrEmpty()) {
                        loadImageUrlCircleCrop(holder.binding.instructorImage, classesFeedItem.getVideoClass()!!.instructorImageUrl)
                    } else {
                        setImageResourceCircleCrop(holder.binding.instructorImage, R.drawable.ic_app_icon)
                    }
                    // Classes marked comingSoon hide the play icon, and all other classes show it.
                    if (classesFeedItem.getVideoClass()!!.comingSoon) {
                        holder.binding.playImage.visibility = View.GONE
                    } else {
                        holder.binding.playImage.visibility = View.VISIBLE
                    }

                    // The tag is reset on each bind so a recycled card reports its current item to
                    // internalClickListener.
                    with(holder.binding.classCardLayout) {
                        tag = classesFeedItem
                        setOnClickListener(internalClickListener)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * There is no diffing: every row is rebound.
     */
    fun updateData(updatedValues: ArrayList<ClassesFeedItem>) {
        mValues = updatedValues
        this.notifyDataSetChanged()
    }

    /**
     * Views are looked up once when the holder is created, and reused on every bind.
     */
    internal inner class HeaderViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
        val titleView: TextView = mView.findViewById(R.id.classes_title)
        val categorySpinner: AppCompatSpinner = mView.findViewById(R.id.category_spinner)
        val learnMoreButton: MaterialButton = mView.findViewById(R.id.classes_learn_more)
    }

    internal inner class ClassRowViewHolder(val binding: FragmentClassesfeeditemClassBinding) : RecyclerView.ViewHolder(binding.root)

    internal inner class SectionTitleViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
        val titleView: TextView = mView.findViewById(R.id.title)
    }
}
