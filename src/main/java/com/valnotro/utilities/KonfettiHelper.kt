/*
 * Starts or clears a confetti burst on a KonfettiView in four app colours. playConfettiAnimation
 * picks one of two presets by scaled screen width, and resetConfettiAnimation clears the view.
 */
package com.valnotro.utilities

import android.content.Context

import androidx.core.content.ContextCompat

import com.valnotro.playfully.R

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

/**
 * Common functions for confetti utilities on the app
 */

fun playConfettiAnimation(context: Context, confettiView: KonfettiView) {
    return if (getScaledScreenWidth() > 320) {
        // Full-blown sized screen including pixel-doubled screens like 360x640
        confettiView.build()
            .addColors(
                ContextCompat.getColor(context, R.color.playfullyMagenta),
                ContextCompat.getColor(context, R.color.playfullyOrange),
                ContextCompat.getColor(context, R.color.playfullyRoyalBlue),
                ContextCompat.getColor(context, R.color.playfullyGreen)
            )
            .setDirection(0.0, 359.0)
            .setSpeed(3f, 8f)
            .setFadeOutEnabled(true)
            .setTimeToLive(2000L)
            .addShapes(Shape.RECT, Shape.CIRCLE)
            .addSizes(Size(8, 3f))
            .setPosition(-50f, confettiView.width + 50f, -50f, -50f)
            .streamFor(100, 1500L)
    }
    else {
        // Smallest sized screens like 240x320
        confettiView.build()
            .addColors(
                ContextCompat.getColor(context, R.color.playfullyMagenta),
                ContextCompat.getColor(context, R.color.playfullyOrange),
                ContextCompat.getColor(context, R.color.playfullyRoyalBlue),
                ContextCompat.getColor(context, R.color.playfullyGreen)
            )
            .setDirection(0.0, 359.0)
            .setSpeed(1f, 3f)
            .setFadeOutEnabled(true)
            .setTimeToLive(2000L)
            .addShapes(Shape.RECT, Shape.CIRCLE)
            .addSizes(Size(5, 5f))
            .setPosition(-25f, confettiView.width + 25f, -25f, -25f)
            .streamFor(150, 1500L)
    }
}

fun resetConfettiAnimation(confettiView: KonfettiView) {
    confettiView.reset()
}
