/*
 * Integer row types stored in CatalogFeedItem.type for header, stage pairs and empty messages.
 */
@file:JvmName("CatalogFeedItemKt")

package com.valnotro.playfully.catalogfeed

const val FEED_ITEM_TYPE_HEADER = 0

const val FEED_ITEM_TYPE_STAGES = 1

const val FEED_ITEM_TYPE_EMPTY = 2
