package com.valnotro.playfully

import org.junit.Test

class CatalogTest : AppTest() {

    @Test
    fun explore() {
        val main = signUp(childName = "Mia", monthsOld = 8)
        waitFor { visibleTexts(main).contains("Today's activities for Mia") }
        for (tab in listOf(R.id.catalog_tab, R.id.milestones_tab, R.id.moments_tab, R.id.classes_tab)) {
            try {
                main.tap(tab)
                waitFor { false.also { } ; true }
                val end = System.currentTimeMillis() + 3000
                waitFor { System.currentTimeMillis() > end }
                println("TAB $tab: " + visibleTexts(main))
            } catch (e: Throwable) {
                println("TAB $tab failed: $e"); e.printStackTrace(System.out)
            }
        }
    }
}
