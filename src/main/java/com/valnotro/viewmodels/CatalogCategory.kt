/*
 * Describes a catalog category by age range, child-picks flag and display title, with a one-sided
 * match check.
 */
package com.valnotro.viewmodels

class CatalogCategory {
    var minAge: Int? = null

    var maxAge: Int? = null
    var childPicks: Boolean = false

    var displayTitle: String? = null
    /**
     * An age bound only limits the match when this side sets it. For example, a null minAge here
     * matches any other minAge, but 3 here fails against null or 4. displayTitle is never
     * compared.
     */
    fun isSameAs(otherCategory: CatalogCategory?): Boolean {
        if (otherCategory == null) {
            return false
        }
        var match = true

        minAge?.let {
            if (it != otherCategory.minAge) match = false
        }

        maxAge?.let {
            if (it != otherCategory.maxAge) match = false
        }

        match = match && childPicks == otherCategory.childPicks
        return match
    }
}
