package com.valnotro.playfully.catalogactivities

import com.valnotro.viewmodels.Stage

/**
 * Implemented by the activity's ClickListener and called by the adapter when a row is tapped.
 */
interface CatalogStageActivitiesClickListener {
    /**
     * This method is used to notify the implementing class that a Stage's Details link was tapped.
     * @param stage The Stage whose details link was tapped.
     */
    fun onStageDetailsTapped (stage: Stage)

    /**
     * This method is used to notify the implementing class that an Activity row has been tapped.
     * @param listItem The activity list item to perform the tap on. The stage attribute will be null.
     */
    fun onActivityRowTapped (listItem: CatalogStageActivitiesListItem)
}
