/*
 * Integer codes for the type of a settings row, one constant for each kind of row. Settings list
 * items carry one of these in their type field, and each value is distinct, so code can branch on
 * it.
 */
@file:JvmName("SettingsListItemKt")

package com.valnotro.playfully.settings

const val SettingsRowTypeAccountStatus = 0
const val SettingsRowTypeName = 1
const val SettingsRowTypeEmail = 2
const val SettingsRowTypeChild = 3
const val SettingsRowTypeLinkedChild = 4
const val SettingsRowTypeAddChild = 5

const val SettingsRowTypeContactUs = 7
const val SettingsRowTypeDeleteAccount = 8
const val SettingsRowTypeTermsAndPrivacy = 9
const val SettingsRowTypeVersion = 10
const val SettingsRowTypeWhoWeAre = 11
const val SettingsRowTypeShareApp = 12
const val SettingsRowTypeRateApp = 13

const val SettingsRowTypeAddCaregiver = 14
const val SettingsRowTypeLogout = 15
const val SettingsRowTypeActivatePartnerContent = 16
const val SettingsRowTypeDivider = 100
