/*
 * Shows one milestone category's current and upcoming milestones, picked by a category key passed
 * in the launching intent. onCreate sets up the toolbar and list. setupScreen then reads the
 * shared milestone data source and builds a flat list: an intro header, a section header for each
 * non-empty group and one row per milestone, all handed to MilestoneCategoryRecyclerViewAdapter.
 * Row taps come back through the inner ClickListener, which opens a completion dialog or the
 * activities screen, and the dialog reports back through milestoneMarkedComplete and
 * dialogCanceled. Leaving by back or up returns RESULT_OK, with a completed flag if any milestone
 * was marked complete.
 */
package com.valnotro.playfully.milestonecategorylist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.valnotro.playfully.R
import com.valnotro.playfully.datasources.getOrCreateMilestoneDataSource
import com.valnotro.playfully.milestoneactivities.MilestoneActivitiesActivity
import com.valnotro.viewmodels.Milestone

/**
 * Result extra set to true only when a milestone was marked complete; it is absent otherwise.
 */
const val EXTRA_MILESTONES_COMPLETED = "com.valnotro.playfully.MILESTONES_COMPLETED"
/**
 * Intent extra naming the category to show; its value is the key looked up in both the current and
 * the upcoming milestone maps.
 */
const val EXTRA_MILESTONE_CATEGORY_KEY = "com.valnotro.playfully.MILESTONE_CATEGORY_KEY"
class MilestoneCategoryActivity : AppCompatActivity(), MilestoneCompleteListener {

