/*
 * Shows the video classes filtered by one category, using a shared video class data source that
 * reports fetch progress through local broadcasts. onCreate registers one receiver for the three
 * fetch actions. onResume starts a fetch when none has succeeded yet or the formatted day has
 * changed. The receiver shows or hides the progress view and, on success, rebuilds the rows from
 * the data source's classes and categories. The inner listener handles row taps, category changes
 * and the learn-more link, and onDestroy stores the list's scroll state in the data source so a
 * later instance can restore it.
 */
package com.valnotro.playfully.classesfeed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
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
import com.valnotro.playfully.classdetails.ClassDetailsActivity
import com.valnotro.playfully.classdetails.EXTRA_VIDEO_CHILD_ID
import com.valnotro.playfully.classdetails.EXTRA_VIDEO_ID
import com.valnotro.playfully.datasources.getOrCreateVideoClassDataSource
import com.valnotro.playfully.webview.WebViewActivity
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.VideoClass
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Class rows match this category whenever they have at least one category, and setupClassesFeed
 * puts it first in the category list when it is absent.
 */
const val ALL_AGES_CATEGORY = "All Ages"

/**
 * [ClassesFeedFragment] is the main fragment that shows a list of classes.
 */
class ClassesFeedFragment : Fragment() {

    /**
     * Stays null until the first successful fetch reaches setupClassesFeed, so onCreateView
     * usually attaches a null adapter and setupClassesFeed attaches the real one.
     */
    private var listAdapter: ClassesFeedItemRecyclerViewAdapter? = null

    /**
     * Assigned in onCreateView; setupClassesFeed and onDestroy read it, so they need the view to
     * have been created first.
     */
    lateinit var mainList: RecyclerView

    /**
     * Assigned in onCreateView; the receiver callbacks change its visibility, so a broadcast that
     * arrives before the view exists would hit an uninitialized property.
     */
    lateinit var progressBar: ConstraintLayout

    private var mLayoutManager: LinearLayoutManager? = null

    /**
     * Created in onCreateView; setupClassesFeed dereferences it with !!, so the feed can only be
     * built after the view exists.
     */
    private var mClassesFeedClickListener: ListClickListener? = null

    /**
     * The category currently filtering the rows; onCategorySelected compares against it to skip
     * rebuilding when the same category is chosen again.
     */
    var currentCategory: String? = null

    /**
     * Day of the last successful fetch in MM-dd-yyyy form, or null if none has succeeded; onResume
     * compares it with today's string to decide whether to fetch again.
     */
    var lastFetchedDate: String? = null

    /**
     * Fragment Overriding Functions
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        // The same receiver object is registered for all three actions, so the single
        // unregisterReceiver call in onDestroy removes all of them.
        context?.let {
            LocalBroadcastManager.getInstance(it).
                registerReceiver(mVideoClassesDataSourceReceiver,
                IntentFilter("VideoClassDataSourceFetchBegan"))
            LocalBroadcastManager.getInstance(it).
                registerReceiver(mVideoClassesDataSourceReceiver,
                IntentFilter("VideoClassDataSourceFetchSucceeded"))
            LocalBroadcastManager.getInstance(it).
                registerReceiver(mVideoClassesDataSourceReceiver,
                IntentFilter("VideoClassDataSourceFetchFailed"))
        }

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_classesfeeditem_list, container, false)

        // Set the layout manager
        mainList = view.findViewById(R.id.classes_feed_list)
        progressBar = view.findViewById(R.id.progress)
        mLayoutManager = LinearLayoutManager(context)
        mainList.layoutManager = mLayoutManager
        mainList.adapter = listAdapter
        mClassesFeedClickListener = ListClickListener(this)

        return view
    }

    override fun onResume() {
        super.onResume()

        // Whenever the page resumes with the last fetched date, if the date has a different year or day,
        // we need to fetch the classes again, otherwise nothing needs to be fetched.
        val newDate = SimpleDateFormat("MM-dd-yyyy").format(Date())
        // The local copy lets the null check smart-cast the mutable property, so a resume on the
        // same day skips the fetch.
        val lastFetchedDate = lastFetchedDate
        if (lastFetchedDate != null) {
            if (lastFetchedDate != newDate) {
                fetchClassesFeed(false)
            }
        } else {
            fetchClassesFeed(false)
        }
    }

    override fun onDestroy() {
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(mVideoClassesDataSourceReceiver)
            // The data source outlives this fragment, so the saved scroll state lets the next
            // instance's setupClassesFeed restore the position when it first creates the adapter.
            val recyclerViewState = mainList.layoutManager?.onSaveInstanceState()
            if (recyclerViewState != null) {
                getOrCreateVideoClassDataSource(it).recyclerViewState = recyclerViewState
            }
        }

        super.onDestroy()
    }

    /**
     * Data Source Functions
     */

    private fun fetchClassesFeed(forceFetch: Boolean) {
        context?.let {
            getOrCreateVideoClassDataSource(it).
                fetchVideoClasses(forceFetch)
        }
    }

