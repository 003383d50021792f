/*
 * One row of the catalog feed; type picks which of the optional fields the adapter fills in.
 */
package com.valnotro.playfully.catalogfeed

import com.valnotro.viewmodels.Stage

data class CatalogFeedItem(val type: Int) {
    var title: String? = null
    var subtitle: String? = null
    var stage1: Stage? = null
    var stage2: Stage? = null
    var catalogCategoryTitles: ArrayList<String>? = null
    var defaultCategoryTitle: String? = null
}
