/*
 * Shows a free-trial paywall for a single product, driven by the free-trial paywall flags on the
 * user profile. When the flags are present, onCreate renders the feature text and registers the
 * activity as billing listener; otherwise it waits for one "profile_refresh" local broadcast and
 * does the same in handleProfileRefresh. When the billing manager reports setup through
 * onBillingManagerSetupComplete, it queries in-app SKU details and then subscription SKU details,
 * merges them into productInfoList, and reorders them to match the flag order. It shows the
 * continue view only when exactly one product results. Purchase, restore, promo code and
 * alternate-paywall outcomes all leave through finishWithResult, and the destroyed flag stops late
 * query callbacks from touching the views.
 */
package com.valnotro.playfully.paywall

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.settings.UsePromoCodeActivity
import com.valnotro.playfully.webview.WebViewActivity
import com.valnotro.utilities.BillingManager
import com.valnotro.utilities.BillingManagerListener
import com.valnotro.utilities.PFLAnalyticsParamAppLocation
import com.valnotro.utilities.PFLAnalyticsParamBillingResultCode
import com.valnotro.utilities.PFLAnalyticsParamNumProductsLoaded
import com.valnotro.utilities.PFLAnalyticsPayWallBillingManagerFailedConnect
import com.valnotro.utilities.PFLAnalyticsPayWallErrorLoadingProducts
import com.valnotro.utilities.PFLAnalyticsPayWallFlagsMissing
import com.valnotro.utilities.PFLAnalyticsPayWallInAppQueryFailed
import com.valnotro.utilities.PFLAnalyticsPayWallSubsNotSupported
import com.valnotro.utilities.PFLAnalyticsPayWallSubsQueryFailed
import com.valnotro.utilities.PFLAnalyticsPayWallViewed
import com.valnotro.utilities.createDefaultBillingManager
import com.valnotro.utilities.getAnalyticsAppLocation
import com.valnotro.utilities.showErrorAlertView
import com.valnotro.viewmodels.ChildProfile
import com.valnotro.viewmodels.PayWallFlags
import com.valnotro.viewmodels.PayWallProduct
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchContentSchema
import io.branch.referral.util.BranchEvent
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.CurrencyType
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat

class PayWallFreeTrialActivity : AppCompatActivity(), BillingManagerListener {

    /**
     * Sends the same event name and parameter bundle to both Firebase Analytics and the Facebook
     * AppEventsLogger; the app location parameter is added only when the starting intent supplied
     * one.
     */
    private fun logPayWallViewed() {
        val params = Bundle()
        if (appLocation != null) {
            params.putString(PFLAnalyticsParamAppLocation, getAnalyticsAppLocation(appLocation!!))
        }

        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.logEvent(PFLAnalyticsPayWallViewed, params)

        val logger: AppEventsLogger = AppEventsLogger.newLogger(this)
        logger.logEvent(PFLAnalyticsPayWallViewed, params)
    }

    /**
     * Takes a View so it can be bound as a click handler; closing returns the current
     * purchaseSucceeded value rather than a cancelled result.
     */
    fun onCloseTap(@Suppress("UNUSED_PARAMETER") view: View) {
        finishWithResult()
    }

    /**
     * Set in onDestroy and checked first in each SKU details callback, so responses arriving after
     * destruction are dropped.
     */
    var destroyed: Boolean = false
    /**
     * The value finishWithResult sends back; it becomes true only on a successful purchase or
     * restore, an applied promo code, or a purchase reported by the alternate paywall.
     */
    var purchaseSucceeded: Boolean = false

    lateinit var submitButton: MaterialButton
    lateinit var seeOtherPurchasesButton: MaterialButton
    lateinit var restorePurchaseButton: MaterialButton
    lateinit var promoCodeButton: MaterialButton
    lateinit var termsButton: MaterialButton
    lateinit var dividerLine: View

    lateinit var progress: ConstraintLayout
    lateinit var featureView: ConstraintLayout
    lateinit var errorView: ConstraintLayout
    lateinit var continueView: ConstraintLayout

    lateinit var featureText: TextView
    lateinit var titleText: TextView
    lateinit var errorText: TextView
    lateinit var preButtonText: TextView
    lateinit var postButtonText: TextView

