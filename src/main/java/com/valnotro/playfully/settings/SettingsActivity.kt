/*
 * Builds and drives the settings screen. setupRows turns the stored user and child profiles into a
 * flat list of typed rows in a fixed section order and hands that list to one adapter. The inner
 * ClickListener maps each row tap to another screen, a browser page or a sign-out. Screens started
 * for a result report back through onActivityResult, which rebuilds the rows or signs the user
 * out. Four local broadcast actions also rebuild the rows while the activity is alive.
 * settingsListData is the one list shared by setupRows and the adapter.
 */
package com.valnotro.playfully.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.appPrefs
import com.valnotro.playfully.firstusesimplified.FirstUseSimplifiedActivity
import com.valnotro.playfully.paywall.PayWallActivity
import com.valnotro.playfully.paywall.PayWallFreeTrialActivity
import com.valnotro.playfully.settings.caregivers.InviteCaregiversActivity
import com.valnotro.playfully.webview.WebViewActivity
import com.valnotro.utilities.showAlertViewWithListeners
import com.valnotro.viewmodels.ChildProfile

/**
 * Request codes shared by startActivityForResult and onActivityResult; the calls in this class
 * pass the same values as literals.
 */
const val EDIT_CHILD_START_REQUEST = 2
const val INVITE_CAREGIVERS_START_REQUEST = 1
const val ACTIVATE_PARTNER_CONTENT_START_REQUEST = 3
const val DELETE_ACCOUNT_START_REQUEST = 4

