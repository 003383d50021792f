/*
 * Holds one video class's details and formats its length and materials for display.
 */
package com.valnotro.viewmodels

import android.content.Context

class VideoClass {
    /**
     * Reading classId before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var classId: String
    var classTitle: String? = null
    var classImageUrl: String? = null
    var instructorName: String? = null
    var instructorTitle: String? = null
    var instructorImageUrl: String? = null
    var instructorAboutUrl: String? = null
    var trailerUrl: String? = null
    var classDescription: String? = null
    var classUrl: String? = null
    var classLengthSecs: Int = 0
    var comingSoon: Boolean = false
    var showLocked: Boolean = false
    var categories: ArrayList<String>? = null
    var materials: ArrayList<String>? = null

    /**
     * The class length as minutes, with hours when an hour or more, e.g. 3900 seconds gives "1 hr 5 min".
     */
    fun translateClassDuration(): String {
        // Integer division drops spare seconds: 59 gives "0 min" and 3600 gives "1 hr 0 min".
        val hours = classLengthSecs / 3600
        val minutes = (classLengthSecs % 3600) / 60
        return if (hours > 0) "$hours hr $minutes min" else "$minutes min"
    }

    fun getMaterialsString(context: Context): String {
        // A null list gives ""; ["glue", "paper"] gives "glue, paper".
        return materials?.joinToString(", ") ?: ""
    }
}