    lateinit var billingManager: BillingManager
    /**
     * Kept from querySkuDetailsAndShowScreen so the nested subscription callback can reorder and
     * render against the flag product list.
     */
    var payWallProductsToDisplay: ArrayList<PayWallProduct>? = null
    /**
     * Marks a user-started restore; onPurchasesRefreshed ignores refreshes unless this is true.
     */
    var tappedRestore: Boolean = false

    /**
     * Set only when exactly one product is shown; submit taps are ignored while it is null, and it
     * is the source for Branch purchase logging.
     */
    var selectedProduct: PayWallProductInfo? = null

    var appLocation: String? = null
    var introMessage: String? = null

    /**
     * One listener is shared by all buttons and dispatches on which view was tapped.
     */
    val clickListener: PayWallFreeTrialActivity.ButtonClickListener = ButtonClickListener()

    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

            // Compares the tapped view with the button fields by equality; every field is assigned
            // in onCreate before any listener is attached.
            when (v) {
                submitButton -> {
                    if (selectedProduct != null) {
                        // The spinner stays up until handlePurchasesUpdated or onPurchaseCanceled
                        // hides it.
                        progress.visibility = View.VISIBLE
                        billingManager.initiatePurchaseFlow(
                            selectedProduct!!.skuDetails,
                            this@PayWallFreeTrialActivity)
                    }
                }
                restorePurchaseButton -> {
                    // Set before the query so the resulting onPurchasesRefreshed call is treated
                    // as a user restore.
                    tappedRestore = true
                    progress.visibility = View.VISIBLE
                    billingManager.queryPurchases()
                }
                termsButton -> {
                    val flags = createDefaultAppFlagsManager(this@PayWallFreeTrialActivity).appFlags
                    // The web view opens only when the app flags carry a terms URL; otherwise the
                    // tap does nothing.
                    if (flags?.termsAndPrivacyURL != null) {
                        val intent = Intent(this@PayWallFreeTrialActivity, WebViewActivity::class.java)
                        intent.putExtra(
                            "com.valnotro.playfully.WEB_VIEW_TITLE",
                            resources.getString(R.string.terms_title))
                        intent.putExtra(
                            "com.valnotro.playfully.WEB_VIEW_URL",
                            flags.termsAndPrivacyURL!!)
                        startActivity(intent)
                    }
                }
                promoCodeButton -> {
                    val usePromoIntent = Intent(this@PayWallFreeTrialActivity, UsePromoCodeActivity::class.java)
                    // Request code 1 is matched in onActivityResult, which finishes only if a
                    // promo code was applied.
                    startActivityForResult(usePromoIntent,1)
                }
                // Copies the alternate product list into the profile's payWallProductOverrides
                // before opening PayWallActivity with request code 100; onActivityResult clears
                // the override on return. A null or empty list makes the tap do nothing.
                seeOtherPurchasesButton -> {
                    val profileManager = createDefaultProfileManager(this@PayWallFreeTrialActivity)
                    val paywallSeeOtherProducts: ArrayList<PayWallProduct>? =
                        profileManager.userProfile?.freeTrialPayWallFlags?.paywallSeeOtherProducts
                    if (paywallSeeOtherProducts != null) {
                        val productsToCheck = profileManager.userProfile?.freeTrialPayWallFlags?.paywallSeeOtherProducts!!
                        if (productsToCheck.size > 0) {
                            profileManager.userProfile!!.payWallProductOverrides = profileManager.userProfile!!.freeTrialPayWallFlags!!.paywallSeeOtherProducts!!
                            val paywallIntent = Intent(this@PayWallFreeTrialActivity, PayWallActivity::class.java)
                            paywallIntent.putExtra(
                                "com.valnotro.playfully.PAY_WALL_INTRO",
                                resources.getString(R.string.join_premium_to_unlock_all_features))
                            paywallIntent.putExtra(
                                "com.valnotro.playfully.APP_LOCATION",
                                appLocation)
                            startActivityForResult(paywallIntent,100)
                        }
                    }
                }
            }
        }
    }

    /**
     * Appended to by each successful in-app and subscription response, then replaced by the
     * reordered list in reorderSkuDetails.
     */
    var productInfoList: ArrayList<PayWallProductInfo> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_paywall_free_trial)

        // Resets both flags to false for this instance before any callback can read them.
        destroyed = false
        purchaseSucceeded = false

        introMessage = intent.getStringExtra("com.valnotro.playfully.PAY_WALL_INTRO")
        appLocation = intent.getStringExtra("com.valnotro.playfully.APP_LOCATION")

        billingManager =
            createDefaultBillingManager(this)

        progress = findViewById(R.id.progress)

        seeOtherPurchasesButton = findViewById(R.id.see_other_purchases_button)
        seeOtherPurchasesButton.text = resources.getString(R.string.see_other_purchases)
        seeOtherPurchasesButton.setOnClickListener(clickListener)

        titleText = findViewById(R.id.title_text)

        // Without an intro extra, the title keeps the text from the layout.
        if (introMessage != null) {
            titleText.text = introMessage
        }

        featureView = findViewById(R.id.feature_view)
        featureText = findViewById(R.id.feature_text)
        errorView = findViewById(R.id.error_view)
        errorText = findViewById(R.id.error_text)
        continueView = findViewById(R.id.continue_view)
        preButtonText = findViewById(R.id.pre_button_text)
        postButtonText = findViewById(R.id.post_button_text)
        submitButton = findViewById(R.id.submit_button)
        submitButton.text = resources.getString(R.string.continue_string)
        submitButton.setOnClickListener(clickListener)
        promoCodeButton = findViewById(R.id.promo_code_button)
        promoCodeButton.text = resources.getString(R.string.have_a_promo_code)
        promoCodeButton.setOnClickListener(clickListener)
        restorePurchaseButton = findViewById(R.id.restore_purchase_button)
        restorePurchaseButton.text = resources.getString(R.string.restore_purchase)
        restorePurchaseButton.setOnClickListener(clickListener)
        termsButton = findViewById(R.id.terms_button)
        termsButton.text = resources.getString(R.string.terms_button)
        termsButton.setOnClickListener(clickListener)

        dividerLine = findViewById(R.id.divider_line)

        // Initial state: only the feature view is visible; the continue view, error view and
        // secondary buttons stay hidden until loading ends in success or an error.
        featureView.visibility = View.VISIBLE
        continueView.visibility = View.INVISIBLE
        errorView.visibility = View.INVISIBLE
        seeOtherPurchasesButton.visibility = View.INVISIBLE
        termsButton.visibility = View.INVISIBLE
        restorePurchaseButton.visibility = View.INVISIBLE
        promoCodeButton.visibility = View.INVISIBLE
        dividerLine.visibility = View.INVISIBLE

        val profileManager = createDefaultProfileManager(this)
        // With flags already cached, the screen renders now; otherwise rendering waits for the
        // profile refresh broadcast.
        if (profileManager.userProfile?.freeTrialPayWallFlags != null) {
            // Progress stays visible until product loading ends in the continue view or the error
            // view.
            progress.visibility = View.VISIBLE
            showFeatureView(profileManager.userProfile!!.freeTrialPayWallFlags!!, profileManager.getCurrentChildProfile())

            submitButton.text = profileManager.userProfile!!.freeTrialPayWallFlags!!.paywallButtonText

            // Registration happens only once flags exist, because onBillingManagerSetupComplete
            // reads the products from those flags.
            billingManager.setBillingManagerListener(this)
            logPayWallViewed()
        }
        // the profile may not be available yet, so wait for it to be refreshed
        else {
            featureView.visibility = View.INVISIBLE
            progress.visibility = View.VISIBLE
            errorView.visibility = View.INVISIBLE

            // The receiver is registered before the refresh is requested, so a broadcast sent
            // during the refresh cannot be missed.
            LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, IntentFilter("profile_refresh"))
            profileManager.refreshUserProfile()
        }
    }

    /**
     * Unregisters itself after the first "profile_refresh", so handleProfileRefresh runs at most
     * once; onDestroy also unregisters it in case the broadcast never came.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "profile_refresh" -> {
                    handleProfileRefresh()
                    if (context != null) {
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Set before teardown so pending SKU callbacks return early.
        destroyed = true
        // Detaches from the billing manager so purchase and setup callbacks stop reaching this
        // activity.
        billingManager.removeBillingListener(this)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver)
        super.onDestroy()
    }

    /**
     * Shows the error panel together with the secondary buttons, so restore, promo code, other
     * purchases and terms stay reachable when products fail to load.
     */
    internal fun showError() {
        progress.visibility = View.INVISIBLE
        continueView.visibility = View.INVISIBLE
        errorView.visibility = View.VISIBLE
        seeOtherPurchasesButton.visibility = View.VISIBLE
        termsButton.visibility = View.VISIBLE
        restorePurchaseButton.visibility = View.VISIBLE
        promoCodeButton.visibility = View.VISIBLE
        dividerLine.visibility = View.VISIBLE

    }

    /**
     * Success counterpart of showError: hides the spinner and error and shows the continue view
     * with the same secondary buttons.
     */
    private fun hideErrorAndShowContinueView() {
        progress.visibility = View.INVISIBLE
        errorView.visibility = View.INVISIBLE
        continueView.visibility = View.VISIBLE
        seeOtherPurchasesButton.visibility = View.VISIBLE
        termsButton.visibility = View.VISIBLE
        restorePurchaseButton.visibility = View.VISIBLE
        promoCodeButton.visibility = View.VISIBLE
        dividerLine.visibility = View.VISIBLE
    }

    /**
     * Joins each feature's body text, personalized for the current child when there is one, into
     * one HTML paragraph. For example, features "A" and "B" become "<p>A<br />B</p>". Features
     * with null body text are skipped. With no features, the layout's existing text is kept.
     */
    private fun showFeatureView(paywallFlags: PayWallFlags, childProfile: ChildProfile?) {
        if (paywallFlags.paywallFeatures != null && paywallFlags.paywallFeatures!!.size > 0) {
            var replacementBodyText = "<p>"
            for (feature in paywallFlags.paywallFeatures!!) {
                if (feature.bodyText != null) {
                    var replacementText: String = feature.bodyText!!
                    if (childProfile != null)
                        replacementText = childProfile.getPersonalizedString(feature.bodyText)!!
                    // The buffer still equals "<p>" only before the first feature is added, so
                    // only that one gets no leading line break.
                    replacementBodyText += if (replacementBodyText == "<p>") {
                        replacementText
                    }
                    else {
                        "<br />" + replacementText
                    }
                }
            }
            replacementBodyText += "</p>"
            // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists from API 24 (N); older
            // devices use the deprecated one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                featureText.text = Html.fromHtml(replacementBodyText, Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                featureText.text = Html.fromHtml(replacementBodyText)
            }
        }
        featureView.visibility = View.VISIBLE
    }

    /**
     * Runs once after the profile refresh. If flags are still missing, it shows the error panel
     * without the secondary buttons and logs the missing-flags event. The billing listener is
     * registered in both cases, and with no flags setup completion again leads to showError.
     */
    fun handleProfileRefresh() {
        val profileManager = createDefaultProfileManager(this)
        if (profileManager.userProfile?.freeTrialPayWallFlags != null) {
            showFeatureView(profileManager.userProfile!!.freeTrialPayWallFlags!!, profileManager.getCurrentChildProfile())
            submitButton.text = profileManager.userProfile!!.freeTrialPayWallFlags!!.paywallButtonText
        }
        else {
            continueView.visibility = View.INVISIBLE
            featureView.visibility = View.INVISIBLE
            progress.visibility = View.INVISIBLE
            errorView.visibility = View.VISIBLE

            FirebaseAnalytics.getInstance(this).logEvent(PFLAnalyticsPayWallFlagsMissing, null)
        }

        billingManager.setBillingManagerListener(this)
        logPayWallViewed()
    }


    /**
     * A failed connection goes straight to the error panel after being logged.
     */
    override fun onBillingManagerSetupFailed() {
        FirebaseAnalytics.getInstance(this).logEvent(PFLAnalyticsPayWallBillingManagerFailedConnect, null)
        showError()
    }

    /**
     * Reads the product list from the profile at setup time; no flags means an error instead of a
     * query.
     */
    override fun onBillingManagerSetupComplete() {
        val profileManager = createDefaultProfileManager(this)
        val paywallProducts = profileManager.userProfile?.freeTrialPayWallFlags?.paywallProducts
        if (paywallProducts != null) {
            querySkuDetailsAndShowScreen(paywallProducts)
        }
        else {
            FirebaseAnalytics.getInstance(this).logEvent(PFLAnalyticsPayWallFlagsMissing, null)
            showError()
        }

    }

    /**
     * Sorts purchasable products into two SKU lists and chains two queries: in-app first, then
     * subscriptions only if the in-app query succeeded and subscriptions are supported. The screen
     * is rendered only after both succeed, and any failure shows the error panel.
     */
    private fun querySkuDetailsAndShowScreen(payWallProducts: ArrayList<PayWallProduct>) {
        val subsList: ArrayList<String> = ArrayList()
        val inAppList: ArrayList<String> = ArrayList()

        payWallProductsToDisplay = payWallProducts

        for (product in payWallProducts) {
            if (product.isPurchasable) {
                // A non-cancelable product with an id is an in-app SKU, and every other
                // purchasable product goes to subscriptions. For example, isCancelable false with
                // id "x" goes to inAppList, while isCancelable true goes to subsList.
                if (!product.isCancelable && product.productId != null)
                    inAppList.add(product.productId!!)
                else
                    subsList.add(product.productId!!)
            }
        }

        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, inAppList,
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>) {
                    if (destroyed)
                        return

                    // On failure the response code is logged and the subscription query is never
                    // started.
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        val params = Bundle()
                        params.putInt(PFLAnalyticsParamBillingResultCode, billingResult.responseCode)
                        FirebaseAnalytics.getInstance(this@PayWallFreeTrialActivity).logEvent(PFLAnalyticsPayWallInAppQueryFailed, params)

                        showError()
                    }
                    else {
                        for (skuDetails in skuDetailsList) {
                            productInfoList.add(PayWallProductInfo(skuDetails))
                        }

                        // Subscription support is required even when every product is in-app;
                        // without it the screen shows an error.
                        if (billingManager.areSubscriptionsSupported()) {
                            billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, subsList,
                                object : SkuDetailsResponseListener {
                                    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>) {
                                        if (destroyed)
                                            return

                                        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                                            val params = Bundle()
                                            params.putInt(PFLAnalyticsParamBillingResultCode, billingResult.responseCode)
                                            FirebaseAnalytics.getInstance(this@PayWallFreeTrialActivity).logEvent(PFLAnalyticsPayWallSubsQueryFailed, params)

                                            showError()
                                        }
                                        else {
                                            for (skuDetails in skuDetailsList) {
                                                productInfoList.add(PayWallProductInfo(skuDetails))
                                            }

                                            // Reordering must come before rendering, because
                                            // updateScreenWithProductInfo pairs products with
                                            // infos by position.
                                            reorderSkuDetails(payWallProductsToDisplay)
                                            updateScreenWithProductInfo(payWallProductsToDisplay, productInfoList)
                                        }
                                    }
                                })
                        } else {
                            FirebaseAnalytics.getInstance(this@PayWallFreeTrialActivity).logEvent(PFLAnalyticsPayWallSubsNotSupported, null)
                            showError()
                        }
                    }
                }
            })
    }

    /**
     * Reorder the product info to match the order of the given products
     */
    internal fun reorderSkuDetails(payWallProducts: ArrayList<PayWallProduct>?) {
        if (payWallProducts == null)
            return

        // An empty list is left unchanged. Each purchasable product, in flag order, takes the
        // first info whose SKU equals its productId. Products with no matching SKU, and infos
        // matched by no product, are dropped. For example, flags [B, A] with infos [A, B] give [B,
        // A].
        if (productInfoList.size > 0) {
            val listToReturn: ArrayList<PayWallProductInfo> = arrayListOf()
            for (product in payWallProducts) {
                if (product.isPurchasable) {
                    for (skuDetail in productInfoList) {
                        if (product.productId == skuDetail.skuDetails.sku) {
                            listToReturn.add(skuDetail)
                            break
                        }
                    }
                }
            }
            productInfoList = listToReturn
        }
    }

    /**
     * totalPrice and monthlyPrice start as the store's formatted price string. monthlyPrice is
     * recomputed when monthDuration is set, and displayPrice becomes a per-month string when
     * dividePriceByNumber is above 1. The formatter uses the default locale's currency, which can
     * differ from the store currency.
     */
    private fun setUpFormattedPrices(skuDetails: PayWallProductInfo, selectedProduct: PayWallProduct?) {
        val formatter = NumberFormat.getCurrencyInstance()
        skuDetails.totalPrice = skuDetails.skuDetails.price
        skuDetails.monthlyPrice = skuDetails.skuDetails.price
        skuDetails.displayPrice = skuDetails.totalPrice
        if (selectedProduct != null) {
            if (selectedProduct.monthDuration != null) {
                skuDetails.monthlyPrice = formatter.format(getDividedDecimalPrice(skuDetails, selectedProduct.monthDuration!!.toInt()))
            }
            if (selectedProduct.dividePriceByNumber > 1)
                skuDetails.displayPrice = formatter.format(getDividedDecimalPrice(skuDetails, selectedProduct.dividePriceByNumber)) + "/mo"
        }
    }

    /**
     * Divides the micros as a Long (integer division), converts to units and floors to two
     * decimals. For example, 59,990,000 micros / 12 = 4,999,166, which gives 4.999166 and then
     * 4.99. A divisor of zero throws ArithmeticException.
     */
    private fun getDividedDecimalPrice(skuDetails: PayWallProductInfo, divideBy: Int): BigDecimal {
        val priceAsMicros = skuDetails.skuDetails.priceAmountMicros / divideBy
        val donationDecimal = BigDecimal(
            priceAsMicros.toDouble() / (1000 * 1000)
        ).setScale(2, RoundingMode.FLOOR)
        return donationDecimal

    }

    /**
     * Returns null for a null template or null info, and an empty string when totalPrice is null.
     * {monthlyPrice} is replaced only when totalPrice is present. For example, "{totalPrice} per
     * year" with "$59.99" gives "$59.99 per year".
     */
    private fun substitutePriceVariablesInTemplate(template: String?, skuDetails: PayWallProductInfo?): String? {

        var replaced = template ?: return null

        if (skuDetails == null) {
            return null
        }
        else {
            if (skuDetails.totalPrice != null) {
                replaced = replaced.replace("{totalPrice}", skuDetails.totalPrice!!)

                if (skuDetails.monthlyPrice != null) {
                    replaced = replaced.replace("{monthlyPrice}", skuDetails.monthlyPrice!!)
                }
            }
            else {
                return ""
            }
        }

        return replaced
    }

    /**
     * The parameter shadows the field of the same name. productsToDisplay still includes
     * non-purchasable flag entries, so any extra entry fails the single-product check.
     */
    internal fun updateScreenWithProductInfo(productsToDisplay: List<PayWallProduct>?, productInfoList: List<PayWallProductInfo>) {

        //Assume only 1 item in array
        if ((productsToDisplay != null) && (productInfoList.size == 1) && (productsToDisplay.size == 1)) {
            val payWallProduct = productsToDisplay[0]
            val singleProductInfo = productInfoList[0]

            // Prices must be formatted before the description template is filled, because
            // substitution reads totalPrice and monthlyPrice.
            setUpFormattedPrices(singleProductInfo, payWallProduct)

            preButtonText.text = payWallProduct.trialMessage

            postButtonText.text = substitutePriceVariablesInTemplate(payWallProduct.descriptionTemplate, singleProductInfo)

            // Enables the submit button's purchase flow and supplies the product for Branch
            // logging.
            selectedProduct = singleProductInfo
            hideErrorAndShowContinueView()
        }
        else {
            val params = Bundle()
            params.putInt(PFLAnalyticsParamNumProductsLoaded, productInfoList.size)
            // Logs how many infos loaded, so a zero or multiple count can be told apart from the
            // query failures above.
            FirebaseAnalytics.getInstance(this).logEvent(PFLAnalyticsPayWallErrorLoadingProducts, params)
            showError()
        }
    }

    /**
     * Shared by purchases and restores: success finishes with purchaseSucceeded true, and failure
     * keeps the activity open and shows an alert.
     */
    private fun handlePurchasesUpdated(success: Boolean, errorMessage: String?) {
        progress.visibility = View.INVISIBLE
        if (success) {
            purchaseSucceeded = true
            finishWithResult()
        }
        else {
            showErrorAlertView(this, getString(R.string.oops), errorMessage)
        }
    }

    /**
     * Resetting the flag after handling keeps later purchase refreshes from closing or alerting on
     * this screen.
     */
    override fun onPurchasesRefreshed(success: Boolean, errorMessage: String?) {
        if (tappedRestore) {
            handlePurchasesUpdated(success, errorMessage)
            tappedRestore = false
        }
    }

    override fun onConsumeFinished(token: String, result: Int) { }

    override fun onAcknowledgeFinished(result: Int) { }

    /**
     * Branch logging runs before finishing, while selectedProduct still holds the purchased SKU.
     */
    override fun onPurchaseComplete(success: Boolean, errorMessage: String?) {
        if (success) {
            logPurchaseToBranch()
        }
        handlePurchasesUpdated(success, errorMessage)
    }

    /**
     * Cancelling only hides the spinner, plus shows an alert when a message is given; the activity
     * stays open.
     */
    override fun onPurchaseCanceled(errorMessage: String?) {
        progress.visibility = View.INVISIBLE
        if (errorMessage != null) {
            showErrorAlertView(this, getString(R.string.oops), errorMessage)
        }
    }

    /**
     * Back returns the same result extras as the close button instead of the default cancelled
     * result.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    private fun logPurchaseToBranch() {
        //Log to Branch, if possible.
        try {

            // The price is micros divided by 1,000,000; for example, 4,990,000 becomes 4.99. If
            // the currency code has no matching CurrencyType constant, valueOf throws and the
            // catch below logs it, so the purchase still finishes.
            if (selectedProduct != null) {
                val branchUniversalObject = BranchUniversalObject()
                    .setCanonicalIdentifier(selectedProduct!!.skuDetails.sku)
                    .setTitle(selectedProduct!!.skuDetails.title)

                val contentMetaData = ContentMetadata()
                    .setPrice(
                        (selectedProduct!!.skuDetails.priceAmountMicros.toDouble() / (1000 * 1000)),
                        CurrencyType.valueOf(selectedProduct!!.skuDetails.priceCurrencyCode)
                    )
                    .setQuantity(1.0)
                    .setProductName(selectedProduct!!.skuDetails.title)
                    .setSku(selectedProduct!!.skuDetails.sku)
                    .setContentSchema(BranchContentSchema.COMMERCE_PRODUCT)


                val buo = branchUniversalObject.setContentMetadata(contentMetaData)

                BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                    .setCurrency(CurrencyType.valueOf(selectedProduct!!.skuDetails.priceCurrencyCode))
                    .setRevenue((selectedProduct!!.skuDetails.priceAmountMicros.toDouble() / (1000 * 1000)))
                    .addContentItems(buo)
                    .logEvent(this)
            }


        } catch (exception: Exception) {
            Log.v(javaClass.simpleName, "EXCEPTION LOGGING TO BRANCH: " + exception.message)
        }

    }

    /**
     * The result code is always RESULT_OK; the outcome is carried only in the PURCHASE_SUCCEEDED
     * extra.
     */
    private fun finishWithResult() {
        val returnValues = Intent()
        returnValues.putExtra("com.valnotro.playfully.PURCHASE_SUCCEEDED", purchaseSucceeded)
        setResult(Activity.RESULT_OK, returnValues)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The promo screen finishes this one only when it reports a code was applied; otherwise
        // the paywall stays open.
        if (requestCode == 1) {
            if (data != null) {
                if (data.getBooleanExtra("com.valnotro.playfully.PROMO_CODE_APPLIED", false)) {
                    purchaseSucceeded = true
                    finishWithResult()
                }
            }
        }
        else if (requestCode == 100) {
            // return from showing an alternate paywall
            val profileManager = createDefaultProfileManager(this)
            // The override is cleared whatever the result, so later paywalls use their own product
            // lists.
            if (profileManager.userProfile != null) {
                profileManager.userProfile!!.payWallProductOverrides = null
            }

            // A purchase made on the alternate paywall is passed straight back as this screen's
            // success.
            if (data != null && resultCode == Activity.RESULT_OK) {
                if (data.getBooleanExtra("com.valnotro.playfully.PURCHASE_SUCCEEDED", false)) {
                    purchaseSucceeded = true
                    finishWithResult()
                    return
                }
            }
            // With no purchase, the activity registers itself as billing listener again and stays
            // open.
            billingManager.setBillingManagerListener(this)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