    /**
     * Builds one header row followed by the class rows that match the category; a null
     * initialCategory falls back to the first category, which is All Ages once it has been
     * inserted. For example, categories of just one age band become All Ages plus that band, and
     * null selects All Ages.
     */
    private fun setupClassesFeed(initialCategory: String?) {
        val listData = ArrayList<ClassesFeedItem>()

        context?.let {
            val videoClassDataSource = getOrCreateVideoClassDataSource(it)
            val videoClasses = videoClassDataSource.videoClasses
            val videoClassCategories = videoClassDataSource.videoClassCategories

            if (videoClasses != null && videoClassCategories != null) {
                // Make sure it has an "All ages" category
                if (!videoClassCategories.contains(ALL_AGES_CATEGORY)) {
                    // This changes the data source's own list in place, so the insertion persists,
                    // and the contains check keeps repeated calls from adding the category twice.
                    videoClassCategories.add(0, ALL_AGES_CATEGORY)
                }

                currentCategory = initialCategory
                // The data source receives the raw argument, possibly null, before the local
                // fallback to the first category.
                videoClassDataSource.setCurrentCategory(currentCategory)
                if (currentCategory == null) {
                    currentCategory = videoClassCategories[0]
                }

                // Add the header item
                val headerItem = ClassesFeedItem(FEED_ITEM_TYPE_HEADER)
                headerItem.setTitle("Baby & Me Video Classes")
                headerItem.setCategories(videoClassCategories)
                headerItem.setCurrentCategory(currentCategory)
                listData.add(headerItem)

                // Add the class items
                for (videoClass in videoClasses) {
                    val categories = videoClass.categories
                    // Classes with a null or empty category list are left out even under All Ages.
                    if (categories != null && !categories.isEmpty()) {
                        if (currentCategory == ALL_AGES_CATEGORY ||
                            categories.contains(currentCategory!!)) {
                            val classFeedItem = ClassesFeedItem(FEED_ITEM_TYPE_CLASS)
                            classFeedItem.setVideoClass(videoClass)
                            listData.add(classFeedItem)
                        }
                    }
                }
            }

            // If classes or categories are null, listData is empty and the adapter is still
            // created or updated with no rows; the scroll state is restored only when the adapter
            // is first created.
            if (listAdapter == null) {
                listAdapter = ClassesFeedItemRecyclerViewAdapter(
                    mainList.context,
                    mClassesFeedClickListener!!,
                    listData)
                mainList.adapter = listAdapter
                val recyclerViewState = videoClassDataSource.recyclerViewState
                if (recyclerViewState != null) {
                    mainList.layoutManager?.onRestoreInstanceState(recyclerViewState)
                }
            } else {
                listAdapter!!.updateData(listData)
            }
        }
    }

    /**
     * Receiver
     */

    // Receiver for class list fetch
    private val mVideoClassesDataSourceReceiver : BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Actions other than these three are ignored.
            when (intent?.action) {
                "VideoClassDataSourceFetchBegan" -> handleClassesFetchBegan()
                "VideoClassDataSourceFetchSucceeded" -> handleClassesFetchSucceeded()
                "VideoClassDataSourceFetchFailed" -> {
                    // A failure broadcast must carry a parcelable under "clientError", because the
                    // !! throws when it is absent.
                    val clientError: PFLRequestError? = intent?.getParcelableExtra("clientError")
                    handleClassesFetchFailed(clientError!!.errorCode)
                }
            }
        }
    }

    private fun handleClassesFetchBegan() {
        progressBar.visibility = ConstraintLayout.VISIBLE
    }

    private fun handleClassesFetchSucceeded() {
        progressBar.visibility = ConstraintLayout.GONE
        // Recording the day here means onResume fetches again only after the date string changes.
        lastFetchedDate = SimpleDateFormat("MM-dd-yyyy").format(Date())

        context?.let {
            val videoClassDataSource = getOrCreateVideoClassDataSource(it)
            // Each successful fetch resets the filter to the data source's default category,
            // replacing whatever the user last picked.
            setupClassesFeed(videoClassDataSource.defaultCategory)
        }
    }

    private fun handleClassesFetchFailed(serverErrorCode: Int) {
        progressBar.visibility = ConstraintLayout.GONE
        context?.let {
            // The server error code is passed on to the shared alert helper.
            showErrorAlertView(it, serverErrorCode = serverErrorCode)
        }
    }

    /**
     * Click Listener
     */

    // Handling interactions from ClassesFeedItemRecyclerViewAdapter
    inner class ListClickListener(val fragment: ClassesFeedFragment) : ClassesFeedClickListener {

        override fun onClassRowTapped(videoClass: VideoClass?) {
            context?.let {
                // Retrieving profile manager to see the selected child's ID
                val profileManager = createDefaultProfileManager(it)
                // A current child profile must exist, because the !! throws otherwise; its ID goes
                // to the details screen together with the class ID.
                val childId = profileManager.currentChildProfile!!.childId

                // Passing the videoClass ID to a class details activity
                val intent = Intent(fragment.activity, ClassDetailsActivity::class.java)
                // A tapped row must supply a non-null class.
                intent.putExtra(EXTRA_VIDEO_ID, videoClass!!.classId)
                intent.putExtra(EXTRA_VIDEO_CHILD_ID, childId)
                startActivity(intent)
            }
        }

        override fun onCategorySelected(category: String?) {
            // If a different category is selected, we should reload the feed with the correct data
            if (category != fragment.currentCategory) {
                // Rebuilds the rows with the new filter, which also updates currentCategory and
                // the data source's category.
                fragment.setupClassesFeed(category)
            }
        }

        override fun onLearnMoreTapped() {
            fragment.context?.let {
                val videoClassDataSource = getOrCreateVideoClassDataSource(it)
                // Nothing opens when the about URL is null or empty; otherwise the web view gets a
                // single-space title and that URL.
                if (!videoClassDataSource.videoClassesAboutUrl.isNullOrEmpty()) {
                    val intent = Intent (it, WebViewActivity::class.java)
                    intent.putExtra("com.valnotro.playfully.WEB_VIEW_TITLE", " ")
                    intent.putExtra("com.valnotro.playfully.WEB_VIEW_URL", videoClassDataSource.videoClassesAboutUrl)
                    startActivity(intent)
                }
            }

        }
    }

}
