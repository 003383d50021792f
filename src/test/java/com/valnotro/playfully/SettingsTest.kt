package com.valnotro.playfully

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Helpers of the settings tests: reach Settings from the main screen, read and tap its list rows. */
abstract class SettingsAppTest : AppTest() {

    fun openSettings(main: Activity): Activity {
        shadowOf(main).clickMenuItem(R.id.action_settings)
        return next(main)
    }

    private fun list(activity: Activity): RecyclerView {
        fun find(v: View): RecyclerView? = when (v) {
            is RecyclerView -> v
            is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        return find(activity.window.decorView)!!
    }

    /** Scrolls the screen's list to each row in turn, as a person does, and collects the texts seen. */
    fun rowTexts(activity: Activity): List<String> {
        val texts = LinkedHashSet<String>()
        val list = list(activity)
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            waitFor { true }
            texts.addAll(visibleTexts(activity))
        }
        list.scrollToPosition(0)
        return texts.toList()
    }

    /** Scrolls to the row showing [text] and taps it (the view that handles the tap). */
    fun tapRow(activity: Activity, text: String) {
        val list = list(activity)
        for (i in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(i)
            waitFor { true }
            var v: View? = findText(list, text) ?: continue
            while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
            v!!.performClick()
            return
        }
        throw AssertionError("no row \"$text\" in ${rowTexts(activity)}")
    }

    private fun findText(v: View, text: String): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findText(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }
}

class SettingsTest : SettingsAppTest() {

    @Test
    fun settingsListsTheAccountRows() {
        val main = signUp(childName = "Mia")
        val settings = openSettings(main)
        println(rowTexts(settings))
        assertTrue(false)
    }
}
