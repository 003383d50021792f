/*
 * Hosts the app's main screen: a bottom navigation bar that swaps one feed fragment at a time into
 * a single container, a toolbar spinner for choosing the current child profile, and a toolbar menu
 * whose recent-activities icon carries a count badge. onCreate builds the views, adds the Classes
 * tab when the user profile allows it, fills the spinner, shows the activities feed and registers
 * one local broadcast receiver for five actions, which onDestroy unregisters. Broadcasts lead to
 * handleProfileRefresh (rebuild the spinner, add or remove the Classes tab), to the badge handler,
 * or to switchTab. The badge travels from badgeNumber and badgeNeedsRedraw through
 * invalidateOptionsMenu into onPrepareOptionsMenu. tmpGoToVideoClassesTabAfterLoaded carries a
 * Classes tab request until addClassesTab has added that tab.
 */
package com.valnotro.playfully

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultAppContextManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.activitiesfeed.ActivitiesFeedFragment
import com.valnotro.playfully.catalogfeed.CatalogFeedFragment
import com.valnotro.playfully.classesfeed.ClassesFeedFragment
import com.valnotro.playfully.datasources.getOrCreateActivityDataSource
import com.valnotro.playfully.milestonesfeed.MilestonesFeedFragment
import com.valnotro.playfully.momentsfeed.MomentsFeedFragment
import com.valnotro.playfully.paywall.PayWallActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.playfully.recentactivities.RecentActivitiesActivity
import com.valnotro.playfully.settings.AddOrEditChildActivity
import com.valnotro.playfully.settings.SettingsActivity
import com.valnotro.playfully.views.BadgeCountDrawable
import com.valnotro.utilities.getBranchDeepLinkPath
import com.valnotro.utilities.handleInternalDeepLink
import com.valnotro.utilities.isToday
import com.valnotro.utilities.YMDDateFormatter
import io.branch.referral.Branch
import io.branch.referral.BranchError
import org.joda.time.LocalDate
import org.json.JSONObject
import java.util.Date

/**
 * View references below are nullable and stay null until onCreate has looked them up, so every use
 * goes through safe calls.
 */
class MainActivity : AppCompatActivity() {

    /**
     * The fragment last placed in the container. The tab listener checks its type so that picking
     * the current tab again does not rebuild the feed, and setBadgeCount checks it to decide
     * whether the badge item is visible.
     */
    private var currentFragment: Fragment? = null
    private var bottomNavigationView: BottomNavigationView? = null
    private var childSpinner: AppCompatSpinner? = null
    private var appBarLayout: AppBarLayout? = null
    private var toolbarMenu: Menu? = null
    private var childSpinnerAdapter: ChildSpinnerAdapter? = null
    /**
     * Set by switchTab when the Classes tab is requested before the menu contains it. Cleared by
     * addClassesTab once that tab has been selected.
     */
    private var tmpGoToVideoClassesTabAfterLoaded: Boolean = false

    /**
     * Both listeners are created once as fields, so the same instances are reused on every
     * refresh.
     */
    private val tabSelectedListener = BottomNavSelectedListener()
    private val spinnerItemSelectedListener = SpinnerSelectionListener(this)

    /**
     * Held as text, with "0" meaning nothing to show. handlePastRoutinesFetchSucceeded compares it
     * as text with each new count.
     */
    private var badgeNumber = "0"
    /**
     * Tells onPrepareOptionsMenu to rebuild the badge layer; menu preparations without it leave
     * the icon untouched.
     */
    private var badgeNeedsRedraw = false
    private var shouldInitBranch = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The extra defaults to true, so only a caller that passes false stops onStart from
        // starting a Branch session.
        shouldInitBranch = intent.getBooleanExtra("com.valnotro.playfully.INIT_BRANCH", true)

        appBarLayout = findViewById(R.id.app_bar_layout)
        childSpinner = findViewById(R.id.child_spinner_toolbar)

        bottomNavigationView = findViewById(R.id.bottom_navigation)
        bottomNavigationView?.setOnNavigationItemSelectedListener(tabSelectedListener)

        // Remove text label padding
        val menuView = bottomNavigationView?.getChildAt(0) as? ViewGroup
        // The bottom bar's first child is expected to hold the item views. The safe cast skips the
        // loop if it does not.
        if (menuView != null) {
            for (i in 0 until menuView.childCount) {
                val iconView = menuView.getChildAt(i)?.
                    findViewById<View>(R.id.largeLabel)
                iconView?.setPadding(0, 0, 0, 0)
            }
        }

