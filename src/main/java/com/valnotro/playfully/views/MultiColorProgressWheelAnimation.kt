/*
 * Moves the wheel's arcAngle linearly from its value when the animation is built to a target
 * angle, and requests a new layout for every frame.
 */
package com.valnotro.playfully.views

import android.view.animation.Animation
import android.view.animation.Transformation

class MultiColorProgressWheelAnimation(private val view: MultiColorProgressWheel, newAngle: Int) : Animation() {

    /**
     * This is read once, when the object is built; after setupProgressWheelSegments it is 0.
     */
    private val oldAngle: Float = view.arcAngle
    private val newAngle: Float

    init {
        this.newAngle = newAngle.toFloat()
    }

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
        // With oldAngle 90 and newAngle 270, an interpolatedTime of 0.5 gives 90 + 180 × 0.5 = 180.
        val angle = oldAngle + (newAngle - oldAngle) * interpolatedTime

        view.arcAngle = angle
        view.requestLayout()
    }
}
