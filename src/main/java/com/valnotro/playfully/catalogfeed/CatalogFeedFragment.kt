/*
 * Shows the activity catalog as a scrolling list fed by a shared catalog data source. The fragment
 * asks the source to fetch, then hears of start, success or failure through local broadcasts that
 * are registered in onCreate and removed in onDestroy. On success it reads categories, stages and
 * an empty message from the source and turns them into header, stage-pair and empty feed items for
 * the adapter. The inner click listener turns taps into a stage screen, a forced refetch for
 * another category, or a web view. The current category decides which fetch results are shown and
 * is passed on to the stage screen.
 */
package com.valnotro.playfully.catalogfeed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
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
import com.valnotro.playfully.catalogactivities.CatalogStageActivitiesActivity
import com.valnotro.playfully.datasources.CatalogDataSource
import com.valnotro.playfully.datasources.getOrCreateCatalogDataSource
import com.valnotro.playfully.webview.WebViewActivity
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.CatalogCategory
import com.valnotro.viewmodels.Stage
import java.text.SimpleDateFormat
import java.util.Date

class CatalogFeedFragment : Fragment() {

    lateinit var mainList: RecyclerView
    lateinit var progressBar: ConstraintLayout
    /**
     * Created by setupStageListWithServerData on the first successful load and reused after that,
     * so it is still null when onCreateView first attaches it.
     */
    private var listAdapter : CatalogFeedItemRecyclerViewAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Set in onCreateView; the adapter creation below dereferences it, so the view must exist
     * before catalog data is shown.
     */
    private var mCatalogFeedClickListener: ListClickListener? = null
    /**
     * Display titles of the source's categories, in source order, skipping categories that have no
     * title; handed to the header item.
     */
    var categoryTitles: ArrayList<String>? = null
    /**
     * Category whose stages the list should show. It is replaced by the source's default after
     * each rebuild, and set before the forced fetch when the user picks another category.
     */
    var currentCategory: CatalogCategory? = null
    /**
     * Day of the last successful fetch as MM-dd-yyyy text; onResume only checks it for string
     * equality with today.
     */
    var lastFetchedDate: String? = null

