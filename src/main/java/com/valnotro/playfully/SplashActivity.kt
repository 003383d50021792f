/*
 * Routes app launch either to the first-use flow or to the main screen, then finishes so that back
 * does not return here. The choice is made once in onCreate from appPrefs, the current
 * FirebaseAuth user and the profile manager.
 */
package com.valnotro.playfully

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedActivity

class SplashActivity : AppCompatActivity() {

    private var mAuth: FirebaseAuth? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        launchToCorrectPlace()
    }

    private fun launchToCorrectPlace() {
        mAuth = FirebaseAuth.getInstance()
        val user = mAuth?.currentUser
        val context: Context = this
        val profileManager = createDefaultProfileManager(context)
        // Any missing piece sends the user through first use, with both the Facebook and Firebase
        // sessions signed out first.
        if (!appPrefs.firstUseComplete || user == null || profileManager?.userProfile == null || profileManager?.currentChildProfile == null) {
            LoginManager.getInstance().logOut()
            mAuth?.signOut()
            startActivity(Intent(context, FirstUseSimplifiedActivity::class.java))
        } else {
            startActivity(Intent(context, MainActivity::class.java))
        }
        finish()
    }
}