        val profileManager = createDefaultProfileManager(this)
        // With no user profile yet, the bar keeps the menu from the layout; a later
        // profile_refresh broadcast can still add the tab.
        if (profileManager.userProfile != null) {
            if (profileManager.userProfile!!.canSeeClassesTab) {
                addClassesTab()
            }
        }

        // The spinner is filled before the first fragment exists, so the toolbar shows a child or
        // the fallback title from the start.
        setupChildSpinner(profileManager)

        // The activities feed is always the starting fragment, and currentFragment is set to match
        // so the tab listener treats that tab as already shown.
        val fragment = ActivitiesFeedFragment()
        currentFragment = fragment
        supportFragmentManager
            .beginTransaction()
            .add(R.id.fragment_container, fragment, "FragmentActivities")
            .commit()

        // A deep link that starts this activity afresh names its tab here as onNewIntent does.
        val tabId = intent.getIntExtra(TAB_ID, -1)
        // -1 stands for "no tab requested".
        if (tabId != -1) {
            switchTab(tabId)
        }

        // The same receiver is registered once per action; onReceive tells the actions apart by
        // the intent's action string.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, IntentFilter("profile_refresh"))

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, IntentFilter("child_profile_updated"))

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, IntentFilter("current_child_profile_updated"))

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, IntentFilter("pastRoutinesFetchSucceeded"))

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, IntentFilter("com.valnotro.playfully.SWITCH_TAB_INTENT"))
    }

    override fun onStart() {
        super.onStart()
        if (shouldInitBranch) {
            // Starts the Branch session with the launch intent's data; the result arrives in
            // branchListener.
            Branch.getInstance().initSession(branchListener, intent.data, this)
        }
    }

    override fun onNewIntent(intent: Intent) {
        // setIntent makes the new intent the one that later reads of intent return, before the
        // Branch session is started again for it.
        setIntent(intent)
        Branch.getInstance().reInitSession(this, branchListener)

        if (intent.hasExtra("com.valnotro.playfully.TAB_ID")) {
            val tabId =
                    intent.getIntExtra("com.valnotro.playfully.TAB_ID", -1)
            if (tabId != -1) {
                switchTab(tabId)
            }
        }
    }

    override fun onDestroy() {
        // A single unregister call removes the receiver from all five filters it was registered
        // with.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver)
        super.onDestroy()
    }

    ///////////////
    // MENU BAR //
    /////////////

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main_activity, menu)
        // The menu is kept so the tab listener can show or hide the recent-activities item later.
        toolbarMenu = menu
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The badge layer is only replaced when a handler has flagged a changed count.
        if (badgeNeedsRedraw) {
            setBadgeCount(menu, badgeNumber)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    private fun setBadgeCount(menu: Menu?, count: String) {
        // The recent-activities icon is a layer list whose badge layer is swapped for a
        // BadgeCountDrawable. An existing one is reused, otherwise a new one is made. For example,
        // a count of "3" is written into that layer.
        val item = menu?.findItem(R.id.action_recent_activities)

        val icon = item?.icon as LayerDrawable
        val drawable = icon.findDrawableByLayerId(R.id.ic_recent_activities_badge_count)

        val badge: BadgeCountDrawable
        if (drawable is BadgeCountDrawable) {
            badge = drawable
        } else {
            badge = BadgeCountDrawable(this)
        }

        badge.setCount(count)
        // mutate gives this icon its own drawable state, so changing its layers does not alter
        // other users of the same drawable resource.
        icon.mutate()
        icon.setDrawableByLayerId(R.id.ic_recent_activities_badge_count, badge)

        // The badge item is shown only while the activities feed is the current fragment.
        if (currentFragment is ActivitiesFeedFragment) {
            item?.isVisible = true
        } else {
            toolbarMenu?.findItem(R.id.action_recent_activities)
            item?.isVisible = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_recent_activities -> {
                val i = Intent(this, RecentActivitiesActivity::class.java)
                startActivity(i)
                // Example: with badge "4", opening recent activities sets the badge to "0" and
                // flags a redraw. invalidateOptionsMenu then leads to onPrepareOptionsMenu drawing
                // "0".
                if (badgeNumber != "0") {
                    badgeNeedsRedraw = true
                    badgeNumber = "0"
                    invalidateOptionsMenu()

                    // The stored date is read back with LocalDate.parse in
                    // handlePastRoutinesFetchSucceeded, which ignores new counts for the rest of
                    // that day. The formatter's output must therefore be text that parse accepts.
                    val date = YMDDateFormatter.format(Date())
                    appPrefs.lastBadgeClearedDate = date
                }
                true
            }
            R.id.action_settings -> {
                val i = Intent(this, SettingsActivity::class.java)
                startActivity(i)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupChildSpinner(profileManager: ProfileManager) {
        // With no child list, the spinner is hidden and a plain "Activities" title takes its
        // place.
        if (profileManager.childProfiles != null) {
            // The first call creates the adapter. Later calls refill that same adapter, so the
            // spinner keeps one adapter for the activity's lifetime.
            if (childSpinnerAdapter == null) {
                val data = getChildSpinnerRowData(profileManager.childProfiles!!)

                childSpinnerAdapter = ChildSpinnerAdapter(this, data)
                childSpinner?.adapter = childSpinnerAdapter
            } else {
                childSpinnerAdapter?.clear()

                val data = getChildSpinnerRowData(profileManager.childProfiles!!)
                childSpinnerAdapter?.addAll(data)
                childSpinnerAdapter?.notifyDataSetChanged()
            }

            childSpinner?.visibility = View.VISIBLE

            val currentChildProfile = profileManager.currentChildProfile

            // Set selected child to currentChildProfile
            var selectedSpinnerPosition = 0
            for (i in 0 until profileManager.childProfiles!!.size) {
                if (profileManager.childProfiles!![i].childId == currentChildProfile?.childId) {
                    selectedSpinnerPosition = i
                }
            }

            // If this selection notifies the listener, its childId comparison does nothing when
            // the child has not changed.
            childSpinner?.setSelection(selectedSpinnerPosition)

            // An empty title leaves the toolbar to the spinner.
            supportActionBar?.title = ""

            // Only set the listener once so the spinner doesn't get multiple listeners
            if (childSpinner?.onItemSelectedListener == null) {
                // Assigning the listener after setSelection, and only when none is set, means the
                // first filling of the spinner runs before any listener is attached.
                childSpinner?.onItemSelectedListener = spinnerItemSelectedListener
            }
        } else {
            childSpinner?.visibility = View.GONE
            supportActionBar?.title = "Activities"
        }
    }

    /**
     * Reacts to spinner picks. It either handles the add-child row or switches the current child
     * through the profile manager.
     */
    inner class SpinnerSelectionListener(val context: Context) :
            AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
        ) {
            // Every row in the adapter comes from getChildSpinnerRowData, so the item is cast
            // straight to ChildSpinnerRowData.
            val rowData = parent?.getItemAtPosition(position) as ChildSpinnerRowData

            val profileManager = createDefaultProfileManager(context)
            val prevSelectedChild = profileManager.currentChildProfile

            // If AddChild section item clicked on spinner
            if (rowData.isAddChildRow) {
                var previouslySelectedPosition = 0
                for (i in 0 until profileManager.childProfiles!!.size) {
                    if (profileManager.childProfiles!![i].childId == prevSelectedChild?.childId) {
                        previouslySelectedPosition = i
                    }
                }

                // Deselect the - Add Child - item and reselect a child profile as before
                childSpinner?.setSelection(previouslySelectedPosition)

                // An expired trial or premium purchase leads to a paywall instead of the add-child
                // screen. The free-trial paywall is used only when a user profile exists and both
                // of its free-trial flags are set; otherwise the regular paywall is used with
                // different intro text. Both paywalls receive the same app-location value.
                if (profileManager.isTrialOrPremiumPurchaseExpired()) {
                    if (profileManager.userProfile != null &&
                        profileManager.userProfile!!.canHaveFreeTrial &&
                        profileManager.userProfile!!.androidShowFreeTrialPaywall) {
                        val intent = Intent(this@MainActivity, PayWallFreeTrialActivity::class.java)
                        intent.putExtra(
                            "com.valnotro.playfully.PAY_WALL_INTRO",
                            resources.getString(R.string.try_premium_free)
                        )
                        intent.putExtra(
                            "com.valnotro.playfully.APP_LOCATION",
                            "AccountManagerUpgradeAppLocationAddChild"
                        )
                        startActivity(intent)
                    } else {
                        val intent = Intent(this@MainActivity, PayWallActivity::class.java)
                        intent.putExtra(
                            "com.valnotro.playfully.PAY_WALL_INTRO",
                            resources.getString(R.string.join_premium_to_add_child)
                        )
                        intent.putExtra(
                            "com.valnotro.playfully.APP_LOCATION",
                            "AccountManagerUpgradeAppLocationAddChild"
                        )
                        startActivity(intent)
                    }
                } else {
                    // With an active trial or purchase, the user goes straight to the add-child
                    // screen.
                    val intent = Intent(this@MainActivity, AddOrEditChildActivity::class.java)
                    startActivity(intent)
                }

            // If newly selected child does not equal prevSelectedChild
            } else if (prevSelectedChild?.childId != rowData.childProfile?.childId) {
                profileManager.switchCurrentChild(rowData.childProfile)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }


///////////////////
// NAVIGATION BAR //
///////////////////

    /**
     * Listener for the tabs of the bottom navigation bar.
     * Selects the corresponding fragment depending on what tab the user selected.
     */
    inner class BottomNavSelectedListener :
            BottomNavigationView.OnNavigationItemSelectedListener {
        /**
         * Each tab follows one pattern: replace the fragment only if its type differs, expand the
         * app bar, then set the recent-activities item's visibility. Returning true lets the bar
         * mark the item selected; unknown ids fall through to false.
         */
        override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.activities_tab -> {
                    if (currentFragment !is ActivitiesFeedFragment) {
                        val fragment = ActivitiesFeedFragment()
                        supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.fragment_container, fragment)
                            .commit()
                        currentFragment = fragment

                        // The app bar is expanded so the toolbar is fully visible on the new feed.
                        appBarLayout?.setExpanded(true, true)
                    }

                    // The recent-activities item is visible on this tab only; every other tab
                    // hides it.
                    toolbarMenu?.findItem(R.id.action_recent_activities)?.isVisible = true

                    return true
                }
                R.id.catalog_tab -> {
                    if (currentFragment !is CatalogFeedFragment) {
                        val fragment = CatalogFeedFragment()
                        supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.fragment_container, fragment)
                            .commit()
                        currentFragment = fragment

                        appBarLayout?.setExpanded(true, true)
                    }

                    toolbarMenu?.findItem(R.id.action_recent_activities)?.isVisible = false

                    return true
                }
                R.id.moments_tab -> {
                    if (currentFragment !is MomentsFeedFragment) {
                        val fragment = MomentsFeedFragment()
                        supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.fragment_container, fragment)
                            .commit()
                        currentFragment = fragment

                        appBarLayout?.setExpanded(true, true)
                    }

                    toolbarMenu?.findItem(R.id.action_recent_activities)?.isVisible = false

                    return true
                }
                R.id.milestones_tab -> {
                    if (currentFragment !is MilestonesFeedFragment) {
                        val fragment = MilestonesFeedFragment()
                        supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.fragment_container, fragment)
                            .commit()
                        currentFragment = fragment

                        appBarLayout?.setExpanded(true, true)
                    }

                    toolbarMenu?.findItem(R.id.action_recent_activities)?.isVisible = false

                    return true
                }
                R.id.classes_tab -> {
                    if (currentFragment !is ClassesFeedFragment) {
                        val fragment = ClassesFeedFragment()
                        supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.fragment_container, fragment)
                            .commit()
                        currentFragment = fragment

                        appBarLayout?.setExpanded(true, true)
                    }

                    toolbarMenu?.findItem(R.id.action_recent_activities)?.isVisible = false

                    return true
                }
            }
            return false
        }
    }

    /**
     * Selects the tab that matches tabId. If the Classes tab is requested before it exists,
     * remembers to select it once it has been added.
     */
    fun switchTab(tabId: Int) {
        // findItem returns null when the tab is not in the current menu. Setting selectedItemId
        // runs tabSelectedListener as a tap would.
        val menuItem = bottomNavigationView?.menu?.findItem(tabId)
        if (menuItem != null) {
            bottomNavigationView?.selectedItemId = tabId
        } else if (tabId == R.id.classes_tab) {
            // Any other missing tab id is ignored.
            tmpGoToVideoClassesTabAfterLoaded = true
        }
    }

    /**
     * Adds the Classes tab to the bottom navigation bar if it is missing.
     * Selects it if it was set to be selected after loading.
     */
    private fun addClassesTab() {
        // The menu is rebuilt from the resource that includes Classes only when the tab is
        // missing, so repeated profile refreshes leave an existing menu alone.
        if (bottomNavigationView?.menu?.findItem(R.id.classes_tab) == null) {
            bottomNavigationView?.menu?.clear()
            bottomNavigationView?.inflateMenu(
                    R.menu.menu_bottom_navigation_with_classes)
        }

        // Completes a Classes request that switchTab recorded while the tab did not yet exist.
        if (tmpGoToVideoClassesTabAfterLoaded) {
            switchTab(R.id.classes_tab)
            tmpGoToVideoClassesTabAfterLoaded = false
        }
    }

    private fun removeClassesTab() {
        // Reverses addClassesTab, rebuilding the menu without Classes only when that tab is
        // present.
        if (bottomNavigationView?.menu?.findItem(R.id.classes_tab) != null) {
            bottomNavigationView?.menu?.clear()
            bottomNavigationView?.inflateMenu(
                    R.menu.menu_bottom_navigation
            )
        }
    }


