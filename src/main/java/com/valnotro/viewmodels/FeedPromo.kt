/*
 * Holds the optional title, text, image URL and link path of one feed promo.
 */
package com.valnotro.viewmodels

class FeedPromo {

    var title: String? = null
    var text: String? = null
    var imageUrl: String? = null
    var linkPath: String? = null
}
