/*
 * Holds an optional title and LightActivity list, both null until assigned.
 */
package com.valnotro.viewmodels

import java.util.ArrayList

class TipActivitySection {
    var title: String? = null
    var activities: ArrayList<LightActivity>? = null
}
