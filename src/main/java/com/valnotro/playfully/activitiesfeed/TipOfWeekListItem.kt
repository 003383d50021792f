/*
 * One row of the tip list; its type constant decides which nullable field setupRows fills: tip,
 * title or activity.
 */
package com.valnotro.playfully.activitiesfeed

import com.valnotro.viewmodels.LightActivity
import com.valnotro.viewmodels.Tip

const val TIP_OF_WEEK_TYPE_TIP_ROW = 0
const val TIP_OF_WEEK_TYPE_SECTION_HEADER = 1
const val TIP_OF_WEEK_TYPE_ACTIVITY_ROW = 2

data class TipOfWeekListItem(
        val type: Int) {

    var tip: Tip? = null
    var title: String? = null
    var activity: LightActivity? = null
}
