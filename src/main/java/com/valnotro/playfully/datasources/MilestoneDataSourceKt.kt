/*
 * Defines the broadcast action names and the intent extra key used by MilestoneDataSource, along
 * with the accessor that obtains it from a context.
 */
@file:JvmName("MilestoneDataSourceKt")

package com.valnotro.playfully.datasources

import android.content.Context

const val MILESTONE_ID_EXTRA = "com.valnotro.playfully.MILESTONE_ID"
const val MILESTONE_DATA_SOURCE_FEED_FETCH_BEGAN = "feedFetchBegan"
const val MILESTONE_DATA_SOURCE_FEED_FETCH_SUCCEEDED = "feedFetchSucceeded"
const val MILESTONE_DATA_SOURCE_FEED_FETCH_FAILED = "feedFetchFailed"
const val MILESTONE_DATA_SOURCE_MILESTONE_COMPLETE_SUCCEEDED = "completeSucceeded"
const val MILESTONE_DATA_SOURCE_MILESTONE_COMPLETE_FAILED = "completeFailed"

/**
 * Always passes the application context, so calls made from an activity still reach the instance
 * tied to the app-wide context.
 */
fun getOrCreateMilestoneDataSource(context: Context): MilestoneDataSource
        = MilestoneDataSource.getInstance(context.applicationContext)
