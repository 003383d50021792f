package com.valnotro.playfully

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.auth.FirebaseAuth
import com.valnotro.backend.BackendServer
import com.valnotro.fetchers.PFLAPIManager
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.utilities.SingletonHolder
import com.valnotro.utilities.longYearDateFormatter
import io.branch.referral.Branch
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers

/**
 * Base of the app's tests: the backend replacement runs on 127.0.0.1 where the app points,
 * the app is started the way Android starts it, the main looper is run until the network has
 * answered, and the process-wide singletons start afresh for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /** Started once on the port that the build reserved and passes to the app (pom.xml). */
        val backend: BackendServer by lazy {
            BackendServer(System.getProperty("playfully.api.host").substringAfter(':').toInt()).also { it.start() }
        }

        private val singletons = listOf(
            "com.valnotro.controllers.AccountManager", "com.valnotro.controllers.ProfileManager",
            "com.valnotro.controllers.AppContextManager", "com.valnotro.controllers.PushTokenManager",
            "com.valnotro.controllers.AppFlagsManager", "com.valnotro.utilities.BillingManager",
            "com.valnotro.playfully.firstuse.GetStartedController",
            "com.valnotro.playfully.datasources.MomentsDataSource", "com.valnotro.playfully.datasources.TipDataSource",
            "com.valnotro.playfully.datasources.InviteDataSource", "com.valnotro.playfully.datasources.ActivityDataSource",
            "com.valnotro.playfully.datasources.CatalogDataSource", "com.valnotro.playfully.datasources.VideoClassDataSource",
            "com.valnotro.playfully.datasources.MilestoneDataSource", "com.valnotro.fetchers.PFLAPIManager",
            "com.valnotro.fetchers.PFLVolleyWrapper")
    }

    /**
     * Android starts ProcessLifecycleOwner from its manifest provider when the process starts, and the
     * app's foreground listener hears from it; Robolectric creates no providers and keeps the owner from
     * test to test. Each test's app gets it as a new process has it, with its own listener.
     */
    @Before
    fun startProcess() {
        if (System.getenv("APP_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        backend
        val owner = ProcessLifecycleOwner.get()
        for ((field, value) in listOf("mRegistry" to LifecycleRegistry(owner), "mStartedCounter" to 0,
                "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true)) {
            ReflectionHelpers.setField(owner, field, value)
        }
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        owner.lifecycle.addObserver(ReflectionHelpers.getStaticField<LifecycleObserver>(ValnoTro::class.java, "appObserver"))
    }

    /** The singletons outlive a test in Robolectric's class loader: each gets a fresh holder. */
    @After
    fun resetApp() {
        FirebaseAuth.getInstance().signOut()
        val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val creator = SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
        for (name in singletons) {
            val type = Class.forName(name)
            val holder = type.getDeclaredField("Companion").get(null)
            val constructor = type.declaredConstructors.single { it.parameterCount == 1 && !it.isSynthetic }
            constructor.isAccessible = true
            instance.set(holder, null)
            creator.set(holder, { arg: Any? -> constructor.newInstance(arg) })
        }
        Class.forName("com.valnotro.utilities.AlertViewHelperKt").getDeclaredField("contextForError")
            .apply { isAccessible = true }.set(null, null)
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        ReflectionHelpers.setField(Branch.getInstance(), "openingIntent", null)
        // appPrefs caches the first application's prefs: let it read the next application's.
        val prefs = Class.forName("com.valnotro.playfully.ValnoTroKt").getDeclaredField("appPrefs\$delegate")
            .apply { isAccessible = true }.get(null)
        prefs.javaClass.getDeclaredField("initializer").apply { isAccessible = true }.set(prefs, { ValnoTro.prefs!! })
        prefs.javaClass.getDeclaredField("_value").apply { isAccessible = true }
            .set(prefs, Class.forName("kotlin.UNINITIALIZED_VALUE").getDeclaredField("INSTANCE").get(null))
    }

    /** Reads or changes the backend replacement's state under its lock, as its request threads do. */
    fun <T> onServer(read: () -> T): T = synchronized(backend.state) { read() }

    /** The device's Facebook account as new to the server: what earlier tests made of it there is gone. */
    fun facebookAccountNewToServer() = onServer {
        backend.state.users.values.filter { it.email == "facebook.user@facebook.example" }.forEach { backend.state.deleteUser(it) }
    }

    /** No request of the app waits for an answer: the API manager holds each one's callback until it is answered. */
    fun nothingInFlight(): Boolean {
        val manager = createDefaultAPIManager(RuntimeEnvironment.getApplication())
        val waiting = PFLAPIManager::class.java.getDeclaredField("callbacksToNotify").apply { isAccessible = true }
        return synchronized(manager) { (waiting.get(manager) as Map<*, *>).isEmpty() }
    }

    /** Runs the main looper, letting the network threads answer, until [done] holds or 15 s pass. */
    fun waitFor(done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Starts the activity that [intent] names and brings it to the resumed state. */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Starts the app from its launcher intent, as Android does. */
    fun launchApp(): Activity {
        val app = RuntimeEnvironment.getApplication()
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Opens [link] from outside the app, as a browser does: the activity the manifest names for it starts. */
    fun openLink(link: Uri): Activity {
        val intent = Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)!!
        return start(intent.setClassName(target.activityInfo.packageName, target.activityInfo.name))
    }

    /** Starts the next activity that [from] asked for. */
    fun next(from: Activity): Activity {
        if (!waitFor { shadowOf(from).peekNextStartedActivity() != null }) {
            throw AssertionError("${from.javaClass.simpleName} started nothing; it shows ${visibleTexts(from)}")
        }
        return start(shadowOf(from).nextStartedActivity)
    }

    fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Get started → intro → name → birth date (and due date) → sample milestones; returns that screen. */
    fun addChild(welcome: Activity, name: String, born: String, due: String? = null): Activity {
        welcome.tap(R.id.get_started_button)
        val intro = next(welcome)
        intro.tap(R.id.next_button)
        val nameAndGender = next(intro)
        nameAndGender.type(R.id.child_name, name)
        nameAndGender.tap(R.id.next_button)
        val birthdate = next(nameAndGender)
        birthdate.type(R.id.birthdate, born)
        if (due != null) {
            birthdate.tap(R.id.preemie_checkbox)
            birthdate.type(R.id.due_date, due)
        }
        birthdate.tap(R.id.next_button)
        return next(birthdate)
    }

    /**
     * Signs a new user up the way a person does, from the launcher through onboarding (child's name,
     * birth date, sample milestones, email account), and returns the main screen it ends on.
     */
    fun signUp(childName: String = "Mia", monthsOld: Int = 8,
               email: String = "parent${System.nanoTime()}@example.com", password: String = "secret123"): Activity {
        val milestones = addChild(next(launchApp()), childName,
            longYearDateFormatter.format(LocalDate().minusMonths(monthsOld).toDate()))
        milestones.tap(R.id.next_button)
        val createAccount = next(milestones)
        createAccount.type(R.id.name, "Ana Parent")
        createAccount.type(R.id.email, email)
        createAccount.type(R.id.password, password)
        createAccount.tap(R.id.next_button)
        val main = next(createAccount)
        // As for a person who then uses the app, what the new account loads has come (its profile among it).
        assertTrue(waitFor { nothingInFlight() })
        return main
    }

    /** The texts a person sees on [activity], and on an alert over it. */
    fun visibleTexts(activity: Activity): List<String> {
        val texts = ArrayList<String>()
        fun collect(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(activity.window.decorView)
        val alert: AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
        if (alert != null && alert.isShowing) {
            collect(alert.window!!.decorView)
        }
        return texts
    }
}
