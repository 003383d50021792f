/*
 * Wraps the optional list of text sets for the first-use screens.
 */
package com.valnotro.viewmodels

class FirstUseFlags {

    var screenStrings: ArrayList<FirstUseScreenStrings>? = null
}
