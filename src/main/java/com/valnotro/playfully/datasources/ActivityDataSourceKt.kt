package com.valnotro.playfully.datasources

import android.content.Context

//
// This is the network broadcast sent after the client fetches activity data
//
const val ACTIVITY_DATA_SOURCE_ACTIVITY_FETCH_FAILED = "activityFetchFailed"
const val ACTIVITY_DATA_SOURCE_ACTIVITY_FETCH_SUCCEEDED = "activityFetchSucceeded"

//
// This is the network broadcast sent after the client fetches the past routines for an activity
//
const val ACTIVITY_DATA_SOURCE_PAST_ROUTINES_FETCH_FAILED = "pastRoutinesFetchFailed"
const val ACTIVITY_DATA_SOURCE_PAST_ROUTINES_FETCH_SUCCEEDED = "pastRoutinesFetchSucceeded"

//
// This is the network broadcast sent after the client fetches routine data
//
const val ACTIVITY_DATA_SOURCE_ROUTINE_FETCH_BEGAN = "routineFetchBegan"
const val ACTIVITY_DATA_SOURCE_ROUTINE_FETCH_FAILED = "routineFetchFailed"
const val ACTIVITY_DATA_SOURCE_ROUTINE_FETCH_SUCCEEDED = "routineFetchSucceeded"

//
// This is the network broadcast sent after the client fetches activity feedback
//
const val ACTIVITY_DATA_SOURCE_ACTIVITY_FEEDBACK_FETCH_SUCCEEDED = "activityFeedbackFetchSucceeded"
const val ACTIVITY_DATA_SOURCE_ACTIVITY_FEEDBACK_FETCH_FAILED = "activityFeedbackFetchFailed"
/**
 * The feedback broadcasts carry these extras so a receiver can match a result to its request and
 * activity, and read the error text on failure.
 */
const val ACTIVITY_FEEDBACK_REQUEST_TAG_EXTRA = "activityFeedbackRequestTag"
const val ACTIVITY_FEEDBACK_ACTIVITY_ID_EXTRA = "activityFeedbackActivityId"
const val ACTIVITY_FEEDBACK_ERROR_MESSAGE_EXTRA = "activityFeedbackErrorMessage"

//
// This is the network broadcast sent after the client fetches the activity share info
//
const val ACTIVITY_DATA_SOURCE_ACTIVITY_SHARE_INFO_FETCH_SUCCEEDED = "shareInfoFetchSucceeded"
const val ACTIVITY_DATA_SOURCE_ACTIVITY_SHARE_INFO_FETCH_FAILED = "shareInfoFetchFailed"
/**
 * These extras on the share info broadcasts name the activity and give the text to share.
 */
const val ACTIVITY_SHARE_INFO_ACTIVITY_ID = "activityShareActivityId"
const val ACTIVITY_SHARE_INFO_SHARE_MESSAGE = "activityShareMessage"

//
// This is the key used when serializing error data into an intent
//
const val CLIENT_ERROR_EXTRA = "clientError"

/**
 * Gets or creates an activity data source singleton
 *
 * @param context This is the context to use
 */
fun getOrCreateActivityDataSource(context: Context): ActivityDataSource {
    // Passing the application context means the singleton never holds on to a caller's activity or
    // service context.
    return ActivityDataSource.getInstance(context.applicationContext)
}

@JvmName("getOrCreateActivityDataSourceFor")
fun Context.getOrCreateActivityDataSource() = getOrCreateActivityDataSource(this)
