@file:JvmName("VideoClassDataSourceKt")

package com.valnotro.playfully.datasources

import android.content.Context

/**
 * Factory method to get or create the video class data source singleton.
 *
 * @param context The context to use for interactions.
 * @return The video class data source.
 */
fun getOrCreateVideoClassDataSource(context: Context): VideoClassDataSource {
    // The application context is passed rather than the caller's context. The instance holds this
    // context and registers its broadcast receivers with it, so an Activity is never kept alive by
    // the data source. Every caller therefore shares the instance created from the same
    // application context.
    return VideoClassDataSource.getInstance(context.applicationContext)
}

/**
 * Event sent when classes begin being fetched.
 */
const val VIDEO_CLASS_DATA_SOURCE_CLASSES_FETCH_BEGAN = "VideoClassDataSourceFetchBegan"

/**
 * Event sent when classes were fetched successfully.
 */
const val VIDEO_CLASS_DATA_SOURCE_CLASSES_FETCH_SUCCEEDED = "VideoClassDataSourceFetchSucceeded"

/**
 * Event sent when classes failed to be fetched.
 */
const val VIDEO_CLASS_DATA_SOURCE_CLASSES_FETCH_FAILED = "VideoClassDataSourceFetchFailed"

/**
 * Event sent when a class begins being fetched.
 */
const val VIDEO_CLASS_DATA_SOURCE_CLASS_FETCH_BEGAN = "VideoClassDataSourceClassFetchBegan"

/**
 * Event sent when a class was fetched successfully.
 */
const val VIDEO_CLASS_DATA_SOURCE_CLASS_FETCH_SUCCEEDED = "VideoClassDataSourceClassFetchSucceeded"

/**
 * Event sent when a class failed to be fetched.
 */
const val VIDEO_CLASS_DATA_SOURCE_CLASS_FETCH_FAILED = "VideoClassDataSourceClassFetchFailed"

/**
 * Event sent when a notify coming soon request is sent successfully.
 */
const val VIDEO_CLASS_DATA_SOURCE_NOTIFY_COMING_SOON_CLASS_SUCCEEDED = "VideoClassDataSourceNotifyComingSoonClassSucceeded"

/**
 * Event sent when a notify coming soon request fails.
 */
const val VIDEO_CLASS_DATA_SOURCE_NOTIFY_COMING_SOON_CLASS_FAILED = "VideoClassDataSourceNotifyComingSoonClassFailed"
