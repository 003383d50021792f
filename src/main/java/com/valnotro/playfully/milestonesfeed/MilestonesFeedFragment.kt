/*
 * Shows the milestones feed and keeps it current by asking the shared milestone data source to
 * fetch. Fetches start on resume (at most once per calendar day) or after the category screen
 * reports completed milestones. The data source answers with local broadcasts, and the receiver
 * routes each one to a handler. Those handlers toggle the progress bar and, on success, rebuild a
 * flat list of MilestonesFeedItem rows from the data source and the current child profile. The
 * receiver is registered in onCreate and unregistered in onDestroy. The handlers use progressBar
 * and mainList, which are set only in onCreateView.
 */
package com.valnotro.playfully.milestonesfeed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLRequestError
import com.valnotro.playfully.R
import com.valnotro.playfully.datasources.getOrCreateMilestoneDataSource
import com.valnotro.playfully.milestonecategorylist.MilestoneCategoryActivity
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.Milestone
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Request code given to startActivityForResult and matched in onActivityResult, so the result from
 * the category screen can be recognised.
 */
const val MILESTONE_CATEGORY_START_REQUEST = 1

/**
 * A fragment representing a list of Items.
 */
class MilestonesFeedFragment : Fragment() {

    private var mLayoutManager: LinearLayoutManager? = null
    private var listAdapter: MilestonesFeedItemRecyclerViewAdapter? = null
    /**
     * Created anew in each onCreateView; setupMilestoneFeed requires it to be non-null when it
     * builds the adapter for the first time.
     */
    private var mMilestonesFeedClickListener: ListClickListener? = null
    /**
     * Day-precision "MM-dd-yyyy" string of the last successful fetch. It stays null until a fetch
     * succeeds, and onResume compares it with today's string.
     */
    private var lastFetchedDate: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {

        context?.let {
            val localBroadCastManager = LocalBroadcastManager.getInstance(it)
            // One receiver is registered for three actions, so the single unregisterReceiver call
            // in onDestroy removes all three registrations.
            localBroadCastManager.registerReceiver(mMilestoneDataSourceReceiver, IntentFilter("feedFetchBegan"))
            localBroadCastManager.registerReceiver(mMilestoneDataSourceReceiver, IntentFilter("feedFetchSucceeded"))
            localBroadCastManager.registerReceiver(mMilestoneDataSourceReceiver, IntentFilter("feedFetchFailed"))
        }

        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_milestonefeeditem_list, container, false)

        mainList = view.findViewById(R.id.milestones_feed_list)
        progressBar = view.findViewById(R.id.progress)
        mLayoutManager = LinearLayoutManager(context)
        mainList.layoutManager = mLayoutManager
        // On the first view creation listListAdapter is still null, so the list has no adapter
        // until a fetch succeeds; if the view is recreated, the existing adapter is reattached.
        mainList.adapter = listAdapter
        mMilestonesFeedClickListener = ListClickListener(this)

