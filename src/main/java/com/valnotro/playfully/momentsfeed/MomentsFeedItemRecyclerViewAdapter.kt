/*
 * Adapts a list of MomentsFeedItem to a scrolling feed made of a weekly summary header, section
 * titles, moment rows and, while a non-empty page key exists, one extra loading row after the
 * list. getItemViewType returns each item's type number, and onCreateViewHolder uses that number
 * to pick a layout and holder class. onBindViewHolder then fills the holder from the item, from
 * the moments data source's last weekly summary response, and from the current user profile.
 * Binding the position past the end of the list schedules a fetch of the next page, delayed so it
 * runs no sooner than about one second after the summary wheel animation started. updateData swaps
 * in a new list and page key and, unless the data was appended, lets the summary bind and animate
 * again.
 */
package com.valnotro.playfully.momentsfeed

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.datasources.getOrCreateMomentsDataSource
import com.valnotro.playfully.views.MilestoneThumbnailContainer
import com.valnotro.playfully.views.MultiColorProgressWheel
import com.valnotro.playfully.views.MultiColorProgressWheelAnimation
import com.valnotro.utilities.shortYearDateFormatter
import com.valnotro.viewmodels.Moment

import java.util.ArrayList

class MomentsFeedItemRecyclerViewAdapter(
    private val context: Context,
    private val momentsFeedClickListener: MomentsFeedClickListener,
    private var mValues: ArrayList<MomentsFeedItem>,
    private var mLastPageKey: String?,
    private var runSummaryAnimation: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Wall-clock milliseconds at which the summary wheel animation last started. It stays 0 until
     * then, so the load-more delay computed from it comes out negative and is clamped to no wait.
     */
    private var animationStartTime = 0L

    /**
     * Kept from creation so updateData can clear its ranAnimation flag. It holds only the most
     * recently created summary holder.
     */
    private var weeklySummaryViewHolder: WeeklySummaryViewHolder? = null
    private val profileManager = createDefaultProfileManager(context)
    private val momentsDataSource = getOrCreateMomentsDataSource(context)


    /**
     * Type 0 gives the summary holder. Type 2 gives the loading holder only while mLastPageKey is
     * non-null. Types 3 to 7 give moment rows. Every other number, including 1, falls through to a
     * section header.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when {
            viewType == 0 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_momentsfeeditem_weeklysummary, parent, false)
                weeklySummaryViewHolder = WeeklySummaryViewHolder(view)
                // The holder flag defaults to false, so it is only ever switched on here, never
                // off.
                if(runSummaryAnimation)
                    weeklySummaryViewHolder!!.runSummaryAnimationOnInit = runSummaryAnimation
                weeklySummaryViewHolder!!
            }
            mLastPageKey != null && viewType == 2 -> {
                val view =
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.fragment_momentsfeeditem_loadingrow, parent, false)
                LoadingViewHolder(view)
            }
            viewType == 5 || viewType == 3 || viewType == 4 || viewType == 6 || viewType == 7 -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_momentsfeeditem_moment, parent, false)
                MomentViewHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_momentsfeeditem_sectionheader, parent, false)
                SectionTitleViewHolder(view)
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions at or beyond the list size can only be the trailing loading row that
        // getItemCount adds.
        if(position < mValues.size) {
            val item = mValues[position]
            if (item.type == 0) {
                val weeklySummaryViewHolder = holder as WeeklySummaryViewHolder
                // This guard stops a rebind (for example after scrolling back up) from restarting
                // the animation and resetting the count. The flag is cleared only by updateData
                // when the data is replaced.
                if (!weeklySummaryViewHolder.ranAnimation) {
                    // "0" stays as the label unless the response has a total greater than zero.
                    weeklySummaryViewHolder.numGames.text = "0"
                    if(momentsDataSource.lastWeeklySummaryResponse != null) {
                        weeklySummaryViewHolder.progressWheelView.setupProgressWheelSegments(
                            momentsDataSource.lastWeeklySummaryResponse!!.totalGames,
                            momentsDataSource.lastWeeklySummaryResponse!!.gameCountByCategory)
                        if(momentsDataSource.lastWeeklySummaryResponse!!.totalGames != null &&
                            momentsDataSource.lastWeeklySummaryResponse!!.totalGames!! > 0) {
                            weeklySummaryViewHolder.numGames.text =
                                momentsDataSource.lastWeeklySummaryResponse!!.totalGames.toString()
                        }
                        if (momentsDataSource.lastWeeklySummaryResponse!!.gameCountByCategory != null) {
                            // Each category count is passed only when its key is present,
                            // otherwise null. setCounts treats null and zero alike, so a missing
                            // "social" key shows the gray social icon with no number.
                            weeklySummaryViewHolder.setCounts(
                                if (momentsDataSource.lastWeeklySummaryResponse!!.gameCountByCategory!!.containsKey("physical"))
                                    momentsDataSource.lastWeeklySummaryResponse!!.gameCountByCategory!!["physical"] else
                                    null,
                                if (momentsDataSource.lastWeeklySummaryResponse!!.gameCountByCategory!!.containsKey("language"))
                                    momentsDataSource.lastWeeklySummaryResponse!!.gameCountByCategory!!["language"] else
                                    null,
                                if (momentsDataSource.lastWeeklySummaryResponse!!.gameCountByCategory!!.containsKey("social"))
                                    momentsDataSource.lastWeeklySummaryResponse!!.gameCountByCategory!!["social"] else
                                    null,
                                if (momentsDataSource.lastWeeklySummaryResponse!!.gameCountByCategory!!.containsKey("cognitive"))
                                    momentsDataSource.lastWeeklySummaryResponse!!.gameCountByCategory!!["cognitive"] else
                                    null
                            )
                        }
                    } else {
                        // With no summary response yet, the wheel is set up with null totals and
                        // null categories.
                        weeklySummaryViewHolder.progressWheelView.setupProgressWheelSegments(null, null)
                    }
                    val anim = MultiColorProgressWheelAnimation(
                        weeklySummaryViewHolder.progressWheelView,
                        360
                    )
                    // At 1000 ms the wheel visibly animates. At 1 ms it finishes almost at once,
                    // so the wheel appears already in its final state.
                    if (weeklySummaryViewHolder.runSummaryAnimationOnInit)
                        anim.duration = 1000
                    else
                        anim.duration = 1
                    weeklySummaryViewHolder.progressWheelView.startAnimation(anim)
                    weeklySummaryViewHolder.ranAnimation = true
                    // Recorded so the load-more branch can hold its fetch until this one-second
                    // animation window has passed.
                    animationStartTime = System.currentTimeMillis()
                }
            } else if (item.type == 1) {
                val weeklySummaryViewHolder = holder as SectionTitleViewHolder
                weeklySummaryViewHolder.titleView.text = item.title
                // bgColor is a color resource id, resolved through ContextCompat. When it is null,
                // no background color is set on the header.
                if (item.bgColor != null)
                    weeklySummaryViewHolder.rowLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            item.bgColor!!
                        )
                    )
            } else if (item.type == 5 || item.type == 3 || item.type == 4 || item.type == 7 || item.type == 6) {
                val weeklySummaryViewHolder = holder as MomentViewHolder
                // isLast compares against the last list index, not the item count, so the loading
                // row is not counted. The last real moment therefore hides its bottom connector
                // line.
                if (item.moment != null)
                    weeklySummaryViewHolder.setupViewWithMoment(
                        item.moment!!,
                        item.isFirstMoment,
                        position == mValues.size - 1
                    )
                val mView = weeklySummaryViewHolder.mView

                // The shared click listener reads the Moment back from this tag. A null moment
                // here makes a tap do nothing.
                mView.tag = item.moment
                mView.setOnClickListener(mOnMomentClickListener)
            }
        } else {
            // Need to load more moments
            var waitTime = 1000 - (System.currentTimeMillis() - animationStartTime)
            // Example: if the animation started 300 ms ago the fetch waits 700 ms. If it started
            // 1500 ms ago the result is -500, which is clamped to 0.
            if(waitTime < 0L)
                waitTime = 0L
            // The no-argument Handler binds to the calling thread's Looper, which here is the
            // thread that binds views.
            val handler = Handler()
            handler.postDelayed(
                {
                    // The lambda reads mLastPageKey when it runs, not when it is posted, so it
                    // uses whatever key is current after the delay.
                    getOrCreateMomentsDataSource(context).fetchTimelineMoments(
                        mLastPageKey,
                        30,
                        true
                    )
                },
                waitTime
            )
        }
    }

    /**
     * Replaces the list and page key outright and redraws every row. It does not merge the new
     * data with the old.
     */
    fun updateData(updatedValues: ArrayList<MomentsFeedItem>, pageKey: String?, wasAppended: Boolean) {
        mValues = updatedValues
        mLastPageKey = pageKey
        // A replaced (not appended) data set lets the summary row bind and animate again. Appended
        // pages leave the wheel as it is.
        if(!wasAppended)
            weeklySummaryViewHolder?.ranAnimation = false
        notifyDataSetChanged()
    }

    /**
     * A null or empty key means no further pages, so no loading row is added. Example: with 10
     * items, a key of null or "" gives 10, while "abc" gives 11.
     */
    override fun getItemCount(): Int = if (mLastPageKey?.isEmpty() != false)
                                            mValues.size
                                        else
                                            mValues.size + 1

    override fun getItemViewType(position: Int): Int {
        // The slot just past the list is reported as type 2, so onCreateViewHolder builds a
        // loading row for it.
        if (mLastPageKey != null && position == mValues.size) {
            return 2
        } else {
            val o = mValues[position]
            return o.type
        }
    }

    /**
     * One listener instance is shared by every moment row. It relies on the tag set in
     * onBindViewHolder instead of capturing a position.
     */
    private val mOnMomentClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val item = v.tag as? Moment ?: return
            momentsFeedClickListener.onMomentTapped(item)
        }
    }

    inner class SectionTitleViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView) {
        val titleView: TextView = mView.findViewById(R.id.title)
        val rowLayout: LinearLayout = mView.findViewById(R.id.section_header_layout)
    }

    inner class LoadingViewHolder(private val mView: View) : RecyclerView.ViewHolder(mView)

    /**
     * Holds the weekly summary views plus two flags. ranAnimation guards against re-animating on
     * rebind, and runSummaryAnimationOnInit selects the long or the near-instant wheel animation.
     */
    inner class WeeklySummaryViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val numGames: TextView = mView.findViewById<View>(R.id.number_label) as TextView
        val progressWheelView: MultiColorProgressWheel = mView.findViewById<View>(R.id.progress_wheel) as MultiColorProgressWheel
        val physicalIcon: ImageView = mView.findViewById<View>(R.id.physical_icon) as ImageView
        val languageIcon: ImageView = mView.findViewById<View>(R.id.language_icon) as ImageView
        val socialIcon: ImageView = mView.findViewById<View>(R.id.social_icon) as ImageView
        val cognitiveIcon: ImageView = mView.findViewById<View>(R.id.cognitive_icon) as ImageView
        val physicalText: TextView = mView.findViewById<View>(R.id.physical_count) as TextView
        val languageText: TextView = mView.findViewById<View>(R.id.language_count) as TextView
        val socialText: TextView = mView.findViewById<View>(R.id.social_count) as TextView
        val cognitiveText: TextView = mView.findViewById<View>(R.id.cognitive_count) as TextView

        /**
         * Set to true after the first bind, and set back to false by updateData when the data is
         * not appended.
         */
        var ranAnimation: Boolean = false
        var runSummaryAnimationOnInit: Boolean = false

        /**
         * Treats each category on its own: a count above zero shows the colored icon and the
         * number, while null, zero or a negative count shows the gray icon and hides the number.
         * Example: physical 3 and language null gives a colored physical icon labeled "3" and a
         * gray language icon with no text.
         */
        fun setCounts(physicalCount: Int?, languageCount: Int?, socialCount: Int?, cognitiveCount: Int?) {
            if (physicalCount != null && physicalCount > 0) {
                physicalIcon.setImageResource(R.drawable.ic_physical)
                physicalText.text = physicalCount.toString()
                physicalText.visibility = View.VISIBLE
            } else {
                physicalIcon.setImageResource(R.drawable.ic_physical_gray)
                physicalText.visibility = View.GONE
            }
            if (languageCount != null && languageCount > 0) {
                languageIcon.setImageResource(R.drawable.ic_language)
                languageText.text = languageCount.toString()
                languageText.visibility = View.VISIBLE
            } else {
                languageIcon.setImageResource(R.drawable.ic_language_gray)
                languageText.visibility = View.GONE
            }
            if (socialCount != null && socialCount > 0) {
                socialIcon.setImageResource(R.drawable.ic_social)
                socialText.text = socialCount.toString()
                socialText.visibility = View.VISIBLE
            } else {
                socialIcon.setImageResource(R.drawable.ic_social_gray)
                socialText.visibility = View.GONE
            }
            if (cognitiveCount != null && cognitiveCount > 0) {
                cognitiveIcon.setImageResource(R.drawable.ic_cognitive)
                cognitiveText.text = cognitiveCount.toString()
                cognitiveText.visibility = View.VISIBLE
            } else {
                cognitiveIcon.setImageResource(R.drawable.ic_cognitive_gray)
                cognitiveText.visibility = View.GONE
            }
        }

    }

    /**
     * Row for a timeline moment. It has a type-specific icon, optional image, milestone category
     * chips, comment line and date, with connector lines above and below.
     */
    inner class MomentViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val momentIcon: ImageView = mView.findViewById(R.id.moment_icon)
        val momentIconBorder: ImageView = mView.findViewById(R.id.moment_icon_border)
        val momentTitle: TextView = mView.findViewById(R.id.moment_title)
        val milestoneContainer: MilestoneThumbnailContainer = mView.findViewById(R.id.milestone_container)
        val momentDate: TextView = mView.findViewById(R.id.date_label)
        val momentImage: ImageView = mView.findViewById(R.id.moment_image)
        val momentComment: TextView = mView.findViewById(R.id.moment_comment)

        /**
         * Rows are recycled, so the border, connector lines, image, milestone container and
         * comment are each reset or set on every call before the moment's data is applied.
         */
        fun setupViewWithMoment(moment: Moment, isFirst: Boolean, isLast: Boolean) {
            // Cleared first so that only type 4 rows, which set the tan circle below, show a
            // border.
            momentIconBorder.setImageDrawable(null)
            if (isFirst) {
                // INVISIBLE rather than GONE keeps the line's space, so the first row still lines
                // up with the others.
                mView.findViewById<View>(R.id.top_line).visibility = View.INVISIBLE
            } else {
                mView.findViewById<View>(R.id.top_line).visibility = View.VISIBLE
            }
            if (isLast) {
                mView.findViewById<View>(R.id.bottom_line).visibility = View.INVISIBLE
            } else {
                mView.findViewById<View>(R.id.bottom_line).visibility = View.VISIBLE
            }
            // Types 6 and 2 use the milestone icon, 5 and 1 the activity icon, 3 the birthday
            // icon, and 4 the moment's thumbnail URL. All are cropped to a circle.
            if(moment.momentType == 6) {
                Glide.with(momentIcon.context)
                    .load(R.drawable.milestone_moment_icon)
                    .apply(RequestOptions().circleCrop())
                    .into(momentIcon)
            } else if(moment.momentType == 5) {
                Glide.with(momentIcon.context)
                    .load(R.drawable.activity_moment_icon)
                    .apply(RequestOptions().circleCrop())
                    .into(momentIcon)
            } else if(moment.momentType == 2) {
                if (moment.imageUrl.isNullOrBlank()) {
                    Glide.with(momentIcon.context)
                        .load(R.drawable.milestone_moment_icon)
                        .apply(RequestOptions().circleCrop())
                        .into(momentIcon)
                } else {
                    Glide.with(momentIcon.context)
                        .load(R.drawable.milestone_moment_icon)
                        .apply(RequestOptions().circleCrop())
                        .into(momentIcon)
                }
            } else if(moment.momentType == 1) {
                if(moment.imageUrl.isNullOrBlank()) {
                    Glide.with(momentIcon.context)
                        .load(R.drawable.activity_moment_icon)
                        .apply(RequestOptions().circleCrop())
                        .into(momentIcon)
                } else {
                    Glide.with(momentIcon.context)
                        .load(R.drawable.activity_moment_icon)
                        .apply(RequestOptions().circleCrop())
                        .into(momentIcon)
                }
            } else if(moment.momentType == 3) {
                Glide.with(momentIcon.context)
                        .load(R.drawable.birthday_moment_icon)
                        .apply(RequestOptions().circleCrop())
                        .into(momentIcon)
            } else if(moment.momentType == 4) {
                // A blank thumbnail URL skips loading, and the icon view keeps whatever it held
                // before. When a URL is present, a gray circle shows until the image arrives.
                if(!moment.thumbnailUrl.isNullOrBlank()) {
                    Glide.with(momentIcon.context)
                        .load(moment.thumbnailUrl)
                        .apply(RequestOptions().circleCrop()
                            .placeholder(R.drawable.gray_circle))
                        .into(momentIcon)
                }
                momentIconBorder.setImageResource(R.drawable.tan_circle)
            }
            momentTitle.text = moment.title
            // The image and milestone container are hidden first, then shown below only when this
            // moment calls for them.
            momentImage.visibility = View.GONE
            milestoneContainer.visibility = View.GONE
            // Type 4 rows never show the large image, even when they have an imageUrl.
            if(!moment.imageUrl.isNullOrBlank() &&
                moment.momentType != 4) {
                momentImage.visibility = View.VISIBLE
                Glide.with(momentImage.context)
                    .load(moment.imageUrl)
                    .into(momentImage)
            }
            // Types 1 and 2 show the moment's own milestone categories. Type 4 shows a single
            // fixed "justForFun" category.
            if(moment.momentType == 1 ||
                moment.momentType == 2) {
                milestoneContainer.visibility = View.VISIBLE
                milestoneContainer.setupWithMilestoneCategoryList(moment.milestoneCategories,null)
            } else if(moment.momentType == 4) {
                milestoneContainer.visibility = View.VISIBLE
                val categoryList = ArrayList<String>()
                categoryList.add("justForFun")
                milestoneContainer.setupWithMilestoneCategoryList(categoryList, null)
            }

            // The comment stays hidden unless canPost is set below.
            momentComment.visibility = View.GONE
            var canPost = false
            // A blank comment shows an italic prompt only for a type 1 moment posted by the
            // current user. Every other blank case leaves the comment hidden.
            if(moment.comment.isNullOrBlank()) {
                if(moment.momentType == 1) {
                    val userProfile = profileManager.userProfile
                    if (userProfile != null && moment.momentUserId == userProfile.userID) {
                        canPost = true
                        // The font resource is looked up by name at runtime through getIdentifier,
                        // not through a generated R.font reference.
                        val font = ResourcesCompat.getFont(
                            context,
                            context.resources.getIdentifier(
                                "nunito_sans_italic",
                                "font",
                                context.packageName
                            )
                        )
                        momentComment.typeface = font
                        momentComment.text = context.resources.getString(R.string.tap_to_add_private_comment)
                    }

                }
            } else {
                // A non-blank comment is shown in bold for any moment type and any poster.
                val font = ResourcesCompat.getFont(
                    context, context.resources.getIdentifier(
                        "nunito_sans_bold", "font",
                        context.packageName
                    )
                )
                momentComment.typeface = font
                momentComment.text = moment.comment
                canPost = true
            }
            if(canPost) {
                momentComment.visibility = View.VISIBLE
            }
            // The user's own moments show the plain short date. Type 1 moments by a linked
            // caregiver show the played_by string filled with the date and the caregiver's first
            // name. Everything else shows the plain date. A null date clears the label.
            if (moment.date != null) {
                var postedByCaregiver = false
                val postedDate = shortYearDateFormatter.format(moment.date)
                val userProfile = profileManager.userProfile
                if (userProfile != null && moment.momentUserId == userProfile.userID) {
                    momentDate.text = postedDate
                } else if(moment.momentType == 1 && userProfile != null && userProfile.linkedCaregivers != null) {
                    // The first caregiver whose ID matches wins. With no match, the plain date is
                    // used.
                    for(caregiver in userProfile.linkedCaregivers!!) {
                        if(caregiver.caregiverID == moment.momentUserId) {
                            postedByCaregiver = true
                            momentDate.text = context.resources.getString(R.string.played_by, postedDate, caregiver.firstName)
                            break
                        }
                    }
                    if(!postedByCaregiver)
                        momentDate.text = postedDate
                } else {
                    momentDate.text = postedDate
                }
            } else {
                momentDate.text = null
            }
        }
    }
}
