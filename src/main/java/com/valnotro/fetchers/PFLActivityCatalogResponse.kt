/*
 * Parses the activity catalog reply into stages, categories, a default category and three optional
 * display strings. populateUsingJSONObject fills every field in one pass and hands the nested
 * arrays and the default category to inherited helpers.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.CatalogCategory
import com.valnotro.viewmodels.Stage
import org.json.JSONObject

class PFLActivityCatalogResponse : PFLAPIResponse() {
    var stages: ArrayList<Stage>? = null
    var categories: ArrayList<CatalogCategory>? = null
    var defaultCategory: CatalogCategory? = null
    var aboutCatalogUrl: String? = null
    var pageSubtitle: String? = null
    var emptyMessage: String? = null

    override fun populateUsingJSONObject(serverJson: JSONObject) {
        stages = populateStagesFromArray(serverJson.optJSONArray("stages"))
        categories = populateCategoriesFromArray(serverJson.optJSONArray("categories"))
        defaultCategory = translateCatalogCategoryFromDictionary(serverJson.optJSONObject("default_category"))
        // Passing null as the fallback leaves a missing key as null, rather than the empty string
        // that the one-argument optString returns.
        aboutCatalogUrl = serverJson.optString("about_catalog_url", null)
        pageSubtitle = serverJson.optString("page_subtitle", null)
        emptyMessage = serverJson.optString("empty_message", null)
    }
}
