package com.valnotro.playfully

import org.junit.Test

/**
 * The start command (see README): starts the app from its launcher intent under Robolectric,
 * with the backend replacement on 127.0.0.1, and prints the screen it reaches.
 */
class StartApp : AppTest() {

    @Test
    fun start() {
        var screen = launchApp()
        if (screen.isFinishing) screen = next(screen)
        waitFor { true }
        // A new line first: the app prints its network answers without one.
        println("\nScreen: ${screen.javaClass.name}")
        visibleTexts(screen).forEach { println("  $it") }
    }
}
