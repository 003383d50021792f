package com.valnotro.playfully

/** A fragment may choose to implement this interface. It will then get called back when it shows, or hides, full size (tab selected)
 * in MainActivity.
 */
interface MainActivityFragmentLifecycleListener {
    /** The fragment is being hidden */
    fun onHideTab()

    /** The fragment is becoming visible full size (tab selected) */
    fun onShowTab()
}