    private var milestoneCategoryKey: String? = null
    private lateinit var mainList: RecyclerView
    private lateinit var mMilestoneCategoryClickListener: MilestoneCategoryClickListener
    private var mainListAdapter: MilestoneCategoryRecyclerViewAdapter? = null
    private var milestoneListData: ArrayList<MilestoneCategoryListItem>? = null
    /**
     * Set when any milestone is marked complete and never cleared; finishWithResult reads it.
     */
    private var milestonesCompleted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.milestone_category_list)

        // Setup Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Extract screen params
        milestoneCategoryKey = intent.getStringExtra(EXTRA_MILESTONE_CATEGORY_KEY)

        // Setup Main List
        mainList = findViewById(R.id.milestone_category_list)
        // Change animations are turned off so that notifyItemChanged, as called from
        // dialogCanceled, redraws a row without a cross-fade; the cast expects the default item
        // animator, which extends SimpleItemAnimator.
        val animator = (mainList.itemAnimator) as SimpleItemAnimator
        animator.supportsChangeAnimations = false
        mMilestoneCategoryClickListener = ClickListener(this)

        // Setup main screen
        setupScreen()
    }

    private fun setupScreen() {
        val milestoneDataSource = getOrCreateMilestoneDataSource(this)
        val currentMilestonesList = milestoneDataSource.currentMilestones?.get(milestoneCategoryKey)
        val upcomingMilestonesList = milestoneDataSource.upcomingMilestones?.get(milestoneCategoryKey)

        // If neither map has an entry for the key, nothing is built and no adapter is set, so the
        // list stays empty and the title is left unchanged.
        if (currentMilestonesList != null || upcomingMilestonesList != null) {
            var milestone: Milestone? = null
            val categoryTitle: String
            // The first current milestone, or failing that the first upcoming one, supplies both
            // the title and the intro header's milestone; when both lists are empty the title is
            // just the word Milestones after a space.
            if (currentMilestonesList != null && currentMilestonesList.size > 0) {
                milestone = currentMilestonesList[0]
                categoryTitle = milestone.milestoneCategory
            } else if (upcomingMilestonesList != null && upcomingMilestonesList.size > 0) {
                milestone = upcomingMilestonesList[0]
                categoryTitle = milestone.milestoneCategory
            } else {
                categoryTitle = ""
            }
            supportActionBar?.title = "$categoryTitle Milestones"

            // Setup List Data (item types: 0 header, 1 section header, 2 milestone row)
            milestoneListData = ArrayList()

            // Add Intro Header
            val headerItem = MilestoneCategoryListItem(MILESTONE_CATEGORY_TYPE_INTRO_HEADER)
            headerItem.milestoneCategoryKey = milestoneCategoryKey
            headerItem.milestone = milestone
            milestoneListData!!.add(headerItem)

            // Add current and upcoming milestone rows
            if (currentMilestonesList != null && currentMilestonesList.size > 0) {

                val currentSectionHeaderItem = MilestoneCategoryListItem(MILESTONE_CATEGORY_TYPE_SECTION_HEADER)
                currentSectionHeaderItem.milestoneCategoryKey = milestoneCategoryKey
                currentSectionHeaderItem.isFuture = false
                milestoneListData!!.add(currentSectionHeaderItem)

                for (currentMilestone in currentMilestonesList) {
                    val currentMilestoneListItem = MilestoneCategoryListItem(MILESTONE_CATEGORY_TYPE_MILESTONE_ROW)
                    currentMilestoneListItem.milestone = currentMilestone
                    currentMilestoneListItem.isFuture = false
                    // The see-activities option is tied to having at least one activity:
                    // activityCount 0 gives showGames false, and 3 gives true.
                    currentMilestoneListItem.showGames = currentMilestone.activityCount > 0
                    milestoneListData!!.add(currentMilestoneListItem)
                }
            }
            if (upcomingMilestonesList != null && upcomingMilestonesList.size > 0) {

                val upcomingSectionHeaderItem = MilestoneCategoryListItem(MILESTONE_CATEGORY_TYPE_SECTION_HEADER)
                upcomingSectionHeaderItem.milestoneCategoryKey = milestoneCategoryKey
                upcomingSectionHeaderItem.isFuture = true
                milestoneListData!!.add(upcomingSectionHeaderItem)

                for (upcomingMilestone in upcomingMilestonesList) {
                    val upcomingMilestoneListItem = MilestoneCategoryListItem(MILESTONE_CATEGORY_TYPE_MILESTONE_ROW)
                    upcomingMilestoneListItem.milestone = upcomingMilestone
                    upcomingMilestoneListItem.isFuture = true
                    upcomingMilestoneListItem.showGames = upcomingMilestone.activityCount > 0
                    milestoneListData!!.add(upcomingMilestoneListItem)
                }
            }
            // Setup List Adapter
            mainList.layoutManager = LinearLayoutManager(mainList.context)
            mainListAdapter = MilestoneCategoryRecyclerViewAdapter(mainList.context, mMilestoneCategoryClickListener, milestoneListData!!)
            mainList.adapter = mainListAdapter
        }
    }

    /**
     * Only records that a milestone was completed; the list is not refreshed here, and the flag is
     * passed back when the screen closes.
     */
    override fun milestoneMarkedComplete(milestoneId: String?) {
        milestonesCompleted = true
    }

    /**
     * Clears the checked state of the matching milestone row. It scans for the first item of type
     * 2 with this id, sets isAchieved to false, refreshes only that row through its stored
     * position and stops. If nothing matches, the list is left untouched.
     */
    override fun dialogCanceled(milestoneId: String?) {
        milestoneListData?.let { milestoneData ->
            for (listItem in milestoneData) {
                listItem.milestone?.let {milestone ->
                    if (listItem.type == 2 && milestone.milestoneId == milestoneId) {
                        listItem.isAchieved = false
                        mainListAdapter?.notifyItemChanged(listItem.position)
                        return
                    }
                }
            }
        }
    }

    /**
     * Inner class so it can reach the activity's fragment manager and startActivity; context is
     * the activity itself, as passed in onCreate.
     */
    inner class ClickListener(val context: Context) : MilestoneCategoryClickListener {
        override fun onCheckMarkTapped(listItem: MilestoneCategoryListItem) {
            listItem.milestone?.let { milestone ->
                val fragment =
                    MilestoneCompleteDialogFragment.newInstance(milestone.milestoneId, null, this@MilestoneCategoryActivity)
                fragment.show(supportFragmentManager, "Milestones Complete Fragment")
            }
        }

        override fun onSeeActivitiesTapped(listItem: MilestoneCategoryListItem) {
            listItem.milestone?.let { milestone ->
                val intent = Intent(context, MilestoneActivitiesActivity::class.java)
                // The key is written here as a literal rather than through a shared constant, so
                // the receiving screen must read this exact string.
                intent.putExtra("com.valnotro.playfully.MILESTONE_ID", milestone.milestoneId)
                startActivity(intent)
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up goes through finishWithResult so it returns the same result as back; super is still
        // called afterwards.
        if (item.itemId == android.R.id.home) {
            finishWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called, so finishWithResult alone decides how the screen closes and what result
     * it returns.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    private fun finishWithResult() {
        val returnIntent = Intent()
        if (milestonesCompleted) {
            returnIntent.putExtra(EXTRA_MILESTONES_COMPLETED, true)
        }
        setResult(AppCompatActivity.RESULT_OK, returnIntent)
        finish()
    }
}