class SettingsActivity : AppCompatActivity() {
    /**
     * Cleared and refilled by every setupRows call; this same list instance is passed to the
     * adapter each time.
     */
    private val settingsListData = ArrayList<SettingsListItem>()
    private lateinit var mainList: RecyclerView
    /**
     * Created on the first setupRows call; later calls pass the refreshed list through updateData
     * instead of replacing the adapter.
     */
    private var mainListAdapter: SettingsRecyclerViewAdapter? = null
    /**
     * Built at construction; as an inner class it can start screens and rebuild rows on this
     * activity.
     */
    private val clickListener: SettingsRowClickListener = ClickListener(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        ab?.setTitle(getString(R.string.settings))
        mainList = findViewById<RecyclerView>(R.id.settings_list)

        // The layout manager is set before setupRows attaches the adapter.
        mainList.layoutManager = LinearLayoutManager(mainList.context)
        setupRows()

        // One receiver is registered once per action, and the single unregister call in onDestroy
        // removes all four registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mBroadcastReceiver,
            IntentFilter("child_ready")
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mBroadcastReceiver,
            IntentFilter("child_profile_updated")
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mBroadcastReceiver,
            IntentFilter("current_child_profile_updated")
        )
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mBroadcastReceiver,
            IntentFilter("user_profile_updated")
        )
    }

    /**
     * Rebuilds every row from the current profile data on each call, so any change to profiles,
     * children or caregivers shows after one call. Sections come in a fixed order: profile,
     * children, sharing, account, about.
     */
    fun setupRows() {
        settingsListData.clear()
        val pm = createDefaultProfileManager(this)
        var item: SettingsListItem

        // 100: section header
        item = SettingsListItem(SettingsRowTypeDivider)
        item.title = getString(R.string.your_profile)
        settingsListData.add(item)
        // With no stored user profile, the account status row is left out, the caregiver title
        // keeps its default and no invite row is added.
        val profile = pm.userProfile
        if (profile != null) {
            // account status 100 offers the upgrade row
            if (profile.accountStatus == 100) {
                item = SettingsListItem(SettingsRowTypeAccountStatus)
                settingsListData.add(item)
            }
        }

        // edit user row
        item = SettingsListItem(SettingsRowTypeName)
        settingsListData.add(item)

        // email row
        item = SettingsListItem(SettingsRowTypeEmail)
        settingsListData.add(item)

        /*  Add Children  */
        val primaryChildren = ArrayList<ChildProfile>()
        val linkedChildren = ArrayList<ChildProfile>()
        val allChildren = pm.childProfiles
        if (allChildren != null) {
            for (cp in allChildren) {
                if (cp.isPrimary) {
                    primaryChildren.add(cp)
                } else {
                    linkedChildren.add(cp)
                }
            }
        }
        if (primaryChildren.size > 0) {
            for (cp in primaryChildren) {
                item = SettingsListItem(SettingsRowTypeChild)
                item.childProfile = cp
                settingsListData.add(item)
            }
        }
        // add child row
        item = SettingsListItem(SettingsRowTypeAddChild)
        settingsListData.add(item)
        if (linkedChildren.size > 0) {
            item = SettingsListItem(SettingsRowTypeDivider)
            item.title = getString(R.string.your_linked_children)
            settingsListData.add(item)
            for (cp in linkedChildren) {
                item = SettingsListItem(SettingsRowTypeLinkedChild)
                item.childProfile = cp
                settingsListData.add(item)
            }
        }

        /*  Share Section   */
        item = SettingsListItem(SettingsRowTypeDivider)
        item.title = resources.getString(R.string.share_playfully)
        settingsListData.add(item)

        // add caregivers row
        item = SettingsListItem(SettingsRowTypeAddCaregiver)

        // With no linked caregivers the title stays add_a_caregiver. With at least one linked
        // caregiver and at least one primary child it becomes add_or_manage_caregivers. With
        // caregivers but no primary child it becomes view_linked_caregivers.
        var caregiverTitle = resources.getString(R.string.add_a_caregiver)
        if (profile != null) {
            if ((profile.linkedCaregivers?.size ?: 0) > 0) {
                if ((pm.getPrimaryChildren()?.size ?: 0) > 0) {
                    caregiverTitle = resources.getString(R.string.add_or_manage_caregivers)
                } else {
                    caregiverTitle = resources.getString(R.string.view_linked_caregivers)
                }
            }
        }

        item.title = caregiverTitle
        settingsListData.add(item)

        // The invite row appears only when the profile supplies a non-empty title, and that title
        // is shown unchanged.
        val inviteTitle = profile?.settingsInviteTitle
        if (inviteTitle != null && inviteTitle.length > 0) {
            // invite friends row
            item = SettingsListItem(SettingsRowTypeShareApp)
            item.title = inviteTitle
            settingsListData.add(item)
        }


        /*  Manage Account  */
        item = SettingsListItem(SettingsRowTypeDivider)
        item.title = getString(R.string.manage_account)
        settingsListData.add(item)


        // activate partner content row
        item = SettingsListItem(SettingsRowTypeActivatePartnerContent)
        settingsListData.add(item)

        // log out row
        item = SettingsListItem(SettingsRowTypeLogout)
        settingsListData.add(item)

        // delete account row
        item = SettingsListItem(SettingsRowTypeDeleteAccount)
        settingsListData.add(item)

        // contact us row
        item = SettingsListItem(SettingsRowTypeContactUs)
        settingsListData.add(item)


        /*  About Playfully */
        item = SettingsListItem(SettingsRowTypeDivider)
        item.title = getString(R.string.about_playfully)
        settingsListData.add(item)

        // meet our team row
        item = SettingsListItem(SettingsRowTypeWhoWeAre)
        settingsListData.add(item)

        // terms and privacy row
        item = SettingsListItem(SettingsRowTypeTermsAndPrivacy)
        settingsListData.add(item)

        // attributions row
        item = SettingsListItem(SettingsRowTypeVersion)
        settingsListData.add(item)
        // The first call creates and attaches the adapter; every later call reuses it.
        if (mainListAdapter == null) {
            mainListAdapter =
                SettingsRecyclerViewAdapter(mainList.context, clickListener, settingsListData)
            mainList.adapter = mainListAdapter
        } else {
            mainListAdapter!!.updateData(settingsListData)
        }
    }

    inner class ClickListener(val context: Context) : SettingsRowClickListener {
        override fun onBasicRowClicked(item: SettingsListItem) {
            // Row types are matched by number; any type not listed here does nothing on a basic
            // tap.
            when (item.type) {
                1 -> {
                    val intent = Intent(this@SettingsActivity, EditUserActivity::class.java)
                    this@SettingsActivity.startActivity(intent)

                }

                // Each of the three web rows reads its address from the app flags and does nothing
                // when it is null or empty; otherwise WebViewActivity opens it under the given
                // title.
                7 -> {
                    val pm = createDefaultAppFlagsManager(context)
                    val contactUsURL = pm.appFlags?.contactUsURL
                    if (!contactUsURL.isNullOrEmpty()) {
                        val intent = Intent(this@SettingsActivity, WebViewActivity::class.java)
                        intent.putExtra(
                            "com.valnotro.playfully.WEB_VIEW_TITLE",
                            resources.getString(R.string.contact_us)
                        )
                        intent.putExtra("com.valnotro.playfully.WEB_VIEW_URL", contactUsURL)
                        this@SettingsActivity.startActivity(intent)
                    }
                }

                8 -> {
                    val intent = Intent(this@SettingsActivity, DeleteAccountActivity::class.java)
                    // Request code 4 equals DELETE_ACCOUNT_START_REQUEST, so onActivityResult
                    // handles the deletion outcome.
                    this@SettingsActivity.startActivityForResult(intent, 4)
                }

                9 -> {
                    val pm = createDefaultAppFlagsManager(context)
                    val termsAndPrivacyURL = pm.appFlags?.termsAndPrivacyURL
                    if (!termsAndPrivacyURL.isNullOrEmpty()) {
                        val intent = Intent(this@SettingsActivity, WebViewActivity::class.java)
                        intent.putExtra(
                            "com.valnotro.playfully.WEB_VIEW_TITLE",
                            resources.getString(R.string.terms_title)
                        )
                        intent.putExtra("com.valnotro.playfully.WEB_VIEW_URL", termsAndPrivacyURL)
                        this@SettingsActivity.startActivity(intent)
                    }
                }

                11 -> {
                    val pm = createDefaultAppFlagsManager(context)
                    val whoWeAreURL = pm.appFlags?.whoWeAreURL
                    if (!whoWeAreURL.isNullOrEmpty()) {
                        val intent = Intent(this@SettingsActivity, WebViewActivity::class.java)
                        intent.putExtra(
                            "com.valnotro.playfully.WEB_VIEW_TITLE",
                            resources.getString(R.string.meet_our_team)
                        )
                        intent.putExtra("com.valnotro.playfully.WEB_VIEW_URL", whoWeAreURL)
                        this@SettingsActivity.startActivity(intent)
                    }
                }

                12 -> {
                    val intent = Intent(this@SettingsActivity, InviteFriendsActivity::class.java)
                    this@SettingsActivity.startActivity(intent)
                }

                14 -> {
                    val intent = Intent(this@SettingsActivity, InviteCaregiversActivity::class.java)
                    intent.putExtra("com.valnotro.playfully.SCREEN_TITLE", item.title)
                    intent.putExtra("com.valnotro.playfully.IS_DEEP_LINK", false)
                    // Request code 1 equals INVITE_CAREGIVERS_START_REQUEST; the row's own title
                    // is passed on as the screen title.
                    this@SettingsActivity.startActivityForResult(intent, 1)

                    // The pending invite badge is marked as shown, then the rows are rebuilt at
                    // once rather than after the invite screen returns.
                    val pm = createDefaultProfileManager(context)
                    pm.displayedPendingInviteBadge = true
                    setupRows()
                }

                15 -> {
                    // Sign-out clears both the Firebase and Facebook sessions, then the stored
                    // first-use flag and profile, before the first-use screen starts in a new task
                    // with a log-back-in message.
                    FirebaseAuth.getInstance().signOut()
                    LoginManager.getInstance().logOut()
                    appPrefs.setFirstUseComplete(false)
                    appPrefs.setUserProfile(null)
                    val intent = Intent(context, FirstUseSimplifiedActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra(
                        "com.playfulllyapp.playfully.FIRST_USE_MESSAGE",
                        context.getString(R.string.log_back_in_message)
                    )
                    intent.putExtra(
                        "com.playfulllyapp.playfully.FIRST_USE_MESSAGE_TITLE",
                        context.getString(R.string.great_caps)
                    )
                    context.startActivity(intent)
                }

                16 -> {
                    val intent = Intent(this@SettingsActivity, ActivatePartnerContentActivity::class.java)
                    // Request code 3 equals ACTIVATE_PARTNER_CONTENT_START_REQUEST; a success
                    // result may carry a message to show.
                    this@SettingsActivity.startActivityForResult(intent, 3)
                }

                else -> {
                    //  Do nothing
                }
            }
        }

        /**
         * Adding a child depends on the subscription. While the trial or premium purchase is still
         * valid, AddOrEditChildActivity opens in add mode, with no edit extras. When it has
         * expired, a user who can have a free trial and has androidShowFreeTrialPaywall set sees
         * the free-trial paywall. Every other expired case, including a null profile, gets the
         * standard paywall with the join-premium-to-add-child intro.
         */
        override fun onAddChildRowClicked(item: SettingsListItem) {
            val pm = createDefaultProfileManager(this@SettingsActivity)

            if (pm.isTrialOrPremiumPurchaseExpired()) {
                val u = pm.userProfile
                if (u != null && u.canHaveFreeTrial) {
                    if (u.androidShowFreeTrialPaywall) {
                        val intent = Intent(
                            this@SettingsActivity, PayWallFreeTrialActivity::class.java
                        )
                        intent.putExtra(
                            "com.valnotro.playfully.PAY_WALL_INTRO",
                            this@SettingsActivity.resources.getString(R.string.try_premium_free)
                        )
                        intent.putExtra(
                            "com.valnotro.playfully.APP_LOCATION",
                            "AccountManagerUpgradeAppLocationSettings"
                        )
                        this@SettingsActivity.startActivity(intent)
                    } else {
                        val intent = Intent(this@SettingsActivity, PayWallActivity::class.java)
                        intent.putExtra(
                            "com.valnotro.playfully.PAY_WALL_INTRO",
                            this@SettingsActivity.resources.getString(R.string.join_premium_to_add_child)
                        )
                        intent.putExtra(
                            "com.valnotro.playfully.APP_LOCATION",
                            "AccountManagerUpgradeAppLocationSettings"
                        )
                        this@SettingsActivity.startActivity(intent)
                    }
                } else {
                    val intent = Intent(this@SettingsActivity, PayWallActivity::class.java)
                    intent.putExtra(
                        "com.valnotro.playfully.PAY_WALL_INTRO",
                        this@SettingsActivity.resources.getString(R.string.join_premium_to_add_child)
                    )
                    intent.putExtra(
                        "com.valnotro.playfully.APP_LOCATION",
                        "AccountManagerUpgradeAppLocationSettings"
                    )
                    this@SettingsActivity.startActivity(intent)
                }
            } else {
                val intent = Intent(this@SettingsActivity, AddOrEditChildActivity::class.java)
                this@SettingsActivity.startActivity(intent)
            }
        }

        /**
         * Makes the same paywall choice as adding a child, but with no expiry check, and the
         * standard paywall gets no intro text.
         */
        override fun onAccountStatusUpgradeClicked(item: SettingsListItem) {
            val pm = createDefaultProfileManager(this@SettingsActivity)
            val u = pm.userProfile
            if (u != null && u.canHaveFreeTrial) {
                if (u.androidShowFreeTrialPaywall) {
                    val intent = Intent(
                        this@SettingsActivity, PayWallFreeTrialActivity::class.java
                    )
                    intent.putExtra(
                        "com.valnotro.playfully.PAY_WALL_INTRO",
                        this@SettingsActivity.resources.getString(R.string.try_premium_free)
                    )
                    intent.putExtra(
                        "com.valnotro.playfully.APP_LOCATION",
                        "AccountManagerUpgradeAppLocationSettings"
                    )
                    this@SettingsActivity.startActivity(intent)
                } else {
                    val intent = Intent(this@SettingsActivity, PayWallActivity::class.java)
                    intent.putExtra(
                        "com.valnotro.playfully.APP_LOCATION",
                        "AccountManagerUpgradeAppLocationSettings"
                    )
                    this@SettingsActivity.startActivity(intent)
                }

            } else {
                val intent = Intent(this@SettingsActivity, PayWallActivity::class.java)
                intent.putExtra(
                    "com.valnotro.playfully.APP_LOCATION",
                    "AccountManagerUpgradeAppLocationSettings"
                )
                this@SettingsActivity.startActivity(intent)
            }

        }

        /**
         * Opens the promo code screen directly; no result is read back.
         */
        override fun onAccountStatusPromoCodeClicked(item: SettingsListItem) {
            val intent = Intent(this@SettingsActivity, UsePromoCodeActivity::class.java)
            this@SettingsActivity.startActivity(intent)
        }

        /**
         * The manage-subscriptions address is opened with ACTION_VIEW by whichever app handles it;
         * nothing happens if the flag is null or empty.
         */
        override fun onAccountStatusCancelClicked(item: SettingsListItem) {
            val pm = createDefaultAppFlagsManager(context)
            val manageSubscriptionsURL = pm.appFlags?.manageSubscriptionsURL
            if (!manageSubscriptionsURL.isNullOrEmpty()) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(manageSubscriptionsURL)
                this@SettingsActivity.startActivity(intent)
            }
        }

        /**
         * Opens edit mode with the child's id; a row without a child profile sends a null id.
         * Request code 2 equals EDIT_CHILD_START_REQUEST, and a DELETED_CHILD result rebuilds the
         * rows.
         */
        override fun onChildRowClicked(item: SettingsListItem) {
            val intent = Intent(this@SettingsActivity, AddOrEditChildActivity::class.java)
            intent.putExtra("com.valnotro.playfully.EDIT_MODE", true)
            intent.putExtra("com.valnotro.playfully.EDIT_CHILD_ID", item.childProfile?.childId)
            this@SettingsActivity.startActivityForResult(intent, 2)
        }
    }

    /**
     * Branches on the request code only; resultCode is not checked here, only passed to super.
     * Each screen signals its outcome through extras, and a missing intent counts as false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
        if (requestCode == 1) {
            val invitesUpdated =
                resultIntent?.getBooleanExtra("com.valnotro.playfully.INVITES_UPDATED", false)
                    ?: false
            // Rows are rebuilt only when the invite screen reports a change.
            if (invitesUpdated) {
                setupRows()
            }
        } else if (requestCode == 2) {
            val didDelete =
                resultIntent?.getBooleanExtra("com.valnotro.playfully.DELETED_CHILD", false) ?: false
            if (didDelete) {
                setupRows()
            }
        } else if (requestCode == 3) {
            val didActive =
                resultIntent?.getBooleanExtra("com.valnotro.playfully.CONTENT_ACTIVATED", false) ?: false
            val successMessage = resultIntent?.getStringExtra("com.valnotro.playfully.SUCCESS_MESSAGE")
            // Rows are rebuilt before the alert; a missing or empty success message skips the
            // alert but not the rebuild.
            if (didActive) {
                setupRows()
                if (!successMessage.isNullOrEmpty()) {
                    showAlertViewWithListeners(
                        this@SettingsActivity,
                        getString(R.string.great),
                        successMessage,
                        getString(R.string.ok),
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
                        null,
                        null
                    )
                }
            }
        } else if (requestCode == 4) {
            val didDelete =
                resultIntent?.getBooleanExtra("com.valnotro.playfully.DID_DELETE", false) ?: false
            // The account is gone, so this performs the same session and preference reset as the
            // log out row, then opens first use without a message.
            if (didDelete) {
                FirebaseAuth.getInstance().signOut()
                LoginManager.getInstance().logOut()
                appPrefs.setFirstUseComplete(false)
                appPrefs.setUserProfile(null)
                val intent = Intent(this@SettingsActivity, FirstUseSimplifiedActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                this@SettingsActivity.startActivity(intent)
            }
        }

        super.onActivityResult(requestCode, resultCode, resultIntent)
    }

    /**
     * Single entry point used by every handled broadcast action.
     */
    private fun updateScreen() {
        setupRows()
    }

    override fun onDestroy() {
        // Unregistering the receiver removes it from all four actions at once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver)
        super.onDestroy()
    }

    /**
     * Initialized at construction, before onCreate registers it; every handled action leads to a
     * full setupRows rebuild.
     */
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "child_ready" -> {
                    updateScreen()
                }

                "user_profile_updated" -> {
                    updateScreen()
                }

                "child_profile_updated" -> {
                    updateScreen()
                }

                "current_child_profile_updated" -> {
                    updateScreen()
                }

                else -> {
                    //  do nothing
                }
            }
        }
    }
}
