/*
 * Row type codes that setupScreenWithSections assigns to each CatalogStageActivitiesListItem it
 * builds.
 */
@file:JvmName("CatalogStageActivitiesListItemKt")

package com.valnotro.playfully.catalogactivities

const val CATALOG_STAGE_ACTIVITIES_TYPE_HEADER = 0
const val CATALOG_STAGE_ACTIVITIES_TYPE_SECTION_HEADER = 1
const val CATALOG_STAGE_ACTIVITIES_TYPE_ACTIVITY = 2
