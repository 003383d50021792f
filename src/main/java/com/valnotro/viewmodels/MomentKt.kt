/*
 * Integer codes for Moment.momentType, which Java sees as static fields on MomentKt.
 */
@file:JvmName("MomentKt")

package com.valnotro.viewmodels

const val MomentTypeActivity : Int = 1
const val MomentTypeMilestone : Int = 2
const val MomentTypeBirthday : Int = 3
const val MomentTypeWelcome : Int = 4
const val MomentTypeClientActivityPlaceholder : Int = 5
const val MomentTypeClientMilestonePlaceholder : Int = 6
