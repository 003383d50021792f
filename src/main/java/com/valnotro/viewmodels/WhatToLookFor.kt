/*
 * Pairs an icon resource id, 0 until set, with its text.
 */
package com.valnotro.viewmodels

class WhatToLookFor {
    var iconResId: Int = 0
    var wtlfText: String? = null
}
