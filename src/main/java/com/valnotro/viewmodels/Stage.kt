/*
 * Stage description where only stageId is required; every other field, including image, details
 * and partner URLs and id lists, may stay null.
 */
package com.valnotro.viewmodels

import java.util.ArrayList

class Stage {
    lateinit var stageId: String
    var imageUrl: String? = null
    var title: String? = null
    var subtitle: String? = null
    var milestoneCategories: ArrayList<String>? = null
    var detailsMessage: String? = null
    var detailsUrl: String? = null
    var partnerLogoUrl: String? = null
    var activityIds: ArrayList<String>? = null
}
