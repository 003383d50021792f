/*
 * Pairs an optional title with an optional list of LightActivity items.
 */
package com.valnotro.viewmodels

import java.util.ArrayList

class StageActivitySection {
    var title: String? = null
    var activities: ArrayList<LightActivity>? = null
}