///////////////////////
// BRANCH Deep Links //
///////////////////////

    private val branchListener = object : Branch.BranchReferralInitListener{
        // On success, the referring parameters are logged, sent as the user's app context and
        // checked for an in-app path. On error, the app-context request is still sent, with null
        // parameters.
        override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
            if (error == null) {
                Log.i("BRANCH SDK", referringParams.toString())

                val appContextManager = createDefaultAppContextManager(this@MainActivity)
                appContextManager.sendUserAppContextRequest(referringParams)

                // Without a deep-link path, only the app-context request is made.
                val path = getBranchDeepLinkPath(referringParams)
                if (path != null) {
                    handleInternalDeepLink(this@MainActivity, path, referringParams)
                }
            } else {
                Log.e("BRANCH SDK", error.message)

                val appContextManager = createDefaultAppContextManager(this@MainActivity)
                appContextManager.sendUserAppContextRequest(null)
            }
        }
    }


//////////////////////////
// BROADCAST RECEIVERS //
////////////////////////

    private fun handleProfileRefresh() {

        // Runs for all three profile actions. The spinner is rebuilt first, then the Classes tab
        // follows the user profile; without a profile the tab is left as it is.
        val profileManager = createDefaultProfileManager(this)
        setupChildSpinner(profileManager)

        // Add or remove Video Classes tab depending on if the user can see the Video Classes feed
        if (profileManager.userProfile != null) {
            if (profileManager.userProfile!!.canSeeClassesTab) {
                addClassesTab()
            } else {
                removeClassesTab()
            }
        }
    }

    private fun handlePastRoutinesFetchSucceeded() {

        val lastBadgeClearedDate = appPrefs.lastBadgeClearedDate
        // A stored count is applied only if the badge has not been cleared today; null means it
        // has never been cleared. Example: cleared yesterday, so the new count applies; cleared
        // today, so it is ignored.
        if (lastBadgeClearedDate == null ||
                !isToday(LocalDate.parse(lastBadgeClearedDate))) {
            val activityDataSource = getOrCreateActivityDataSource(this)
            val pastRoutines = activityDataSource.pastRoutinesResponse

            // A missing response or a count of zero changes nothing, so this path never lowers the
            // badge.
            if (pastRoutines != null && pastRoutines.badgeNumber > 0) {
                // Example: badge "0" with a new count of 2 flags a redraw, stores "2" and
                // invalidates the menu. A second broadcast with 2 clears the flag and skips
                // invalidation.
                badgeNeedsRedraw = (badgeNumber != pastRoutines.badgeNumber.toString())
                badgeNumber = pastRoutines.badgeNumber.toString()

                if (badgeNeedsRedraw) {
                    invalidateOptionsMenu()
                }
            }
        }
    }

    /**
     * Main Broadcast Receiver for profile refresh, past routines and tab switch intents.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        // Dispatches on the action string to the matching handler; unknown actions are ignored.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "profile_refresh" -> {
                    handleProfileRefresh()
                }
                "child_profile_updated" -> {
                    handleProfileRefresh()
                }
                "current_child_profile_updated" -> {
                    handleProfileRefresh()
                }
                "pastRoutinesFetchSucceeded" -> {
                    handlePastRoutinesFetchSucceeded()
                }
                "com.valnotro.playfully.SWITCH_TAB_INTENT" -> {
                    if (intent != null) {
                        // The tab id comes from the broadcast's extra. The -1 default means a
                        // missing extra does not switch tabs.
                        val tabId = intent.getIntExtra("com.valnotro.playfully.TAB_ID",
                                -1)

                        if (tabId != -1) {
                            switchTab(tabId)
                        }
                    }
                }
            }
        }
    }
}
