/*
 * One row of the classes feed, whose type is FEED_ITEM_TYPE_HEADER or FEED_ITEM_TYPE_CLASS; header
 * rows carry a title, categories and the current category, and class rows carry a video class, all
 * set after construction. Only type is a constructor property, so data-class equality, hashCode
 * and toString use type alone.
 */
package com.valnotro.playfully.classesfeed

import com.valnotro.viewmodels.VideoClass

const val FEED_ITEM_TYPE_HEADER = 0

const val FEED_ITEM_TYPE_CLASS = 1

data class ClassesFeedItem(val type: Int) {

    private var title : String? = null

    private var categories : ArrayList<String>? = null

    private var currentCategory: String? = null

    private var videoClass: VideoClass? = null


    fun setTitle(title: String?) {
        this.title = title
    }

    fun getTitle(): String? {
        return title
    }

    fun setCategories(categories: ArrayList<String>?) {
        this.categories = categories
    }

    fun getCategories(): ArrayList<String>? {
        return categories
    }

    fun setCurrentCategory(currentCategory: String?) {
        this.currentCategory = currentCategory
    }

    fun getCurrentCategory(): String? {
        return currentCategory
    }

    fun setVideoClass(videoClass: VideoClass?) {
        this.videoClass = videoClass
    }

    fun getVideoClass(): VideoClass? {
        return videoClass
    }

}
