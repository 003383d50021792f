/*
 * Holds one activity photo's URLs, its activity id, a timestamp and an optional local file name.
 */
package com.valnotro.viewmodels

class ActivityPhoto {
    /** Required.*/
    lateinit var photoUrl: String

    /** Required.*/
    lateinit var thumbnailUrl: String

    /** Required.*/
    lateinit var activityId: String

    var timestamp: Long = 0

    var localFileName: String? = null
}
