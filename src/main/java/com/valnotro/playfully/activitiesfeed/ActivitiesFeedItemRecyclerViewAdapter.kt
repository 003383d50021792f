package com.valnotro.playfully.activitiesfeed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.databinding.ActivityCardBinding
import com.valnotro.playfully.databinding.FragmentActivitiesfeeditemTipBinding
import com.valnotro.playfully.webview.PFLWebViewClient
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.utilities.playConfettiAnimation
import com.valnotro.utilities.resetConfettiAnimation
import com.valnotro.utilities.getTodayDateWithoutTime
import com.valnotro.utilities.getScaledScreenWidth
import com.valnotro.viewmodels.Activity
import com.valnotro.viewmodels.loadImageUrl
import com.valnotro.viewmodels.CompletedActivityInfo

/**
 * RecyclerView adapter to display tips at the top of the activities feed screen and activities below
 */

class ActivitiesFeedItemRecyclerViewAdapter(
  private val context: Context,
  private val activitiesFeedClickListener: ActivitiesFeedClickListener,
  private var mValues: List<ActivitiesFeedItem>,
) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private val mProfileManager = createDefaultProfileManager(context)

  /**
   * Completions recorded by a "did it" tap, keyed by activity id, kept until updateActivity
   * receives the refreshed activity. An entry here takes precedence over the activity's own
   * completedInfo, so the card shows as done straight away.
   */
  private val tempCompletedActivityInfoMap = HashMap<String, CompletedActivityInfo>()

  /**
   * The binding most recently bound for each activity id. updateActivity uses it to redraw a card
   * in place without notifying the adapter.
   */
  private val activityIdToBindingMap = HashMap<String, ActivityCardBinding>()

  /**
   * click listener for the tip, invite, promo and planning ahead rows
   */

  private val internalOnClickListener = View.OnClickListener { v ->
    val item = v.tag as ActivitiesFeedItem
    when (item.type) {
      // tip
      1 -> {
        activitiesFeedClickListener.onTipOfWeekTapped(item)
      }

      // invite
      4 -> {
        activitiesFeedClickListener.onInviteRowTapped(item)
      }

      // promo
      5 -> {
        activitiesFeedClickListener.onPromoRowTapped(item)
      }

      // planning ahead
      9 -> {
        activitiesFeedClickListener.onPlanningAheadRowTapped(item)
      }
    }
  }

  /**
   * different click listener for various actions on activity card
   */

  private val activityCardClickListener = View.OnClickListener { v ->
    val binding = v.tag as ActivityCardBinding
    // The tag is the binding set in updateActivityCardWithBinding. A card without an activity
    // ignores taps.
    if (binding.activity != null) {
      activitiesFeedClickListener.onActivityCardTapped(binding.activity!!)
    }
  }

  /**
   * different click listener for various actions on activity card
   */

  private val shareClickListener = View.OnClickListener { v ->
    val binding = v.tag as ActivityCardBinding
    if (binding.activity != null) {
      activitiesFeedClickListener.onActivityShareButtonTapped(binding.activity!!)
    }
  }

  /**
   * different click listener for various actions on activity card
   */

  private val didItClickListener = View.OnClickListener { v ->
    val binding = v.tag as ActivityCardBinding
    if (binding.activity != null) {
      val info = CompletedActivityInfo()
      info.activityId = binding.activity!!.activityId
      // Does nothing if no user profile is loaded.
      val userProfile = mProfileManager.userProfile ?: return@OnClickListener
      info.completedUserId = userProfile.userID
      // Stored without a time part so the record stands for a whole calendar day.
      val date = getTodayDateWithoutTime().toDate()
      info.day = date
      // This must be stored before updateActivityCardForCompletion runs. That method reads this
      // map, and without the entry the card would not switch to its completed state until the
      // activity is refreshed.
      tempCompletedActivityInfoMap[binding.activity!!.activityId] = info

      playConfettiAnimation(context, binding.confettiView)

      updateActivityCardForCompletion(binding)

      activitiesFeedClickListener.onActivityDoneButtonTapped(binding.activity!!)
    }
  }

  /**
   * click listener for the coming soon card button, shows an alert
   */

  private val notifyComingSoonClickListener = View.OnClickListener {
    context.showErrorAlertView(
      context.resources.getString(R.string.great),
      context.resources.getString(R.string.notify_future_content)
    )
  }

  /**
   * get the item view type from the item values
   * @param position
   */

  override fun getItemViewType(position: Int): Int {
    val item = mValues[position]
    // The item's type code is used directly as the view type, so onCreateViewHolder and
    // onBindViewHolder must handle the same codes.
    return item.type
  }

  /**
   * create a different viewholder based on the viewtype
   * @param parent
   * @param viewType
   */

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

    // tip
    if (viewType == 1) {
      val binding = FragmentActivitiesfeeditemTipBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
      )
      return TipViewHolder(binding)
    }

    // activity card
    if (viewType == 6) {
      val binding = ActivityCardBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
      )
      // Narrow screens, with a scaled width of 320 or less, get 20 bottom padding on the details;
      // wider ones get 60.
      val width = getScaledScreenWidth()
      if (width <= 320) {
        binding.commonCard.detailsContainer
          .setPadding(0, 0, 0, 20)
      } else {
        binding.commonCard.detailsContainer
          .setPadding(0, 0, 0, 60)
      }

      // The card has no size until its first layout pass, so the confetti view is sized to the
      // card once that pass is done.
      binding.mainCardLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
          // The listener removes itself first, so it runs only once per created view holder.
          binding.mainCardLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)

          binding.confettiView.layoutParams = ConstraintLayout.LayoutParams(
            binding.mainCardLayout.width,
            binding.mainCardLayout.height
          )
        }
      })

      return ActivityCardViewHolder(binding)
    }

    // web view card
    if (viewType == 7) {
      val view = LayoutInflater.from(parent.context).inflate(R.layout.webview_card, parent, false)
      return WebViewCardViewHolder(view)
    }

    // coming soon card
    if (viewType == 8) {
      val view =
        LayoutInflater.from(parent.context).inflate(R.layout.coming_soon_card, parent, false)
      return ComingSoonCardViewHolder(view)
    }

    // section title
    if (viewType == 0) {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.fragment_activitiesfeeditem_sectiontitle, parent, false)
      return SectionTitleViewHolder(view)
    }

    // promo
    if (viewType == 5) {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.fragment_activitiesfeeditem_promo, parent, false)
      return PromoViewHolder(view)
    }

    // planning ahead
    if (viewType == 9) {
      val view = LayoutInflater.from(parent.context)
        .inflate(R.layout.fragment_activitiesfeeditem_planningahead, parent, false)
      return PlanningAheadViewHolder(view)
    }

    // Any type not matched above, including invite (4), gets the invite layout. This matches the
    // else branch in onBindViewHolder.
    val view =
      LayoutInflater.from(parent.context)
        .inflate(R.layout.fragment_activitiesfeeditem_invite, parent, false)
    return InviteViewHolder(view)
  }

  /**
   * on each set of item which is passed to this function,
   * update the viewholder view values
   * @param holder
   */

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val item = mValues[position]

    when (item.type) {
      // tip
      1 -> {
        val viewHolder = holder as TipViewHolder
        viewHolder.binding.tip = item.tip
        viewHolder.binding.root.tag = item
        viewHolder.binding.root.setOnClickListener(internalOnClickListener)
      }

      // activity card
      6 -> {
        val viewHolder = holder as ActivityCardViewHolder
        viewHolder.binding.activity = item.card?.activity
        if (viewHolder.binding.activity != null) {
          updateActivityCardWithBinding(
            viewHolder.binding,
            viewHolder.binding.activity!!
          )
          // Recycled card views can still carry a confetti animation from the card they showed
          // before, so it is reset on every bind.
          resetConfettiAnimation(viewHolder.binding.confettiView)

          // An id keeps only the binding it was bound to most recently.
          activityIdToBindingMap[viewHolder.binding.activity!!.activityId] = viewHolder.binding
        }
      }

      // web view card
      7 -> {
        val viewHolder = holder as WebViewCardViewHolder
        val card = item.card!!

        // set card title
        viewHolder.titleText.text = card.title

        // update web view and progress bar
        if (card.webViewUrl != null &&
          (!viewHolder.loaded || viewHolder.webView.tag != card.webViewUrl)
        ) {
          viewHolder.webView.settings.javaScriptEnabled = true
          viewHolder.webView.webViewClient = PFLWebViewClient(context, viewHolder.progressBar)
          viewHolder.webView.loadUrl(card.webViewUrl!!)
          viewHolder.webView.tag = card.webViewUrl
          viewHolder.loaded = true
        }
      }

      // coming soon card
      8 -> {
        val viewHolder = holder as ComingSoonCardViewHolder
        val card = item.card!!

        // set card title
        viewHolder.titleText.text = card.title

        // set visibility of subtitle text view based on card subtitle value and set to the field
        if (!card.subtitle.isNullOrEmpty()) {
          viewHolder.subtitleText.visibility = View.VISIBLE
          viewHolder.subtitleText.text = card.subtitle
        } else {
          viewHolder.subtitleText.visibility = View.GONE
        }

        // set visibility of card content text view based on card prompt value and set to the field
        if (!card.prompt.isNullOrEmpty()) {
          viewHolder.cardText.visibility = View.VISIBLE
          viewHolder.cardText.text = card.prompt
        } else {
          viewHolder.cardText.visibility = View.GONE
        }

        // set submit button visibility and text based on card button title
        if (!card.buttonTitle.isNullOrEmpty()) {
          viewHolder.submitButton.visibility = View.VISIBLE
          viewHolder.submitButton.text = card.buttonTitle
        } else {
          // The button is always shown, with a notify_me label when the card gives no title.
          viewHolder.submitButton.visibility = View.VISIBLE
          viewHolder.submitButton.text =
            context.getString(R.string.notify_me)
        }

        // set on click listener for COMING SOON CARD
        viewHolder.submitButton.setOnClickListener(notifyComingSoonClickListener)
      }

      // section title
      0 -> {
        val viewHolder = holder as SectionTitleViewHolder
        viewHolder.titleView.text = item.title

        if (item.subtitle != null && item.subtitle!!.isNotEmpty()) {
          viewHolder.subtitleView.visibility = View.VISIBLE
          viewHolder.subtitleView.text = item.subtitle

        } else {
          viewHolder.subtitleView.visibility = View.GONE
        }
      }

      // promo
      5 -> {
        val viewHolder = holder as PromoViewHolder

        viewHolder.promoTitle.text = item.promo?.title
        viewHolder.promoText.text = item.promo?.text
        if (item.promo?.imageUrl != null) {
          loadImageUrl(viewHolder.promoImage, item.promo!!.imageUrl!!)
        } else {
          viewHolder.promoImage.setImageDrawable(null)
        }
        viewHolder.mView.tag = item
        viewHolder.mView.setOnClickListener(internalOnClickListener)
      }

      // planning ahead
      9 -> {
        val viewHolder = holder as PlanningAheadViewHolder
        if (item.planningImageUrl != null) {
          loadImageUrl(viewHolder.planningAheadImage, item.planningImageUrl!!)
        } else {
          viewHolder.planningAheadImage.setImageDrawable(null)
        }
        viewHolder.planningAheadText.text = item.text
        viewHolder.mView.tag = item
        viewHolder.mView.setOnClickListener(internalOnClickListener)
      }

      else -> {
        val viewHolder = holder as InviteViewHolder
        viewHolder.inviteTitle.text = item.title
        viewHolder.inviteText.text = item.text
        viewHolder.mView.tag = item
        viewHolder.mView.setOnClickListener(internalOnClickListener)
      }
    }
  }

  /**
   * update data for activity feed item recycler view adapter
   * set this list to RecyclerView mValue
   * @param updatedValues
   */

  fun updateData(updatedValues: List<ActivitiesFeedItem>) {
    mValues = updatedValues
    // Every row is rebound, which also re-registers the activity card bindings.
    this.notifyDataSetChanged()
  }

  /**
   * update activity card binding with the currently present activity card
   * @param activityCardBinding
   * @param activity
   */

  private fun updateActivityCardWithBinding(
    activityCardBinding: ActivityCardBinding,
    activity: Activity
  ) {
    activityCardBinding.activity = activity
    activityCardBinding.clickHandler = activitiesFeedClickListener

    // set up the milestone container with the encouraged skills
    val height = context.resources.getDimension(R.dimen.milestone_height_small)
    activityCardBinding.commonCard
      .milestoneContainer.setupWithMilestoneMap(
      activity.whatsEncouragedSkills, height.toInt()
    )

    // Each control carries its binding as a tag, so the shared listeners can tell which card was
    // tapped.
    activityCardBinding.mainCardLayout.tag = activityCardBinding
    activityCardBinding.mainCardLayout.setOnClickListener(activityCardClickListener)

    activityCardBinding.didItImageButton.tag = activityCardBinding
    activityCardBinding.didItImageButton.setOnClickListener(didItClickListener)

    activityCardBinding.shareImageButton.tag = activityCardBinding
    activityCardBinding.shareImageButton.setOnClickListener(shareClickListener)

    // Completion runs first and trial state second. A locked card therefore hides the "did it"
    // button even when completion would show it.
    updateActivityCardForCompletion(activityCardBinding)
    updateActivityCardForTrialPeriodComplete(activityCardBinding)
  }

  /**
   * update activity card for completion
   * @param binding
   */

  private fun updateActivityCardForCompletion(binding: ActivityCardBinding) {
    if (binding.activity != null) {

      // check activity is present in temporary completed activity Map
      // then check binding activity's completed info

      var info = tempCompletedActivityInfoMap[binding.activity!!.activityId]
      if (info == null) {
        info = binding.activity!!.completedInfo
      }

      // update status of last played container in activity card

      if (mProfileManager.userProfile != null) {
        val lastPlayedString = binding.activity!!.getLastPlayedString(
          info,
          mProfileManager.userProfile!!
        )
        if (!lastPlayedString.isNullOrBlank()) {
          binding.commonCard.lastPlayedContainer.visibility = View.VISIBLE
          binding.commonCard.lastPlayedText.text = lastPlayedString
        } else {
          binding.commonCard.lastPlayedContainer.visibility = View.GONE
        }

      } else {
        binding.commonCard.lastPlayedContainer.visibility = View.GONE
      }

      // if activity is completed today
      // update the completed overlay in the binding common card
      // set visibility of did it image button

      if (binding.activity!!.wasCompletedToday(info)) {
        binding.commonCard.completedOverlay.visibility = View.VISIBLE
        binding.didItImageButton.visibility = View.GONE
      } else {
        binding.commonCard.completedOverlay.visibility = View.GONE
        binding.didItImageButton.visibility = View.VISIBLE
      }
    }
  }

  /**
   * update activity card for trial period complete
   * @param binding
   */

  private fun updateActivityCardForTrialPeriodComplete(binding: ActivityCardBinding) {
    if (binding.activity != null) {
      if (binding.activity!!.showLocked) {
        // show the lock icon
        binding.commonCard.lockIcon.visibility = View.VISIBLE

        binding.didItImageButton.visibility = View.GONE
        binding.shareImageButton.visibility = View.GONE
        binding.commonCard.description.visibility = View.GONE
      } else {
        binding.commonCard.lockIcon.visibility = View.GONE

        // check activity is present in temporary completed activity Map
        // then check binding activity's completed info

        var info = tempCompletedActivityInfoMap[binding.activity!!.activityId]
        if (info == null) {
          info = binding.activity!!.completedInfo
        }

        binding.shareImageButton.visibility = View.VISIBLE
        // The button is only ever shown here. When the activity was completed today, it stays as
        // updateActivityCardForCompletion left it, which is gone.
        if (!binding.activity!!.wasCompletedToday(info)) {
          binding.didItImageButton.visibility = View.VISIBLE
        }

        binding.commonCard.description.visibility = View.VISIBLE
      }
    }
  }

  /**
   * update activity
   * if activity is present, true will be returned otherwise false returned
   * @param activity
   */

  fun updateActivity(activity: Activity): Boolean {
    for (item in mValues) {
      // card type 1 holds an activity
      if (item.card != null && item.card!!.type == 1 && item.card!!.activity != null &&
        item.card!!.activity!!.activityId == activity.activityId
      ) {
        item.card!!.activity = activity

        // The refreshed activity carries its own completion info now, so the local tap record is
        // dropped.
        tempCompletedActivityInfoMap.remove(activity.activityId)

        // Only a card that has been bound is redrawn here. Otherwise the new activity is shown on
        // its next bind.
        if (activityIdToBindingMap[activity.activityId]?.activity?.activityId == activity.activityId) {
          val cardBinding = activityIdToBindingMap[activity.activityId]!!
          updateActivityCardWithBinding(
            cardBinding,
            activity
          )
        }
        // Stops at the first item with a matching id, so only that item is replaced.
        return true
      }
    }
    return false
  }

  override fun getItemCount(): Int = mValues.size

  inner class TipViewHolder(val binding: FragmentActivitiesfeeditemTipBinding) :
    RecyclerView.ViewHolder(binding.root)

  inner class ActivityCardViewHolder(val binding: ActivityCardBinding) :
    RecyclerView.ViewHolder(binding.root)

  inner class InviteViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
    val inviteTitle: TextView = mView.findViewById(R.id.invite_title)
    val inviteText: TextView = mView.findViewById(R.id.invite_text)
  }

  inner class PromoViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
    val promoImage: ImageView = mView.findViewById(R.id.promo_image)
    val promoTitle: TextView = mView.findViewById(R.id.promo_title)
    val promoText: TextView = mView.findViewById(R.id.promo_text)
  }

  inner class PlanningAheadViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
    val planningAheadImage: ImageView = mView.findViewById(R.id.planning_ahead_icon)
    val planningAheadText: TextView = mView.findViewById(R.id.planning_ahead_text)
  }

  inner class SectionTitleViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
    val titleView: TextView = mView.findViewById(R.id.title)
    val subtitleView: TextView = mView.findViewById(R.id.subtitle)
  }

  inner class WebViewCardViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
    var loaded: Boolean = false
    val titleText: TextView = mView.findViewById(R.id.title_text)
    val webView: WebView = mView.findViewById(R.id.webview)
    val progressBar: ConstraintLayout = mView.findViewById(R.id.progress)
  }

  inner class ComingSoonCardViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
    val titleText: TextView = mView.findViewById(R.id.title_text)
    val subtitleText: TextView = mView.findViewById(R.id.subtitle_text)
    val cardText: TextView = mView.findViewById(R.id.card_text)
    val submitButton: MaterialButton = mView.findViewById(R.id.submit_button)
  }
}
