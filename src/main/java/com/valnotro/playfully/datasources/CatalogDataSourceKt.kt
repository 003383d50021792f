package com.valnotro.playfully.datasources

import android.content.Context

//
// These are the network broadcasts sent by the catalog data source
//
const val CATALOG_DATA_SOURCE_FETCH_BEGAN = "CatalogDataSourceFetchBegan"
/**
 * Failure intents carry the request error under CLIENT_ERROR_EXTRA, and that error can be null.
 */
const val CATALOG_DATA_SOURCE_FETCH_FAILED = "CatalogDataSourceFetchFailed"
const val CATALOG_DATA_SOURCE_FETCH_SUCCEEDED = "CatalogDataSourceFetchSucceeded"
const val CATALOG_DATA_SOURCE_STAGE_ACTIVITIES_FETCH_BEGAN = "CatalogDataSourceStageActivitiesFetchBegan"
const val CATALOG_DATA_SOURCE_STAGE_ACTIVITIES_FETCH_FAILED = "CatalogDataSourceStageActivitiesFetchFailed"
const val CATALOG_DATA_SOURCE_STAGE_ACTIVITIES_FETCH_SUCCEEDED = "CatalogDataSourceStageActivitiesFetchSucceeded"

/**
 * Gets or creates the shared catalog data source singleton
 *
 * @param context This is the context to use
 */
fun getOrCreateCatalogDataSource(context: Context): CatalogDataSource {
    // The application context keeps this long-lived singleton from holding a shorter-lived caller
    // context.
    return CatalogDataSource.getInstance(context.applicationContext)
}
