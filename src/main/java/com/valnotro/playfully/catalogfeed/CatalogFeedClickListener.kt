/*
 * Declares the callbacks the catalog feed list uses to report header and stage taps.
 */
package com.valnotro.playfully.catalogfeed

import com.valnotro.viewmodels.Stage

interface CatalogFeedClickListener {
    fun onStageTapped(stage: Stage?)
    fun onCategorySelected(category: String?)
    fun onLearnMoreTapped()
}
