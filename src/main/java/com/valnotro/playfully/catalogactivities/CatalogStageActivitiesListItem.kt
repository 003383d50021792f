package com.valnotro.playfully.catalogactivities

import com.valnotro.viewmodels.LightActivity
import com.valnotro.viewmodels.Stage

/**
 * The CatalogStageActivitiesListItem class has more than one type of cell: Header, Section Header or
 * Activity Row. Depending on the type of list item, the attributes needed are different.
 * This is why there are nullable fields set depending on the type.
 **/
data class CatalogStageActivitiesListItem(val type: Int) {
    /**
     * Equality and hashCode use only type; title, stage and activity sit outside the constructor.
     */
    var title: String? = null

    var stage: Stage? = null

    /**
     * Set only on activity rows; the title is used only by section headers.
     */
    var activity: LightActivity? = null
}
