/*
 * Checks where a launch leads: the splash screen finishes and hands on to the welcome screen when
 * nobody is signed in, or to the main tabs once a user has signed up with a child.
 */
package com.valnotro.playfully

import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun startingWithNobodySignedInLeadsToTheWelcomeScreen() {
        val splash = launchApp()
        assertEquals(SplashActivity::class.java, splash.javaClass)
        val welcome = next(splash)
        assertTrue(splash.isFinishing)
        assertEquals(FirstUseSimplifiedActivity::class.java, welcome.javaClass)
    }

    @Test
    fun startingSignedInWithAProfileAndAChildLeadsToTheMainTabs() {
        signUp(childName = "Ola")
        val splash = launchApp()
        val main = next(splash)
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java, main.javaClass)
    }
}
