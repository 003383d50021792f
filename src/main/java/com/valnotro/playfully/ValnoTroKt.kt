@file:JvmName("ValnoTroKt")

package com.valnotro.playfully

import com.valnotro.utilities.PFLPrefs

//the best way to get at the app prefs
val appPrefs: PFLPrefs by lazy {
    // This throws if read before ValnoTro.onCreate sets prefs; the first value read is cached
    // afterwards.
    ValnoTro.prefs!!
}
