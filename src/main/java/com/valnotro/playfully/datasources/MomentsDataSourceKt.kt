/*
 * Broadcast action names and intent extra keys shared by MomentsDataSource and its listeners, plus
 * an accessor for its single instance.
 */
@file:JvmName("MomentsDataSourceKt")

package com.valnotro.playfully.datasources

import android.content.Context

/**
 * Boolean extra: false when a timeline success replaced the cached list, true otherwise.
 */
const val MOMENTS_DATA_SOURCE_FETCH_DID_APPEND = "didAppend"
const val MOMENTS_DATA_SOURCE_INVALIDATE_FEED = "momentsInvalidateFeed"
const val MOMENTS_DATA_SOURCE_MOMENT_DETAILS_MOMENT_ID = "momentId"
const val MOMENTS_DATA_SOURCE_MOMENT_DETAILS_FETCH_SUCCEEDED = "momentDetailsFetchSucceeded"
const val MOMENTS_DATA_SOURCE_MOMENT_DETAILS_FETCH_FAILED = "momentDetailsFetchFailed"
const val MOMENTS_DATA_SOURCE_TIMELINE_FETCH_FAILED = "timelineFetchFailed"
const val MOMENTS_DATA_SOURCE_TIMELINE_FETCH_SUCCEEDED = "timelineFetchSucceeded"
const val MOMENTS_DATA_SOURCE_FETCH_PAGE_KEY = "pageKey"
const val MOMENTS_DATA_SOURCE_WEEKLY_SUMMARY_FETCH_FAILED = "weeklySummaryFetchFailed"
const val MOMENTS_DATA_SOURCE_WEEKLY_SUMMARY_FETCH_SUCCEEDED = "weeklySummaryFetchSucceeded"

/**
 * Passes the application context, so an instance built here keeps it rather than the caller's
 * context.
 */
fun getOrCreateMomentsDataSource(context: Context) : MomentsDataSource {
    return MomentsDataSource.getInstance(context.applicationContext)
}
