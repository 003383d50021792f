/*
 * Defines the broadcast actions TipDataSource sends and a helper that obtains it through the
 * application context.
 */
@file:JvmName("TipDataSourceKt")

package com.valnotro.playfully.datasources

import android.content.Context

const val TIP_DATA_SOURCE_TIP_FETCH_SUCCEEDED: String = "tipFetchSucceeded"
const val TIP_DATA_SOURCE_TIP_FETCH_FAILED: String = "tipFetchFailed"

/**
 * The instance keeps its context as a field, so passing the application context avoids holding a
 * short-lived one.
 */
fun getOrCreateTipDataSource(context: Context): TipDataSource {
    return TipDataSource.getInstance(context.applicationContext)
}
