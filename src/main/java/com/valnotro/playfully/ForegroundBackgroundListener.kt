/*
 * On each resume event of the observed lifecycle, refreshes the app flags, and once onboarding is
 * complete also refreshes the user profile and checks the push token; the create and pause
 * handlers do nothing.
 */
package com.valnotro.playfully

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.controllers.createDefaultPushTokenManager

class ForegroundBackgroundListener(val context: Context) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun appCreated() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun appPaused() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun appResumed() {
        createDefaultAppFlagsManager(context).refreshAppFlags()

        // Reading appPrefs throws if it happens before ValnoTro.onCreate assigns prefs, and
        // onCreate assigns them before it registers this observer.
        if (appPrefs.firstUseComplete) {//only once the onboarding is complete
            createDefaultProfileManager(context).refreshUserProfile()
            createDefaultPushTokenManager(context).checkPushTokenAndSendToServer()
        }

    }

}
