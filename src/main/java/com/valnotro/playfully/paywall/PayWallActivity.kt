/*
 * Shows a purchase screen that loads store prices for server-configured products, lets the user
 * buy, restore or redeem a promo code, and returns whether any of these succeeded. On creation it
 * reads paywall flags from the cached user profile; if they are missing it waits for a
 * "profile_refresh" local broadcast before attaching itself as the billing listener. Once billing
 * setup completes, product ids from the profile (overrides first, then flags) are split into
 * in-app and subscription sets, queried one after the other, put back into server order and laid
 * out in one, two or three product cards. Each card view is mapped to its product info, so taps,
 * the purchase flow and Branch logging all read the same selection. Every exit goes through
 * finishWithResult, which hands the purchaseSucceeded flag to the caller.
 */
package com.valnotro.playfully.paywall

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.playfully.R
import com.valnotro.playfully.settings.UsePromoCodeActivity
import com.valnotro.playfully.webview.WebViewActivity
import com.valnotro.utilities.BillingManager
import com.valnotro.utilities.BillingManagerListener
import com.valnotro.utilities.PFLAnalyticsParamAppLocation
import com.valnotro.utilities.PFLAnalyticsParamNumProductsLoaded
import com.valnotro.utilities.PFLAnalyticsPayWallBillingManagerFailedConnect
import com.valnotro.utilities.PFLAnalyticsPayWallErrorLoadingProducts
import com.valnotro.utilities.PFLAnalyticsPayWallFlagsMissing
import com.valnotro.utilities.PFLAnalyticsPayWallViewed
import com.valnotro.utilities.createDefaultBillingManager
import com.valnotro.utilities.getAnalyticsAppLocation
import com.valnotro.utilities.showErrorAlertView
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

/**
 * Also acts as the BillingManagerListener: billing results arrive through the override callbacks
 * below, and the activity detaches itself in onDestroy.
 */
class PayWallActivity : AppCompatActivity(), BillingManagerListener {

    /**
     * All seventeen lateinit fields here are assigned in onCreate after setContentView, so none
     * may be read before onCreate has run.
     */
    lateinit var billingManager: BillingManager
    lateinit var progress: ConstraintLayout
    lateinit var errorText: TextView
    lateinit var productsSection: ConstraintLayout
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    lateinit var submitButton: MaterialButton
    lateinit var promoCodeButton: MaterialButton
    lateinit var restorePurchaseButton: MaterialButton
    lateinit var termsButton: MaterialButton
    /**
     * The three cards are fixed slots. Three products fill them in order, two use the first and
     * third, and one uses only the second.
     */
    lateinit var firstProduct: ConstraintLayout
    lateinit var secondProduct: ConstraintLayout
    lateinit var thirdProduct: ConstraintLayout
    /**
     * Guidelines whose guidePercent values updateScreenWithProductInfo rewrites to size and place
     * the cards for each product count.
     */
    lateinit var firstProductStartGuideline: Guideline
    lateinit var firstProductEndGuideline: Guideline
    lateinit var secondProductEndGuideline: Guideline
    lateinit var thirdProductEndGuideline: Guideline

