package com.valnotro.playfully

import com.google.firebase.auth.FirebaseAuth
import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SessionExpiryTest : ProcessLifecycleTest() {

    /** The account is deleted on the sign-in service (say from another device); this device still holds the user. */
    private fun deleteAccountOnSignInService() {
        val auth = FirebaseAuth.getInstance()
        val accounts = FirebaseAuth::class.java.getDeclaredField("accounts").apply { isAccessible = true }.get(auth) as MutableList<*>
        val account = auth.currentUser!!.javaClass.getDeclaredField("account").apply { isAccessible = true }.get(auth.currentUser)
        synchronized(auth) { accounts.remove(account) }
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheRequestSentAgain() {
        val main = feedOf("Mia", monthsOld = 8)
        val oldToken = appPrefs.firebaseToken
        backend.revokeTokens(uid())
        main.tap(R.id.catalog_tab)
        assertTrue(waitFor { visibleTexts(main).contains("Newborn Explorer") })
        assertNotEquals(oldToken, appPrefs.firebaseToken)
        assertEquals(MainActivity::class.java, main.javaClass)
    }

    @Test
    fun aTokenStillRefusedAfterTwoRefreshesEndsInAnErrorNotALoop() {
        val main = feedOf("Mia", monthsOld = 8)
        val serial = { appPrefs.firebaseToken!!.substringAfterLast('.').toLong() }
        val before = serial()
        // From now on the server refuses every token, however often the app refreshes it.
        backend.revokeTokens(uid(), upToSerial = Long.MAX_VALUE)
        main.tap(R.id.catalog_tab)
        assertTrue(waitFor { visibleTexts(main).contains(main.getString(R.string.default_server_error)) })
        // The refreshes stop: each refused request gives up after its own two, and none is left waiting.
        assertTrue(waitFor { nothingInFlight() })
        assertTrue(serial() >= before + 2)
        assertFalse(visibleTexts(main).contains("Newborn Explorer"))
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun whenTheAccountIsGoneTheUserIsSentToTheWelcomeScreenWithTheReason() {
        val main = feedOf("Mia", monthsOld = 8)
        leaveApp()
        // Days later the session has expired and the account was deleted elsewhere; the refresh on
        // return meets both.
        deleteAccountOnSignInService()
        backend.revokeTokens(uid())
        returnTo(main)
        val welcome = next(main)
        assertEquals(FirstUseSimplifiedActivity::class.java, welcome.javaClass)
        assertTrue(waitFor { visibleTexts(welcome).contains(welcome.getString(R.string.re_auth_deleted_message)) })
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(appPrefs.firebaseToken)
    }
}
