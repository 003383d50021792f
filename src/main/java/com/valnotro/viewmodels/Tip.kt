/*
 * Tip text with its specialist's name, title and image; only category and subtitle may be null,
 * the rest throw if unset.
 */
package com.valnotro.viewmodels

class Tip {

    lateinit var tipId: String
    var tipMilestoneCategory: String? = null
    lateinit var tipText: String
    lateinit var tipTitle: String
    var tipSubtitle: String? = null
    lateinit var specialistName: String
    lateinit var specialistTitle: String
    lateinit var specialistImageUrl: String
}
