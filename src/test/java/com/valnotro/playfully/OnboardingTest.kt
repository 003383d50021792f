package com.valnotro.playfully

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OnboardingTest : AppTest() {

    @Test
    fun newUserSignsUpThroughOnboardingAndSeesTheActivitiesFeed() {
        val main = signUp(childName = "Mia", monthsOld = 8)
        assertEquals(MainActivity::class.java, main.javaClass)
        // The feed comes from the server for the new child: the tip of the week and the routine.
        assertTrue(waitFor { visibleTexts(main).containsAll(listOf("This Week's Tip For Mia", "Today's activities for Mia")) })
    }
}
