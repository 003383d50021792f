package com.valnotro.playfully.settings

/**
 * Callbacks for taps on settings rows, each given the tapped item. Account status actions and
 * child rows have their own methods, and other rows go through the basic handler.
 */
interface SettingsRowClickListener {
    fun onAccountStatusUpgradeClicked(item: SettingsListItem)
    fun onAccountStatusCancelClicked(item: SettingsListItem)
    fun onAccountStatusPromoCodeClicked(item: SettingsListItem)

    fun onChildRowClicked(item: SettingsListItem)
    fun onAddChildRowClicked(item: SettingsListItem)

    fun onBasicRowClicked(item: SettingsListItem)
}