    /**
     * One receiver serves all three fetch broadcasts and chooses a handler by the intent action.
     */
    private val mCatalogDataSourceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.getAction()) {
                "CatalogDataSourceFetchBegan" -> handleCatalogFetchBegan()
                "CatalogDataSourceFetchSucceeded" -> handleCatalogFetchSucceeded()
                "CatalogDataSourceFetchFailed" -> {
                    // The failure broadcast must carry a PFLRequestError under clientError; only
                    // its error code reaches the alert.
                    val pflRequestError: PFLRequestError =
                        intent.getParcelableExtra<PFLRequestError>("clientError")!!
                    handleCatalogFetchFailed(pflRequestError.errorCode)
                }
            }
        }
    }

    /**
     * Registers for the three data-source actions for the whole life of the fragment, matching the
     * single unregister in onDestroy; without a context nothing is registered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val context: Context? = getContext()
        if (context != null) {
            val localBroadcastManager: LocalBroadcastManager =
                LocalBroadcastManager.getInstance(context)
            localBroadcastManager.registerReceiver(
                mCatalogDataSourceReceiver, IntentFilter(
                    "CatalogDataSourceFetchBegan"
                )
            )
            localBroadcastManager.registerReceiver(
                mCatalogDataSourceReceiver, IntentFilter(
                    "CatalogDataSourceFetchSucceeded"
                )
            )
            localBroadcastManager.registerReceiver(
                mCatalogDataSourceReceiver, IntentFilter(
                    "CatalogDataSourceFetchFailed"
                )
            )
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_catalogfeeditem_list, container, false)

        mainList = rootView!!.findViewById(R.id.catalog_feed_list)
        progressBar = rootView.findViewById(R.id.progress)

        mLayoutManager = LinearLayoutManager(context)

        mainList.setLayoutManager(mLayoutManager)
        // Reattaching the kept adapter, which is null before the first load, keeps the list filled
        // when the view is rebuilt.
        mainList.setAdapter(listAdapter)

        mCatalogFeedClickListener = ListClickListener(this)

        return rootView
    }

    override fun onResume() {
        super.onResume()

        val dateFormat: SimpleDateFormat = SimpleDateFormat("MM-dd-yyyy")
        val currentDate: String = dateFormat.format(Date())

        // Fetches when nothing has loaded yet, or when the last success was on another day. A
        // resume on the same day keeps the loaded list; a fetch that succeeded yesterday gives a
        // different date string and triggers a non-forced fetch.
        if (lastFetchedDate != null) {
            if (lastFetchedDate != currentDate) {
                fetchCatalogFeed(false, currentCategory)
            }
        } else {
            fetchCatalogFeed(false, currentCategory)
        }
    }

    override fun onDestroy() {
        val context: Context? = getContext()

        if (context != null) {
            LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(mCatalogDataSourceReceiver)

            // Saves the list's scroll state into the data source, which is shared across
            // fragments, so the next adapter creation can restore it.
            val layoutManager: RecyclerView.LayoutManager? = mainList.getLayoutManager()
            if (layoutManager != null) {
                val recyclerViewState: Parcelable? = layoutManager.onSaveInstanceState()
                if (recyclerViewState != null) {
                    val catalogDataSource: CatalogDataSource =
                        getOrCreateCatalogDataSource(context)
                    catalogDataSource.recyclerViewState = recyclerViewState
                }
            }
        }

        super.onDestroy()
    }

    private fun fetchCatalogFeed(force: Boolean, category: CatalogCategory?) {
        // Returns quietly when detached; force and category go to the source unchanged.
        val context: Context? = getContext() ?: return
        val catalogDataSource: CatalogDataSource = getOrCreateCatalogDataSource(context!!)
        catalogDataSource!!.fetchCatalog(force, category)
    }

    /**
     * Rebuilds the whole feed from the data source's current state, then either creates the
     * adapter or replaces its data.
     */
    private fun setupStageListWithServerData() {
        val newFeedItems: ArrayList<CatalogFeedItem> = ArrayList<CatalogFeedItem>()

        val context: Context? = getContext()
        if (context != null) {
            val catalogDataSource: CatalogDataSource = getOrCreateCatalogDataSource(context)
            val catalogCategories: List<CatalogCategory?>? =
                catalogDataSource.catalogCategories
            val stages: List<Stage?>? = catalogDataSource.stages
            val emptyMessage: String? = catalogDataSource.emptyMessage
            // Adopts the source's default category as current; later success broadcasts are
            // compared against this value.
            currentCategory = catalogDataSource.defaultCategory

            // With no categories the feed stays empty, but the adapter below still receives the
            // empty list.
            if (catalogCategories != null) {
                categoryTitles = ArrayList<String>()

                for (category: CatalogCategory? in catalogCategories) {
                    if (category!!.displayTitle != null) {
                        categoryTitles!!.add(category.displayTitle!!)
                    }
                }

                val headerSection: CatalogFeedItem = CatalogFeedItem(FEED_ITEM_TYPE_HEADER)
                headerSection.title = "Activity Catalog"
                headerSection.subtitle = catalogDataSource.stagesSubtitle
                headerSection.defaultCategoryTitle = currentCategory?.displayTitle
                headerSection.catalogCategoryTitles = categoryTitles
                newFeedItems.add(headerSection)

                if (stages != null) {
                    // Stages are shown two per row
                    var i: Int = 0
                    // Steps by two, so an odd count leaves stage2 null on the last row. For
                    // example, 5 stages give rows (0,1), (2,3) and (4), and with the header the
                    // feed has 4 items.
                    while (i < stages.size) {
                        val stagesSection: CatalogFeedItem =
                            CatalogFeedItem(FEED_ITEM_TYPE_STAGES)
                        stagesSection.stage1 = stages[i]
                        if ((i + 1) < stages.size) {
                            stagesSection.stage2 = stages[i + 1]
                        }
                        newFeedItems.add(stagesSection)

                        i += 2
                    }
                }

                // The empty message is added after any stage rows, not in place of them.
                if (emptyMessage != null) {
                    val emptyMessageSection: CatalogFeedItem =
                        CatalogFeedItem(FEED_ITEM_TYPE_EMPTY)
                    emptyMessageSection.title = emptyMessage
                    newFeedItems.add(emptyMessageSection)
                }
            }

            // Scroll state is restored only when the adapter is first created; an existing adapter
            // keeps its own position.
            if (listAdapter == null) {
                listAdapter = CatalogFeedItemRecyclerViewAdapter(mainList.context, mCatalogFeedClickListener!!, newFeedItems)
                mainList.setAdapter(listAdapter)

                if (catalogDataSource.recyclerViewState != null) {
                    mainList.getLayoutManager()
                        ?.onRestoreInstanceState(catalogDataSource.recyclerViewState)
                }
            } else {
                listAdapter!!.updateData(newFeedItems)
            }
        }
    }

    private fun handleCatalogFetchBegan() {
        progressBar.setVisibility(View.VISIBLE)
    }

    private fun handleCatalogFetchSucceeded() {
        progressBar.setVisibility(View.GONE)
        val dateFormat: SimpleDateFormat = SimpleDateFormat("MM-dd-yyyy")
        // Today's date is recorded even when the result is then ignored because it is for another
        // category.
        lastFetchedDate = dateFormat.format(Date())

        val context: Context? = getContext()
        if (context != null) {
            val catalogDataSource: CatalogDataSource = getOrCreateCatalogDataSource(context)
            val catalogCategories: List<CatalogCategory?>? = catalogDataSource.catalogCategories
            val returnedCategory = catalogDataSource.defaultCategory
            // A result that lacks categories or a default category leaves the list untouched.
            if ((catalogCategories != null) && (returnedCategory != null)) {
                // A response for a category other than the current one, such as a request made
                // before the user switched, is dropped. With no current category, any response is
                // accepted.
                if ((this.currentCategory != null) &&
                    (!currentCategory!!.isSameAs(returnedCategory))) {
                    return
                }
                setupStageListWithServerData()
            }
        }
    }

    /**
     * Hides the spinner and shows an alert for the error code, leaving the existing list in place.
     */
    private fun handleCatalogFetchFailed(serverErrorCode: Int) {
        progressBar.setVisibility(View.GONE)

        val context: Context? = getContext()
        if (context != null) {
            showErrorAlertView(context, errorCode = serverErrorCode)
        }
    }

    /**
     * Inner, so it can call the outer fragment's getContext and startActivity directly; it also
     * holds the fragment explicitly to reach its fields.
     */
    inner class ListClickListener(val fragment: CatalogFeedFragment) : CatalogFeedClickListener {
        override fun onStageTapped(stage: Stage?) {
            val context: Context? = getContext()
            if (context != null) {
                val childProfile =
                    createDefaultProfileManager(context!!).getCurrentChildProfile()

                childProfile!!.childId

                // Opens the stage screen, passing the tapped stage's id and the current category's
                // title as extras.
                val intent = Intent(fragment.getActivity(), CatalogStageActivitiesActivity::class.java)
                intent.putExtra("com.valnotro.playfully.STAGE_ID", stage!!.stageId)
                intent.putExtra("com.valnotro.playfully.CATEGORY_TITLE", fragment.currentCategory!!.displayTitle)
                startActivity(intent)
            }
        }

        /**
         * Ignores a pick that matches the current title. Otherwise the first category with a
         * matching display title becomes current before the forced fetch, so
         * handleCatalogFetchSucceeded accepts the response. An unknown title does nothing.
         */
        override fun onCategorySelected(category: String?) {
            if (category != fragment.currentCategory?.displayTitle) {
                val context: Context? = fragment.getContext()
                if (context != null) {
                    val catalogDataSource: CatalogDataSource = getOrCreateCatalogDataSource(context)
                    val categories: List<CatalogCategory?>? = catalogDataSource.catalogCategories

                    if (categories != null) {
                        for (catalogCategory: CatalogCategory? in categories) {
                            if (catalogCategory!!.displayTitle == category) {
                                fragment.currentCategory = catalogCategory
                                catalogDataSource.fetchCatalog(true, catalogCategory)
                                break
                            }
                        }
                    }
                }
            }
        }

        override fun onLearnMoreTapped() {
            val context: Context? = fragment.getContext()
            if (context != null) {
                val catalogDataSource: CatalogDataSource = getOrCreateCatalogDataSource(context)
                // Only a non-empty about URL opens the web view, and its title extra is a single
                // space.
                if (!catalogDataSource.catalogAboutUrl.isNullOrEmpty()) {
                    val intent: Intent = Intent(context, WebViewActivity::class.java)
                    intent.putExtra("com.valnotro.playfully.WEB_VIEW_TITLE", " ")
                    intent.putExtra("com.valnotro.playfully.WEB_VIEW_URL", catalogDataSource.catalogAboutUrl)
                    startActivity(intent)
                }
            }
        }
    }
}
