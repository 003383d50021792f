/*
 * A ViewPager adapter that builds one page per Card: type 1 cards with an activity use a
 * data-bound activity layout, type 4 cards with a URL host a JavaScript-enabled WebView, and every
 * other card gets the coming-soon layout with a notify button. While an activity page is alive,
 * its binding is kept under its activityId, so updateActivity can rebind a visible page when a
 * refreshed Activity arrives. destroyItem drops that entry. A "did it" tap stores a local
 * completion, plays confetti and redraws the card. Both redraw passes read that local completion
 * before the activity's own completedInfo.
 */
package com.valnotro.playfully.activitiesfeed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.button.MaterialButton
import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.databinding.ActivityCardBinding
import com.valnotro.playfully.webview.PFLWebViewClient
import com.valnotro.utilities.getTodayDateWithoutTime
import com.valnotro.utilities.playConfettiAnimation
import com.valnotro.utilities.resetConfettiAnimation
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.Activity
import com.valnotro.viewmodels.Card
import com.valnotro.viewmodels.CompletedActivityInfo
import nl.dionsegijn.konfetti.KonfettiView

class FeedItemCardViewPagerAdapter(
        val context: Context,
        private val activitiesFeedClickListener: ActivitiesFeedClickListener,
        private var cards: List<Card>
) : PagerAdapter() {

    /**
     * Read on every completion redraw and every "did it" tap; a null userProfile hides the
     * last-played line and makes a "did it" tap do nothing.
     */
    private val mProfileManager: ProfileManager = createDefaultProfileManager(context)
    /**
     * One instance of each listener is shared by all pages; each finds its page's binding through
     * the tag that updateActivityCardWithBinding puts on the clicked view.
     */
    private val didItClickListener = DidItButtonClickListener(context,activitiesFeedClickListener)
    private val activityCardClickListener = ActivityCardClickListener(context,activitiesFeedClickListener)
    private val comingSoonClickListener = NotifyComingSoonClickListener(context)
    private val shareClickListener = ShareButtonClickListener(context,activitiesFeedClickListener)
    /**
     * Completions recorded by a "did it" tap, keyed by activityId. They take precedence over
     * activity.completedInfo so the card shows as done before a refreshed Activity arrives.
     * updateActivity clears the entry.
     */
    private val tempCompletedActivityInfoMap = HashMap<String?,CompletedActivityInfo>()
    /**
     * Bindings of activity pages that are currently instantiated, keyed by activityId, filled in
     * instantiateItem and cleared in destroyItem. Two cards with the same activityId share one
     * entry, so only the page instantiated last can be rebound.
     */
    private val activityIdToBindingMap = HashMap<String?, ActivityCardBinding>()

    /**
     * The page object returned by instantiateItem is the page's root View itself, so the page
     * matches when the view equals that object.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return cards.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val inflater = LayoutInflater.from(context)
        // position must be within cards.
        val card = cards[position]

        // Type 1: activity card
        if(card.type == 1 && card.activity != null) {
            // attachToRoot is false because the root is added explicitly with container.addView
            // below and returned as the page object.
            val activityCardBinding = ActivityCardBinding.inflate(inflater, container, false)
            val activity = card.activity!!
            updateActivityCardWithBinding(activityCardBinding,activity)
            // Registered so updateActivity can find this page while it is alive.
            activityIdToBindingMap[card.activity!!.activityId] = activityCardBinding
            container.addView(activityCardBinding.root)
            return activityCardBinding.root

        }
        // Type 4: web view card
        else if(card.type == 4 && card.webViewUrl != null) {
            val mView = inflater.inflate(R.layout.webview_card, container, false)

            val title = mView.findViewById(R.id.title) as TextView
            title.text = card.title

            val webView = mView.findViewById(R.id.webView) as WebView

            val progressBar = mView.findViewById(R.id.progressBar) as ConstraintLayout
            webView.settings.javaScriptEnabled = true
            // The client is handed the progress bar container so it can manage its display during
            // loading.
            webView.webViewClient = PFLWebViewClient(context,progressBar)
            webView.loadUrl(card.webViewUrl)
            container.addView(mView)
            return mView
        }
        else {
            val  mView = inflater.inflate(R.layout.coming_soon_card, container, false)
            val title = mView.findViewById(R.id.title) as TextView
            title.text = card.title
            val subTitle = mView.findViewById(R.id.subtitle) as TextView

            // A null or empty subtitle hides its view rather than leaving an empty gap; the prompt
            // below follows the same rule.
            if(card.subtitle.isNullOrEmpty()) {
                subTitle.visibility = View.GONE
            }
            else {
                subTitle.visibility = View.VISIBLE
                subTitle.text = card.subtitle
            }

            val cardText  = mView.findViewById(R.id.cardText) as TextView

            if(card.prompt.isNullOrEmpty()) {
                cardText.visibility = View.GONE
            }
            else {
                cardText.visibility = View.VISIBLE
                cardText.text = card.prompt
            }
            val submitButton  = mView.findViewById(R.id.submitButton) as MaterialButton

            // With no button title the button falls back to the notify_me string.
            if(card.buttonTitle.isNullOrEmpty()) {
                submitButton.visibility = View.VISIBLE
                submitButton.text = context.getString(R.string.notify_me)
            }
            else {
                submitButton.visibility = View.VISIBLE
                submitButton.text = card.buttonTitle
            }

            submitButton.setOnClickListener(comingSoonClickListener)
            container.addView(mView)
            return mView
        }
    }

    /**
     * binding.activity is set first because both update passes read the activity from the binding.
     * The lock pass runs after the completion pass: when locked it hides "did it" whatever the
     * completion state, and when unlocked it only shows "did it" if not completed today, keeping
     * the GONE set by the completion pass.
     */
    private fun updateActivityCardWithBinding(activityCardBinding: ActivityCardBinding, activity: Activity) {
        activityCardBinding.activity = activity
        activityCardBinding.setClickHandler(activitiesFeedClickListener)
        activityCardBinding.commonCard.milestoneContainer.setupWithMilestoneMap(activity.whatsEncouragedSkills, null)
        activityCardBinding.mainCardLayout.tag = activityCardBinding
        activityCardBinding.mainCardLayout.setOnClickListener(activityCardClickListener)
        activityCardBinding.didItImageButton.tag = activityCardBinding
        activityCardBinding.didItImageButton.setOnClickListener(didItClickListener)
        activityCardBinding.shareImageButton.tag = activityCardBinding
        activityCardBinding.shareImageButton.setOnClickListener(shareClickListener)
        updateActivityCardForCompletion(activityCardBinding)
        updateActivityCardForTrialPeriodComplete(activityCardBinding)
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Uses the same type check as instantiateItem, so only activity pages reset their confetti
        // and leave the binding map before the view is removed.
        val card = cards[position]
        if(card.type == 1 && card.activity != null) {
            val confettiView = (obj as View).findViewById<KonfettiView>(R.id.confetti_view)
            resetConfettiAnimation(confettiView)
            activityIdToBindingMap.remove(card.activity!!.activityId)
        }
        (container as ViewPager).removeView(obj as View)
    }

    /**
     * Takes the completion from the local tap entry if one exists, else from
     * activity.completedInfo. The overlay shows and "did it" hides exactly when
     * activity.wasCompletedToday returns true for that info.
     */
    private fun updateActivityCardForCompletion(binding: ActivityCardBinding) {
        val activity = binding.activity
        if(activity != null) {
            var completedActivityInfo = tempCompletedActivityInfoMap[activity.activityId]
            if(completedActivityInfo == null) {
                completedActivityInfo = activity.completedInfo
            }
            val userProfile = mProfileManager.userProfile
            // Without a profile the last-played line cannot be computed and stays hidden; a null
            // or blank result from getLastPlayedString also hides it.
            if(userProfile != null) {
                val lastPlayedText = activity.getLastPlayedString(completedActivityInfo, userProfile)
                if (lastPlayedText.isNullOrBlank()) {
                    binding.commonCard.lastPlayedContainer.visibility = View.GONE
                } else {
                    binding.commonCard.lastPlayedContainer.visibility = View.VISIBLE
                    binding.commonCard.lastPlayedText.text = lastPlayedText
                }
            }
            else {
                binding.commonCard.lastPlayedContainer.visibility = View.GONE
            }
            if (activity.wasCompletedToday(completedActivityInfo)) {
                binding.commonCard.completedOverlay.visibility = View.VISIBLE
                binding.didItImageButton.visibility = View.GONE
            } else {
                binding.commonCard.completedOverlay.visibility = View.GONE
                binding.didItImageButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A locked activity hides "did it", share and the description and shows the lock icon.
     * Unlocking restores share and description.
     */
    private fun updateActivityCardForTrialPeriodComplete(binding: ActivityCardBinding) {
        val activity = binding.activity
        if(activity != null) {
            if(activity.showLocked) {
                binding.commonCard.lockIcon.visibility = View.VISIBLE
                binding.didItImageButton.visibility = View.GONE
                binding.shareImageButton.visibility = View.GONE
                binding.commonCard.description.visibility = View.GONE
            }
            else {
                binding.commonCard.lockIcon.visibility = View.GONE
                // Same precedence as in updateActivityCardForCompletion, so an unlocked card does
                // not show "did it" again after a local tap today.
                var completedActivityInfo = tempCompletedActivityInfoMap[activity.activityId]
                if(completedActivityInfo == null) {
                    completedActivityInfo = activity.completedInfo
                }
                binding.shareImageButton.visibility = View.VISIBLE
                if (!activity.wasCompletedToday(completedActivityInfo)) {
                    binding.didItImageButton.visibility = View.VISIBLE
                }
                binding.commonCard.description.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Replaces the activity of the first type 1 card whose activityId matches, in place in cards.
     * It drops any local completion so the refreshed completedInfo decides the state. It rebinds
     * only if that page is alive; otherwise the new activity is used the next time instantiateItem
     * builds the page. Returns false when no card matches.
     */
    fun updateActivity(activity: Activity) : Boolean {
        for(card in cards) {
            if(card.type == 1 && card.activity != null && card.activity!!.activityId == activity.activityId) {
                card.activity = activity
                tempCompletedActivityInfoMap.remove(activity.activityId)
                if(activityIdToBindingMap.containsKey(activity.activityId)) {
                    val binding = activityIdToBindingMap[activity.activityId]!!
                    updateActivityCardWithBinding(binding,activity)
                }
                return true
            }
        }
        return false
    }

    /**
     * Records a completion for today locally and redraws only the tapped card; the server-side
     * state comes back later through updateActivity.
     */
    inner class DidItButtonClickListener(val context: Context, private val activitiesFeedClickListener: ActivitiesFeedClickListener) : View.OnClickListener{
        override fun onClick(v: View?) {
            if(v == null) {
                return
            }
            val binding = v.tag as ActivityCardBinding
            val activity = binding.activity
            if(activity != null) {
                val completedActivityInfo = CompletedActivityInfo()
                completedActivityInfo.activityId = activity.activityId
                // Returns before anything is stored when there is no profile, so the card stays
                // unchanged and no confetti plays.
                val userProfile = mProfileManager.userProfile ?: return
                completedActivityInfo.completedUserId = userProfile.userID
                // Today's date with the time removed, the same kind of day value wasCompletedToday
                // is then checked against.
                completedActivityInfo.day = getTodayDateWithoutTime().toDate()
                tempCompletedActivityInfoMap[activity.activityId] = completedActivityInfo
                // Only the completion pass runs here; lock icon, share and description keep their
                // current state.
                playConfettiAnimation(context,binding.confettiView)
                updateActivityCardForCompletion(binding)
            }
        }
    }

    inner class ActivityCardClickListener(val context: Context,private val activitiesFeedClickListener: ActivitiesFeedClickListener) : View.OnClickListener{
        override fun onClick(v: View?) {
            if(v == null) {
                return
            }
            val binding = v.tag as ActivityCardBinding
            val activity = binding.activity
        }
    }

    /**
     * Reads no card data; any tap shows the same alert, built with showErrorAlertView from the
     * great and notify_future_content strings.
     */
    inner class NotifyComingSoonClickListener(val context: Context) : View.OnClickListener{
        override fun onClick(v: View?) {
            if(v == null) {
                return
            }
            showErrorAlertView(context,context.resources.getString(R.string.great),context.resources.getString(R.string.notify_future_content))
        }
    }

    inner class ShareButtonClickListener(val context: Context,private val activitiesFeedClickListener: ActivitiesFeedClickListener) : View.OnClickListener {
        override fun onClick(v: View?) {
            if(v == null) {
                return
            }
            val binding = v.tag as ActivityCardBinding
            val activity = binding.activity
        }
    }
}
