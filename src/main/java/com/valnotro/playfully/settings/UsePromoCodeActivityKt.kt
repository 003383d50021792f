/*
 * Intent extra key carrying a Boolean: whether a promo code was applied.
 */
@file:JvmName("UsePromoCodeActivityKt")

package com.valnotro.playfully.settings

const val EXTRA_PROMO_APPLIED = "com.valnotro.playfully.PROMO_CODE_APPLIED"
