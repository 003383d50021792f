package com.valnotro.playfully

import com.valnotro.viewmodels.ChildProfile

/**
 * This is the data associated with a particular row in a child selector spinner (including the "Add Child" row)
 */
data class ChildSpinnerRowData(
    val childProfile: ChildProfile?,
    val isAddChildRow: Boolean)
