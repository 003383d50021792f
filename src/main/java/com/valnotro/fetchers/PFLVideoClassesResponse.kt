/*
 * Parses the class list reply into translated classes, a list of category names, a default
 * category and the about_classes_url string.
 */
package com.valnotro.fetchers

import com.valnotro.viewmodels.VideoClass

import java.util.ArrayList

import org.json.JSONObject

class PFLVideoClassesResponse : PFLAPIResponse() {
    var classes: ArrayList<VideoClass>? = null
    var categories: ArrayList<String>? = null
    var defaultCategory: String? = null
    var aboutClassesUrl: String? = null

    override fun populateUsingJSONObject(serverJson: JSONObject) {
        this.classes = translateVideoClassesFromDictionary(serverJson.optJSONArray("classes"))
        val cats = serverJson.optJSONArray("categories")
        val catList = ArrayList<String>()
        // An absent array leaves catList empty, and for length 0 the range 0..-1 runs no
        // iterations; any non-string element makes the cast throw.
        if (cats != null) for (jdx in 0..(cats.length()-1)) {
            val cat = cats.get(jdx) as String
            catList.add(cat)
        }
        this.categories = catList
        this.defaultCategory = serverJson.optString("default_category")
        this.aboutClassesUrl = serverJson.optString("about_classes_url")
    }
}