    /**
     * One listener is shared by every button and card; onClick tells the sources apart by
     * comparing the view with each field.
     */
    val clickListener = ButtonClickListener()
    /**
     * Store results for the current products. The list is replaced as a whole after the queries
     * and then reordered; indices 0 to 2 feed the card slots.
     */
    var productInfoList = ArrayList<PayWallProductInfo>()
    /**
     * Server product list being shown. It is set before the async queries start, so the callbacks,
     * reorderSkuDetails, price setup and selection can all match SKUs against it by productId.
     */
    var payWallProductsToDisplay : ArrayList<PayWallProduct>? = null
    var introMessage : String? = null
    var appLocation : String? = null
    /**
     * Set in onDestroy; the store callbacks check it and return early so they do not touch the
     * views of a finished activity.
     */
    var destroyed = false
    /**
     * Filled by setupProductAttributes and keyed by card view, so a tap, the submit button or
     * Branch logging can look up the product shown in that card.
     */
    var productViewToServerDataMap = HashMap<ConstraintLayout, PayWallProductInfo>()
    /**
     * Card that is currently highlighted; null until the first layout pass picks a default.
     */
    var selectedProduct : ConstraintLayout? = null
    /**
     * Marks that the restore button started the current purchase query, so onPurchasesRefreshed
     * ignores refreshes started elsewhere.
     */
    var tappedRestore = false
    /**
     * Sent to the caller by finishWithResult. It becomes true only after a successful purchase or
     * restore, or after an applied promo code.
     */
    var purchaseSucceeded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paywall)

        destroyed = false
        purchaseSucceeded = false
        // Both extras are optional. Without an intro message the layout's own title text is kept,
        // and appLocation only adds a parameter to the viewed event.
        introMessage = intent.getStringExtra("com.valnotro.playfully.PAY_WALL_INTRO")
        appLocation = intent.getStringExtra("com.valnotro.playfully.APP_LOCATION")
        introMessage?.let {
            val titleText = findViewById<TextView>(R.id.title_text)
            titleText.text = it
        }
        billingManager = createDefaultBillingManager(this)

        progress  = findViewById(R.id.progress)
        errorText  = findViewById(R.id.error_text)
        productsSection = findViewById(R.id.paywall_product_section)
        firstProductStartGuideline = findViewById(R.id.first_product_start)
        firstProductEndGuideline = findViewById(R.id.first_product_end)
        secondProductEndGuideline = findViewById(R.id.second_product_end)
        thirdProductEndGuideline = findViewById(R.id.third_product_end)

        viewPager = findViewById(R.id.paywall_viewpager)
        tabLayout = findViewById(R.id.viewpager_dots)

        submitButton = findViewById(R.id.submit_button)
        submitButton.text = this.resources.getString(R.string.continue_string)
        submitButton.setOnClickListener(clickListener)

        promoCodeButton = findViewById(R.id.promo_code_button)
        promoCodeButton.text = this.resources.getString(R.string.have_a_promo_code)
        promoCodeButton.setOnClickListener(clickListener)

        restorePurchaseButton = findViewById(R.id.restore_purchase_button)
        restorePurchaseButton.text = this.resources.getString(R.string.restore_purchase)
        restorePurchaseButton.setOnClickListener(clickListener)

        termsButton = findViewById(R.id.terms_button)
        termsButton.text = this.resources.getString(R.string.terms_button)
        termsButton.setOnClickListener(clickListener)

        firstProduct = findViewById(R.id.first_product)
        secondProduct = findViewById(R.id.second_product)
        thirdProduct = findViewById(R.id.third_product)
        firstProduct.setOnClickListener(clickListener)
        secondProduct.setOnClickListener(clickListener)
        thirdProduct.setOnClickListener(clickListener)

        // Products stay hidden until a store query yields one to three products and
        // hideErrorAndShowProducts runs.
        productsSection.visibility = View.GONE

        // are paywall flags already set?
        val profileManager = createDefaultProfileManager(this)
        val userProfile = profileManager.userProfile
        // Flags are already cached: the feature pager is shown only when there is at least one
        // feature, and the billing listener is attached right away. With an empty feature list the
        // pager keeps its layout state.
        if ((userProfile != null) && (userProfile.payWallFlags != null)) {
            if ((userProfile.payWallFlags!!.paywallFeatures != null) && (userProfile.payWallFlags!!.paywallFeatures!!.size > 0)) {
                viewPager.visibility = View.VISIBLE
                tabLayout.visibility = View.VISIBLE
                progress.visibility = View.VISIBLE
                errorText.visibility = View.GONE
                viewPager.adapter = PayWallPagerAdapter(this, userProfile.payWallFlags!!.paywallFeatures!!)
                tabLayout.setupWithViewPager(viewPager, true)
            }

            // The billing callbacks read the profile's product lists, so the listener is attached
            // only once the flags are known.
            billingManager.setBillingManagerListener(this)
            logPayWallViewed()
        } else {
            // No cached flags: the pager is hidden, the spinner stays up, and the flow continues
            // in handleProfileRefresh once the broadcast arrives.
            viewPager.visibility = View.GONE
            tabLayout.visibility = View.GONE
            progress.visibility = View.VISIBLE
            errorText.visibility = View.GONE

            // Registered before refreshUserProfile is called, so the completion broadcast cannot
            // be sent before a receiver exists.
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, IntentFilter("profile_refresh"))
            profileManager.refreshUserProfile()
        }
    }

    /**
     * Logs the same viewed event and bundle to Firebase and Facebook. The bundle stays empty when
     * no appLocation extra was passed.
     */
    private fun logPayWallViewed() {
        val bundle = Bundle()
        if (appLocation != null) {
            bundle.putString(PFLAnalyticsParamAppLocation, getAnalyticsAppLocation(appLocation!!))
        }
        FirebaseAnalytics.getInstance(this).logEvent(PFLAnalyticsPayWallViewed, bundle)
        AppEventsLogger.newLogger(this).logEvent(PFLAnalyticsPayWallViewed, bundle)
    }

    /**
     * Takes a View so it can serve as a click handler. Closes with the current purchaseSucceeded
     * value, like every other exit.
     */
    fun onCloseTap(view: View) {
        finishWithResult()
    }

    /**
     * The destroyed flag is set first so a pending SKU callback returns early. The receiver is
     * also unregistered here, which covers the case where the refresh broadcast never arrived.
     */
    override fun onDestroy() {
        destroyed = true
        billingManager.removeBillingListener(this)

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver)

        super.onDestroy()
    }

    /**
     * Replaces the spinner and products with the error text. Used when billing setup fails, flags
     * are missing, a query fails or the product count is unexpected.
     */
    fun showError() {
        progress.visibility = View.GONE
        productsSection.visibility = View.GONE
        errorText.visibility = View.VISIBLE
    }

    private fun hideErrorAndShowProducts() {
        progress.visibility = View.GONE
        errorText.visibility = View.GONE
        productsSection.visibility = View.VISIBLE
    }

    /**
     * Acts only on the "profile_refresh" action and unregisters itself after the first one, so
     * handleProfileRefresh runs at most once per registration.
     */
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "profile_refresh" -> {
                    handleProfileRefresh()
                    context?.let {
                        LocalBroadcastManager.getInstance(it).unregisterReceiver(this)
                    }
                }
            }
        }
    }

    /**
     * Runs the same flags check as onCreate, but when flags are missing it shows the error text
     * and logs the missing-flags event. The billing listener is attached either way. If the
     * profile then has neither overrides nor products, onBillingManagerSetupComplete shows the
     * error again.
     */
    fun handleProfileRefresh() {
        val userProfile = createDefaultProfileManager(this).userProfile
        if ((userProfile != null) && (userProfile.payWallFlags != null)) {
            if ((userProfile.payWallFlags!!.paywallFeatures != null) && (userProfile.payWallFlags!!.paywallFeatures!!.size > 0)) {
                viewPager.visibility = View.VISIBLE
                tabLayout.visibility = View.VISIBLE
                progress.visibility = View.VISIBLE
                errorText.visibility = View.GONE
                viewPager.adapter = PayWallPagerAdapter(this, userProfile.payWallFlags!!.paywallFeatures!!)
                tabLayout.setupWithViewPager(viewPager, true)
            }
        } else {
            viewPager.visibility = View.GONE
            tabLayout.visibility = View.GONE
            progress.visibility = View.GONE
            errorText.visibility = View.VISIBLE

            FirebaseAnalytics.getInstance(this).logEvent(PFLAnalyticsPayWallFlagsMissing, null)
        }

        billingManager.setBillingManagerListener(this)
        logPayWallViewed()
    }

    /**
     * The billing connection failed: the event is logged and the error state shown. Nothing here
     * retries.
     */
    override fun onBillingManagerSetupFailed() {
        FirebaseAnalytics.getInstance(this).logEvent(PFLAnalyticsPayWallBillingManagerFailedConnect, null)
        showError()
    }

    override fun onBillingManagerSetupComplete() {
        // do we have a query override?
        val userProfile = createDefaultProfileManager(this).userProfile
        // Product overrides in the profile take precedence over the flags' product list. With
        // neither there is nothing to query, so the error is shown.
        if (userProfile?.payWallProductOverrides != null) {
            querySkuDetailsAndShowScreen(userProfile!!.payWallProductOverrides!!)
        } else if (userProfile?.payWallFlags?.paywallProducts != null) {
            querySkuDetailsAndShowScreen(userProfile!!.payWallFlags!!.paywallProducts!!)
        } else {
            FirebaseAnalytics.getInstance(this).logEvent(PFLAnalyticsPayWallFlagsMissing, null)
            showError()
        }
    }

    /**
     * Purchasable, non-cancelable products with an id go to the in-app query, and every other
     * purchasable product goes to the subscription query. Non-purchasable entries are skipped here
     * but stay in payWallProductsToDisplay for lookups. Example: [A one-time, B cancelable, C not
     * purchasable] gives in-app [A] and subs [B].
     */
    private fun querySkuDetailsAndShowScreen(payWallProducts: ArrayList<PayWallProduct>) {
        // divide the list into subs and in apps
        val allProducts = ArrayList<String>()
        val allSubProducts = ArrayList<String>()
        payWallProductsToDisplay = payWallProducts
        for (product in payWallProducts) {
            if (product.isPurchasable) {
                if (!product.isCancelable && (product.productId != null)) {
                    allProducts.add(product.productId!!)
                } else {
                    allSubProducts.add(product.productId!!)
                }
            }
        }

        // The subscription query starts only inside the in-app callback, so both result lists are
        // in hand together. A non-OK code from either query shows the error and stops the flow.
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, allProducts, SkuDetailsResponseListener { billingResult, skuDetailsList ->
            if (destroyed) {
                return@SkuDetailsResponseListener
            }

            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                showError()
            } else {
                // also query for subscriptions
                billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, allSubProducts, SkuDetailsResponseListener { subBillingResult, subSkuDetailsList ->
                    if (destroyed) {
                        return@SkuDetailsResponseListener
                    }

                    if (subBillingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        showError()
                    } else {
                        // reorder the skus to match server ordering
                        val allSkuDetails = ArrayList<SkuDetails>()
                        // In-app results come first and subscriptions after. A null list counts as
                        // empty.
                        if (skuDetailsList != null) {
                            allSkuDetails.addAll(skuDetailsList)
                        }
                        if (subSkuDetailsList != null) {
                            allSkuDetails.addAll(subSkuDetailsList)
                        }
                        val productData = ArrayList<PayWallProductInfo>()
                        for (sku in allSkuDetails) {
                            // Each store entry is wrapped as-is; its price strings are filled in
                            // later by setUpFormattedPrices during layout.
                            val bmd = PayWallProductInfo(sku)

                            productData.add(bmd)
                        }

                        // set the product info list and update the screen
                        productInfoList = productData
                        // Reordered before layout so the card slots follow server order rather
                        // than store order.
                        reorderSkuDetails(payWallProductsToDisplay!!)
                        updateScreenWithProductInfo(productInfoList)
                    }
                })
            }
        })
    }

    /**
     * Builds a new list by walking the server products in order and taking the first store entry
     * with the same SKU. Example: server [A, B, C] with B not purchasable, and store results [C,
     * A], give [A, C]. Store entries the server does not list are dropped, and an id the server
     * lists twice is added twice. A null server list or an empty store list leaves productInfoList
     * unchanged.
     */
    fun reorderSkuDetails(payWallProducts: ArrayList<PayWallProduct>?) {
        // try to match local sku store with what we expect to be ordered for server configuration
        if ((payWallProducts != null) && (productInfoList.size > 0)) {
            val reOrderedList = ArrayList<PayWallProductInfo>()
            for (product in payWallProducts) {
                if (product.isPurchasable) {
                    for (localProduct in productInfoList) {
                        if (product.productId == localProduct.skuDetails.sku) {
                            reOrderedList.add(localProduct)
                            break
                        }
                    }
                }
            }

            // set the product info list
            productInfoList = reOrderedList
        }
    }

    /**
     * The store's price string is the default for the total, monthly and display prices, and the
     * server entry then overrides them. Divided prices use the device locale's currency format,
     * not the SKU's currency code.
     */
    private fun setUpFormattedPrices(info: PayWallProductInfo, serverProduct: PayWallProduct?) {
        val format = NumberFormat.getCurrencyInstance()

        info.totalPrice = info.skuDetails.price
        info.monthlyPrice = info.skuDetails.price
        info.displayPrice = info.totalPrice

        serverProduct?.let {
            // monthDuration turns the total into the monthly figure used for the {monthlyPrice}
            // placeholder.
            if (it.monthDuration != null) {
                info.monthlyPrice = format.format(getDividedDecimalPrice(info, it.monthDuration!!))
            }
            // Only a divisor above 1 switches the card to a per-month figure with a "/mo" suffix;
            // 0 or 1 keep the total.
            if (it.dividePriceByNumber > 1) {
                info.displayPrice = format.format(getDividedDecimalPrice(info, it.dividePriceByNumber)) + "/mo"
            }
        }
    }

    /**
     * priceAmountMicros is the price times 1,000,000. The Long division truncates, and the result
     * is floored to cents. Example: 59,990,000 / 12 = 4,999,166, then 4.999166, floored to 4.99.
     * divideBy must be non-zero, because a Long division by zero throws ArithmeticException.
     */
    private fun getDividedDecimalPrice(info: PayWallProductInfo, divideBy: Int): BigDecimal {
        val monthlyUnits = info.skuDetails.priceAmountMicros / divideBy
        return BigDecimal(monthlyUnits / 1000000.0).setScale(2, RoundingMode.FLOOR)
    }

    private fun setupProductAttributes(product: ConstraintLayout, info: PayWallProductInfo) {
        // Without a server list the card is never mapped, so taps on it and the submit button find
        // no product for it.
        if (payWallProductsToDisplay == null) {
            return
        }

        var pwProduct : PayWallProduct? = null
        for (entry in payWallProductsToDisplay!!) {
            if (entry.productId == info.skuDetails.sku) {
                pwProduct = entry
                break
            }
        }

        // cache the info in a hash map for easy retrieval
        productViewToServerDataMap[product] = info

        setUpFormattedPrices(info, pwProduct)

        val price = product.findViewById<TextView>(R.id.product_price)
        price.text = info.displayPrice

        val title = product.findViewById<TextView>(R.id.product_title)
        // The title and subtitle come from the server entry with the same SKU as the store result.
        title.text = pwProduct!!.headline

        val subtitle = product.findViewById<TextView>(R.id.product_subtitle)
        subtitle.text = pwProduct.frequency

        // style the product by its position
        if (product == firstProduct) {
            product.findViewById<View>(R.id.product_top_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.playfullyYellow))
            product.findViewById<ConstraintLayout>(R.id.product_container).setBackgroundResource(R.drawable.rounded_yellow_box)
            product.findViewById<View>(R.id.product_bottom_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.playfullyYellow))
            product.findViewById<TextView>(R.id.popular_label).visibility = View.GONE
        } else if (product == secondProduct) {
            product.findViewById<View>(R.id.product_top_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.playfullyRed))
            product.findViewById<ConstraintLayout>(R.id.product_container).setBackgroundResource(R.drawable.rounded_red_box)
            product.findViewById<View>(R.id.product_bottom_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.playfullyRed))
            product.findViewById<TextView>(R.id.popular_label).setTextColor(ContextCompat.getColor(this, R.color.playfullyRed))
            product.findViewById<TextView>(R.id.popular_label).visibility = View.VISIBLE
        } else {
            product.findViewById<View>(R.id.product_top_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.playfullyTeal))
            product.findViewById<ConstraintLayout>(R.id.product_container).setBackgroundResource(R.drawable.rounded_teal_box)
            product.findViewById<View>(R.id.product_bottom_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.playfullyTeal))
            product.findViewById<TextView>(R.id.popular_label).visibility = View.GONE
        }
    }

    /**
     * Hides the top and bottom bars on all three cards, then shows them on the chosen one, so
     * exactly one card is highlighted. Only the bars' visibility marks the selection; their colors
     * come from setupProductAttributes.
     */
    private fun selectProduct(product: ConstraintLayout, info: PayWallProductInfo) {
        // deselect all
        firstProduct.findViewById<View>(R.id.product_top_bar).visibility = View.INVISIBLE
        firstProduct.findViewById<View>(R.id.product_bottom_bar).visibility = View.INVISIBLE
        secondProduct.findViewById<View>(R.id.product_top_bar).visibility = View.INVISIBLE
        secondProduct.findViewById<View>(R.id.product_bottom_bar).visibility = View.INVISIBLE
        thirdProduct.findViewById<View>(R.id.product_top_bar).visibility = View.INVISIBLE
        thirdProduct.findViewById<View>(R.id.product_bottom_bar).visibility = View.INVISIBLE

        // then select
        if (product == firstProduct) {
            firstProduct.findViewById<View>(R.id.product_top_bar).visibility = View.VISIBLE
            firstProduct.findViewById<View>(R.id.product_bottom_bar).visibility = View.VISIBLE
        } else if (product == secondProduct) {
            secondProduct.findViewById<View>(R.id.product_top_bar).visibility = View.VISIBLE
            secondProduct.findViewById<View>(R.id.product_bottom_bar).visibility = View.VISIBLE
        } else if (product == thirdProduct) {
            thirdProduct.findViewById<View>(R.id.product_top_bar).visibility = View.VISIBLE
            thirdProduct.findViewById<View>(R.id.product_bottom_bar).visibility = View.VISIBLE
        }

        // Fills the explanation from the matching server entry's descriptionTemplate, replacing
        // {totalPrice} and, when set, {monthlyPrice}, case-sensitively. Example: "{monthlyPrice} a
        // month, {totalPrice} billed yearly" with 4.99 and 59.99 gives "4.99 a month, 59.99 billed
        // yearly". With no template the text is cleared; with no matching entry it is left
        // unchanged.
        val explanationText = findViewById<TextView>(R.id.explanation_text)
        payWallProductsToDisplay?.let {
            for (entry in it) {
                if (entry.productId == info.skuDetails.sku) {
                    val descriptionTemplate = entry.descriptionTemplate
                    if ((info.totalPrice != null) && (descriptionTemplate != null)) {
                        var explanationString = descriptionTemplate.replace("{totalPrice}", info.totalPrice!!, false)
                        if (info.monthlyPrice != null) {
                            explanationString = explanationString.replace("{monthlyPrice}", info.monthlyPrice!!, false)
                        }
                        explanationText.text = explanationString
                    } else {
                        explanationText.text = ""
                    }

                    break
                }
            }
        }

        // Recorded last; the submit button and logPurchaseToBranch reach the product info through
        // this view.
        selectedProduct = product
    }

    /**
     * Lays out by count. Three products fill the slots in order with the middle one preselected;
     * two use the first and third slots with the first preselected; one uses the middle slot
     * alone. Any other count, including zero, logs the count and shows the error.
     */
    fun updateScreenWithProductInfo(productInfoList: List<PayWallProductInfo>) {
        if (productInfoList.size == 3) {
            // full list layout formatting
            setupProductAttributes(firstProduct, productInfoList[0])
            setupProductAttributes(secondProduct, productInfoList[1])
            setupProductAttributes(thirdProduct, productInfoList[2])
            selectProduct(secondProduct, productInfoList[1])

            // apply custom sizing to the product views
            var layoutParams = firstProductStartGuideline.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.guidePercent = 0.0f
            firstProductStartGuideline.layoutParams = layoutParams

            layoutParams = firstProductEndGuideline.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.guidePercent = 0.33f
            firstProductEndGuideline.layoutParams = layoutParams

            layoutParams = secondProductEndGuideline.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.guidePercent = 0.66f
            secondProductEndGuideline.layoutParams = layoutParams

            layoutParams = thirdProductEndGuideline.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.guidePercent = 1.0f
            thirdProductEndGuideline.layoutParams = layoutParams

            hideErrorAndShowProducts()
        } else if (productInfoList.size == 2) {
            // reduced list layout formatting
            setupProductAttributes(firstProduct, productInfoList[0])
            setupProductAttributes(thirdProduct, productInfoList[1])
            // Cards set to GONE here are never made visible again by this activity.
            secondProduct.visibility = View.GONE
            selectProduct(firstProduct, productInfoList[0])

            // apply custom sizing to the product views
            var layoutParams = firstProductStartGuideline.layoutParams as ConstraintLayout.LayoutParams
            // For two products the guidelines move to 0.15, 0.48, 0.52 and 0.85, pulling the row
            // in from both edges.
            layoutParams.guidePercent = 0.15f
            firstProductStartGuideline.layoutParams = layoutParams

            layoutParams = firstProductEndGuideline.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.guidePercent = 0.48f
            firstProductEndGuideline.layoutParams = layoutParams

            layoutParams = secondProductEndGuideline.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.guidePercent = 0.52f
            secondProductEndGuideline.layoutParams = layoutParams

            layoutParams = thirdProductEndGuideline.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.guidePercent = 0.85f
            thirdProductEndGuideline.layoutParams = layoutParams

            hideErrorAndShowProducts()
        } else if (productInfoList.size == 1) {
            // 1 product list layout formatting
            setupProductAttributes(secondProduct, productInfoList[0])
            firstProduct.visibility = View.GONE
            thirdProduct.visibility = View.GONE
            selectProduct(secondProduct, productInfoList[0])

            // apply custom sizing to the product views
            var layoutParams = firstProductStartGuideline.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.guidePercent = 0.0f
            firstProductStartGuideline.layoutParams = layoutParams

            layoutParams = firstProductEndGuideline.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.guidePercent = 0.33f
            firstProductEndGuideline.layoutParams = layoutParams

            layoutParams = secondProductEndGuideline.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.guidePercent = 0.66f
            secondProductEndGuideline.layoutParams = layoutParams

            layoutParams = thirdProductEndGuideline.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.guidePercent = 1.0f
            thirdProductEndGuideline.layoutParams = layoutParams

            hideErrorAndShowProducts()
        } else {
            // unexpected product amount returned
            val bundle = Bundle()
            bundle.putInt(PFLAnalyticsParamNumProductsLoaded, productInfoList.size)
            FirebaseAnalytics.getInstance(this).logEvent(PFLAnalyticsPayWallErrorLoadingProducts, bundle)
            showError()
        }
    }

    /**
     * Compares the clicked view by reference with each button and card field; views matching none
     * of them are ignored.
     */
    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v == submitButton) {
                // show progress until purchase logic is complete
                progress.visibility = View.VISIBLE

                // start purchase flow
                selectedProduct?.let {
                    productViewToServerDataMap[it]?.let { productInfo ->
                        billingManager.initiatePurchaseFlow(productInfo.skuDetails, this@PayWallActivity)
                    }
                }
            } else if ((v == firstProduct) || (v == secondProduct) || (v == thirdProduct)) {
                // Tapping the card that is already selected does nothing, and a card with no
                // mapped product is ignored.
                if (selectedProduct != v) {
                    productViewToServerDataMap[v]?.let { productInfo ->
                        selectProduct(v as ConstraintLayout, productInfo)
                    }
                }
            } else if (v == restorePurchaseButton) {
                // The flag is set before queryPurchases so the refresh callback knows this button
                // started the request.
                tappedRestore = true
                progress.visibility = View.VISIBLE
                billingManager.queryPurchases()
            } else if (v == termsButton) {
                // Terms open only when the app flags carry a URL; otherwise the tap has no effect.
                val appFlags = createDefaultAppFlagsManager(this@PayWallActivity).appFlags
                if (appFlags?.termsAndPrivacyURL != null) {
                    val intent = Intent(this@PayWallActivity, WebViewActivity::class.java)
                    intent.putExtra("com.valnotro.playfully.WEB_VIEW_TITLE", this@PayWallActivity.resources.getString(R.string.terms_title))
                    intent.putExtra("com.valnotro.playfully.WEB_VIEW_URL", appFlags.termsAndPrivacyURL!!)
                    this@PayWallActivity.startActivity(intent)
                }
            } else if (v == promoCodeButton) {
                val intent = Intent(this@PayWallActivity, UsePromoCodeActivity::class.java)
                // onActivityResult checks for request code 1 to pick up the promo result.
                startActivityForResult(intent, 1)
            }
        }
    }

    /**
     * On success the flag is set before finishing so the result carries true. On failure an alert
     * is shown and the screen stays open for another try.
     */
    private fun handlePurchasesUpdated(success: Boolean, errorMessage: String?) {
        progress.visibility = View.GONE

        if (success) {
            // successful purchase
            purchaseSucceeded = true
            finishWithResult()
        } else {
            // purchase failed
            showErrorAlertView(this@PayWallActivity, getString(R.string.oops), errorMessage)
        }
    }

    /**
     * The flag is cleared after handling, so later refreshes are ignored until the next restore
     * tap.
     */
    override fun onPurchasesRefreshed(success: Boolean, errorMessage: String?) {
        // only handle on the purchases refreshed request from this class
        if (tappedRestore) {
            handlePurchasesUpdated(success, errorMessage)
            tappedRestore = false
        }
    }

    /**
     * Branch logging runs before handlePurchasesUpdated finishes the activity, while
     * selectedProduct still maps to its product info.
     */
    override fun onPurchaseComplete(success: Boolean, errorMessage: String?) {
        if (success) {
            logPurchaseToBranch()
        }
        handlePurchasesUpdated(success, errorMessage)
    }

    /**
     * A canceled purchase hides the spinner and keeps the screen open; the alert appears only when
     * a message is given.
     */
    override fun onPurchaseCanceled(errorMessage: String?) {
        progress.visibility = View.GONE
        if (errorMessage != null) {
            showErrorAlertView(this@PayWallActivity, getString(R.string.oops), errorMessage)
        }
    }

    /**
     * Acknowledge and consume results do not change this screen.
     */
    override fun onAcknowledgeFinished(result: Int) {
        // ignore
    }

    override fun onConsumeFinished(token: String, result: Int) {
        // ignore
    }

    /**
     * Back goes through finishWithResult, so the caller gets RESULT_OK with the extra instead of
     * the default canceled result.
     */
    override fun onBackPressed() {
        finishWithResult()
    }

    /**
     * Logs a purchase event with the selected card's SKU, title and price converted from micros,
     * e.g. 4,990,000 becomes 4.99. CurrencyType.valueOf throws IllegalArgumentException for a code
     * the enum lacks; the catch only logs it, so purchase handling continues.
     */
    private fun logPurchaseToBranch() {
        if (selectedProduct != null) {
            val info = productViewToServerDataMap[selectedProduct!!]
            if (info != null) {
                try {
                    val branchUniversalObject = BranchUniversalObject()
                        .setCanonicalIdentifier(info.skuDetails.sku)
                        .setTitle(info.skuDetails.title)
                        .setContentMetadata(
                            ContentMetadata()
                                .setPrice(info.skuDetails.priceAmountMicros.toDouble().div(1000000), CurrencyType.valueOf(info.skuDetails.priceCurrencyCode))
                                .setQuantity(1.0)
                                .setProductName(info.skuDetails.title)
                                .setSku(info.skuDetails.sku)
                                .setContentSchema(BranchContentSchema.COMMERCE_PRODUCT)
                        )
                    val branchEvent = BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                        .setCurrency(CurrencyType.valueOf(info.skuDetails.priceCurrencyCode))
                        .setRevenue(info.skuDetails.priceAmountMicros.toDouble().div(1000000))
                        .addContentItems(branchUniversalObject)
                    branchEvent.logEvent(this@PayWallActivity)
                } catch (e: Exception) {
                    Log.v(javaClass.simpleName, "EXCEPTION LOGGING TO BRANCH: " + e.message)
                }
            }
        }
    }

    /**
     * Always RESULT_OK. The boolean extra tells the caller whether anything was bought, restored
     * or redeemed.
     */
    private fun finishWithResult() {
        val resultIntent = Intent()
        resultIntent.putExtra("com.valnotro.playfully.PURCHASE_SUCCEEDED", purchaseSucceeded)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the promo request with returned data counts. An applied code is treated like a
        // purchase and closes the screen; otherwise the screen stays open.
        if ((requestCode == 1) && (data != null)) {
            val promoSucceeded = data.getBooleanExtra("com.valnotro.playfully.PROMO_CODE_APPLIED", false)
            if (promoSucceeded) {
                purchaseSucceeded = true
                finishWithResult()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
}
