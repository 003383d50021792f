package com.valnotro.playfully

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.valnotro.utilities.longYearDateFormatter
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OnboardingTest : AppTest() {

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun newUserSignsUpThroughOnboardingAndSeesTheActivitiesFeed() {
        val welcome = next(launchApp())
        welcome.tap(R.id.get_started_button)
        val intro = next(welcome)
        intro.tap(R.id.next_button)
        val nameAndGender = next(intro)
        nameAndGender.type(R.id.child_name, "Mia")
        nameAndGender.tap(R.id.next_button)
        val birthdate = next(nameAndGender)
        birthdate.type(R.id.birthdate, longYearDateFormatter.format(LocalDate().minusMonths(8).toDate()))
        birthdate.tap(R.id.next_button)
        val milestones = next(birthdate)
        assertTrue(visibleTexts(milestones).containsAll(listOf("MIA", "8 MONTHS OLD")))
        milestones.tap(R.id.next_button)
        val createAccount = next(milestones)
        createAccount.type(R.id.name, "Ana Parent")
        createAccount.type(R.id.email, "ana${System.nanoTime()}@example.com")
        createAccount.type(R.id.password, "secret123")
        createAccount.tap(R.id.next_button)
        val main = next(createAccount)
        assertEquals(MainActivity::class.java, main.javaClass)
        // The feed comes from the server for the new child: the tip of the week and the routine.
        assertTrue(waitFor { visibleTexts(main).containsAll(listOf("This Week's Tip For Mia", "Today's activities for Mia")) })
    }
}
