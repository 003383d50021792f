/*
 * Holds one settings row: an integer row type plus an optional title and child profile.
 */
package com.valnotro.playfully.settings

import com.valnotro.viewmodels.ChildProfile

data class SettingsListItem(val type: Int) {

    var title: String? = null
    var childProfile: ChildProfile? = null

}