        return view
    }

    override fun onResume() {
        super.onResume()

        // Comparing formatted strings rather than timestamps means a fetch late one evening and a
        // resume just after midnight give different strings, which triggers a new fetch.
        val formatter = SimpleDateFormat("MM-dd-yyyy")
        val now = Date()
        val currentDate = formatter.format(now)


        lastFetchedDate?.let {
            // fetch if it is a new day
            if (lastFetchedDate != currentDate) {
                // Automatic fetches pass false; only the category-result path passes true.
                fetchMilestoneList(false)
            }
        } ?: run {
            // not fetched yet. fetch now.
            fetchMilestoneList(false)
        }

    }

    override fun onDestroy() {
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(mMilestoneDataSourceReceiver)
        }
        super.onDestroy()
    }

    private fun fetchMilestoneList(invalidateData: Boolean) {
        // Returns without fetching when the fragment is not attached to a context.
        val context = this.context ?: return
        getOrCreateMilestoneDataSource(context).fetchMilestonesList(invalidateData)
    }


    // BroadcastReceiver to listen to events from the Milestone Data Source
    private val mMilestoneDataSourceReceiver = object : BroadcastReceiver() {

        // Actions other than the three registered ones are ignored.
        override fun onReceive(context: Context?, intent: Intent?) {

            /// receiver for when the milestone data is updated
            when (intent?.action) {
                "feedFetchBegan" -> this@MilestonesFeedFragment.handleMilestoneFetchBegan()
                "feedFetchSucceeded" -> this@MilestonesFeedFragment.handleMilestoneFetchSucceeded()
                "feedFetchFailed" -> {
                    // The failure broadcast carries a PFLRequestError under "clientError", and its
                    // errorCode is forwarded to the alert.
                    val clientError = intent.getParcelableExtra<PFLRequestError>("clientError")
                    this@MilestonesFeedFragment.handleMilestoneFetchFailed(clientError.errorCode)
                }
            }
        }

    }


    // set up the RecyclerView adapter
    private fun setupMilestoneFeed() {

        // Does nothing when detached; otherwise rebuilds the whole row list from scratch on each
        // call.
        val context = this.context ?: return
        val feedItems = ArrayList<MilestonesFeedItem>()
        val milestoneDataSource = getOrCreateMilestoneDataSource(context)

        val featuredMilestones = milestoneDataSource.featuredMilestones
        val currentMilestones = milestoneDataSource.currentMilestones
        val childProfile = createDefaultProfileManager(context).currentChildProfile

        // The child header is always the first row, in both the empty and the populated layout.
        feedItems.add(MilestonesFeedItem(FEED_ITEM_TYPE_CHILD_HEADER))

        // If either the no-milestones title or text is set, the feed becomes just the header plus
        // one empty-state row, and the featured and category sections are skipped.
        if (milestoneDataSource.noMilestonesTitle != null || milestoneDataSource.noMilestonesText != null) {
            val noMilestonesart = MilestonesFeedItem(FEED_ITEM_TYPE_NO_MILESTONES)
            noMilestonesart.title = milestoneDataSource.noMilestonesTitle
            noMilestonesart.subtitle = milestoneDataSource.noMilestonesText
            feedItems.add(noMilestonesart)
        } else {

            // title section
            val upcomingMilestonesHeader = MilestonesFeedItem(FEED_ITEM_TYPE_SECTION_TITLE)
            if (childProfile == null) {
                upcomingMilestonesHeader.title = "Your Child's Upcoming Milestones"
            } else {
                // For example, a first name of "sam" gives "Sam's Upcoming Milestones".
                upcomingMilestonesHeader.title = "${childProfile.firstName.capitalize()}'s Upcoming Milestones"
            }
            feedItems.add(upcomingMilestonesHeader)

            // featured milestones
            if (featuredMilestones != null) {
                val ourFavoritesHeader = MilestonesFeedItem(FEED_ITEM_TYPE_SECTION_SUBTITLE)
                ourFavoritesHeader.title = "Our Favorites"
                feedItems.add(ourFavoritesHeader)
                addFeaturedRows(featuredMilestones, feedItems)
            }

            // current milestones
            currentMilestones?.let {
                // Only these four keys are read, and rows appear in this fixed order; other keys
                // in the map are ignored, and missing or empty lists produce no row.
                val physicalMilestones = currentMilestones["physical"]
                val languageMilestones = currentMilestones["language"]
                val socialMilestones = currentMilestones["social"]
                val cognitiveMilestones = currentMilestones["cognitive"]

                physicalMilestones?.let { milestones ->
                    if (milestones.isEmpty()) return@let
                    val item = MilestonesFeedItem(FEED_ITEM_TYPE_MILESTONE_CATEGORY)
                    item.milestoneSkillKey = "physical"
                    // The row title comes from the first milestone's category, and the subtitle
                    // counts the list, e.g. three milestones gives "3 emerging"; the skill key is
                    // what the tap callback receives.
                    item.title = milestones[0].milestoneCategory
                    item.subtitle = "${milestones.size} emerging"
                    feedItems.add(item)
                }

                languageMilestones?.let { milestones ->
                    if (milestones.isEmpty()) return@let
                    val item = MilestonesFeedItem(FEED_ITEM_TYPE_MILESTONE_CATEGORY)
                    item.milestoneSkillKey = "language"
                    item.title = milestones[0].milestoneCategory
                    item.subtitle = "${milestones.size} emerging"
                    feedItems.add(item)
                }

                socialMilestones?.let { milestones ->
                    if (milestones.isEmpty()) return@let
                    val item = MilestonesFeedItem(FEED_ITEM_TYPE_MILESTONE_CATEGORY)
                    item.milestoneSkillKey = "social"
                    item.title = milestones[0].milestoneCategory
                    item.subtitle = "${milestones.size} emerging"
                    feedItems.add(item)
                }

                cognitiveMilestones?.let { milestones ->
                    if (milestones.isEmpty()) return@let
                    val item = MilestonesFeedItem(FEED_ITEM_TYPE_MILESTONE_CATEGORY)
                    item.milestoneSkillKey = "cognitive"
                    item.title = milestones[0].milestoneCategory
                    item.subtitle = "${milestones.size} emerging"
                    feedItems.add(item)
                }
            }
        }


        // Reading the lateinit property requires onCreateView to have run first.
        val mainList = this.mainList
        // create the adapter on first use, otherwise update its data
        listAdapter?.let { adapter ->
            adapter.updateData(feedItems)
        } ?: run {
            // The adapter keeps the listener that exists at this moment; later calls only pass new
            // rows through updateData.
            listAdapter = MilestonesFeedItemRecyclerViewAdapter(mainList.context, mMilestonesFeedClickListener !!, feedItems)
            mainList.adapter = listAdapter
        }

    }

    /**
     * Adds one featured row per milestone, in the list's order, each holding the Milestone object
     * itself.
     */
    private fun addFeaturedRows(featuredMilestones: ArrayList<Milestone>, feedItems: ArrayList<MilestonesFeedItem>) {
        featuredMilestones.forEach {
            val item = MilestonesFeedItem(FEED_ITEM_TYPE_FEATURED_MILESTONE)
            item.milestone = it
            feedItems.add(item)
        }
    }


    // progress bar shown while the milestones are fetched
    lateinit var progressBar: ConstraintLayout


    // recycler view - milestones feed list
    lateinit var mainList: RecyclerView


    /**
     * Called for the data source's "feedFetchBegan" broadcast.
     */
    private fun handleMilestoneFetchBegan() {
        /// milestones data started updating
        progressBar.visibility = View.VISIBLE

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // refetch when milestones were completed in the category screen
        if (requestCode == MILESTONE_CATEGORY_START_REQUEST) {
            // A refetch happens only when the extra is present and true; resultCode is not
            // checked, and null data or a false flag leaves the feed as it is.
            data?.getBooleanExtra("com.valnotro.playfully.MILESTONES_COMPLETED", false)?.let {
                if (it) {
                    // Shows the progress bar right away rather than waiting for the data source's
                    // began broadcast.
                    progressBar.visibility = View.VISIBLE
                    // True asks the data source to invalidate, unlike the automatic fetches in
                    // onResume.
                    fetchMilestoneList(true)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun handleMilestoneFetchSucceeded() {
        progressBar.visibility = View.GONE
        val formatter = SimpleDateFormat("MM-dd-yyyy")
        val now = Date()
        // The date is recorded only on success. A failed fetch leaves it unchanged, so if no fetch
        // has succeeded yet, the next onResume tries again.
        lastFetchedDate = formatter.format(now)

        setupMilestoneFeed()

    }

    private fun handleMilestoneFetchFailed(serverErrorCode: Int) {
        // Hides the progress bar before alerting, so a failure does not leave the spinner showing.
        progressBar.visibility = View.GONE
        // show an error alert
        context?.let {
            // Skipped when the fragment is detached, leaving only the hidden progress bar.
            showErrorAlertView(it, serverErrorCode = serverErrorCode)
        }
    }

    /**
     * As an inner class it calls the outer fragment's startActivityForResult, so the result
     * returns to this fragment's onActivityResult; the fragment parameter only supplies the
     * activity used as the intent's context.
     */
    inner class ListClickListener(val fragment: Fragment) :
            MilestonesFeedClickListener {

        override fun onMilestoneCategoryRowTapped(milestoneSkillKey: String?) {
            Log.v("DEVTAG", "tapped row $milestoneSkillKey" )
            val intent = Intent(fragment.activity, MilestoneCategoryActivity::class.java)
            // The category screen receives the tapped row's skill key, which may be null.
            intent.putExtra("com.valnotro.playfully.MILESTONE_CATEGORY_KEY", milestoneSkillKey)
            startActivityForResult(intent, MILESTONE_CATEGORY_START_REQUEST)
        }
    }
}
