package com.valnotro.playfully

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication

import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.utilities.PFLPrefs

import io.branch.referral.Branch

class ValnoTro : MultiDexApplication() {

    companion object {

        /** Listener for app foreground/background changes */
        private var appObserver: ForegroundBackgroundListener? = null
        var prefs: PFLPrefs? = null
    }

    override fun onCreate() {
        super.onCreate()

        // This must come first, since appPrefs throws until prefs is set and the observer's resume
        // handler reads it.
        prefs = PFLPrefs(this)

        //create the profile manager
        createDefaultProfileManager(this)

        //start listening to app state changes (foreground/background)
        val appObserver = ForegroundBackgroundListener(this)
        // The companion keeps a reference to the observer for the life of the process.
        ValnoTro.appObserver = appObserver
        // ON_RESUME fires only once an activity resumes, so appResumed runs after this onCreate
        // returns.
        ProcessLifecycleOwner.get().lifecycle.addObserver(appObserver)

        // Enable Branch SDK logging
        Branch.enableLogging()

        // Branch auto initialization
        Branch.getAutoInstance(this)

    }
}
