/*
 * Holds the optional title, body text and button label for one first-use screen.
 */
package com.valnotro.viewmodels

class FirstUseScreenStrings {
    var title: String? = null
    var bodyText: String? = null
    var buttonText: String? = null
}
