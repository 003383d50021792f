package com.valnotro.playfully.classesfeed

import com.valnotro.viewmodels.VideoClass

/**
 * [ClassesFeedClickListener] is used to handle interaction from [ClassesFeedItemRecyclerViewAdapter]
 * to [ClassesFeedFragment].
 */
interface ClassesFeedClickListener {

    /**
     * The fragment's listener dereferences videoClass with !!, so callers must pass a non-null
     * class.
     */
    fun onClassRowTapped(videoClass: VideoClass?)

    fun onCategorySelected(category: String?)

    fun onLearnMoreTapped()

}
