/*
 * Turns child profiles into spinner rows, keeping the input order, then appends one Add Child row
 * with a null profile.
 */
@file:JvmName("ChildSpinnerAdapterKt")

package com.valnotro.playfully

import com.valnotro.viewmodels.ChildProfile

fun getChildSpinnerRowData(childProfiles: ArrayList<ChildProfile>): ArrayList<ChildSpinnerRowData> {
    val rowData = ArrayList<ChildSpinnerRowData>()

    for (child in childProfiles) {
        // Empty input still yields one row: the Add Child row.
        rowData.add(ChildSpinnerRowData(
            childProfile = child,
            isAddChildRow = false))
    }

    //lastly, an "Add Child" row
    rowData.add(ChildSpinnerRowData(
        childProfile = null,
        isAddChildRow = true))

    return rowData
}
