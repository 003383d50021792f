/*
 * Exposes the pay wall start request code to Java as a static field.
 */
@file:JvmName("PayWallFreeTrialActivityKt")

package com.valnotro.playfully.paywall

@JvmField
val PAY_WALL_ACTIVITY_START_REQUEST = 100
