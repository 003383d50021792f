/*
 * Data holder for one timeline moment. momentType is meant to hold a MomentType constant, and its
 * default 0 matches none of them.
 */
package com.valnotro.viewmodels

import java.util.ArrayList
import java.util.Date

class Moment {
    var momentId: String? = null
    var momentType: Int = 0
    var momentUserId: String? = null
    var activityId: String? = null
    var activityMilestoneIds: ArrayList<String>? = null
    var milestoneCategories: ArrayList<String>? = null
    var milestoneId: String? = null
    var date: Date? = null
    var imageUrl: String? = null
    var thumbnailUrl: String? = null
    var title : String? = null
    var comment: String? = null
}
