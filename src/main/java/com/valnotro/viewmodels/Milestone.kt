/*
 * Data holder for one milestone: its text, category and subcategory, age range, share prompts, and
 * template or stock image and color settings.
 */
package com.valnotro.viewmodels

class Milestone {
    /**
     * All five lateinit fields must be set before being read, or access throws.
     */
    lateinit var milestoneId: String
    lateinit var milestoneText: String
    lateinit var milestoneCategory: String
    lateinit var milestoneSubcategory: String
    lateinit var categoryId: String
    var minAge: Int? = null
    var maxAge: Int? = null
    var partnerMilestone: Boolean = false
    var milestoneSkillKey: String? = null
    var exampleText: String? = null
    var templatePhotoUrl: String? = null
    var templateBannerColor: String? = null
    var templateDateColor: String? = null
    var stockPhotoUrl: String? = null
    var activityCount: Int = 0
    var shareText : String?   = null
    var socialSharePrompt : String? = null
}
