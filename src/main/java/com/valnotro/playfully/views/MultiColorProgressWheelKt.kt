/*
 * The extra degrees added to each full arc's sweep so neighbouring arcs overlap.
 */
@file:JvmName("MultiColorProgressWheelKt")

package com.valnotro.playfully.views

const val BUFFER: Int = 2
