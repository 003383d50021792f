/*
 * Wraps the Play Billing client so the app can connect, load product details, run a purchase or a
 * restore, and register purchases with the app server before consuming or acknowledging them.
 * Billing calls go through executeBillingClientAPIRequest, which runs them at once when connected
 * and otherwise connects first. Purchase-flow and restore results both arrive in
 * onPurchasesUpdated. It keeps only PURCHASED items and sends their tokens and SKUs to the server
 * as a new-purchase or refresh request, chosen by two flags. didReturnResponse matches the reply
 * to its pending request, updates the profile, consumes or acknowledges, reports to the listener
 * and clears that flow's state.
 */
package com.valnotro.utilities

import android.content.Context
import android.app.Activity
import android.os.Handler
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.valnotro.controllers.AppFlagsManager
import com.valnotro.controllers.ProfileManager
import com.valnotro.controllers.createDefaultAppFlagsManager
import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLAPIManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLNewAndroidInAppPurchaseRequest
import com.valnotro.fetchers.PFLNewAndroidInAppPurchaseResponse
import com.valnotro.fetchers.PFLRefreshAndroidInAppPurchaseRequest
import com.valnotro.fetchers.PFLRefreshAndroidInAppPurchaseResponse
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.playfully.R

const val BILLING_MANAGER_NOT_INITIALIZED = -1
const val TAG = "BillingManager"

/**
 * Passes the application context, not the caller's context, so the manager never holds on to an
 * Activity. Every instance is obtained through the companion's getInstance.
 */
fun createDefaultBillingManager(context: Context): BillingManager = BillingManager.getInstance(BillingManagerParams(context.applicationContext))

class BillingManager private constructor(billingManagerParams: BillingManagerParams) : PurchasesUpdatedListener, PFLAPIManagerCallback {

    // Used to load user-facing strings for the listener callbacks.
    var appContext: Context = billingManagerParams.context
    // Holds -1 until the first setup callback stores that setup's response code.
    private var mBillingClientResponseCode = -1
    // Built when the manager is constructed, with this object as the purchases listener, so
    // launchBillingFlow results come back through onPurchasesUpdated. No connection is opened
    // until a request or setBillingManagerListener needs one.
    private var billingClient: BillingClient? = BillingClient.newBuilder(appContext).enablePendingPurchases().setListener(this).build()

    // Set only by the connection callbacks. executeBillingClientAPIRequest reads it to decide
    // whether to connect before running a request.
    private var serviceConnected: Boolean = false
    private var billingManagerListener: BillingManagerListener? = null

    // These two flags tell onPurchasesUpdated which server request to build. When both are set,
    // the new purchase takes priority.
    private var newPurchaseExecuting: Boolean = false
    private var refreshPurchasesExecuting: Boolean = false

    // Non-null while that server call is pending. It blocks a second request of the same kind and
    // is the object didReturnResponse compares against.
    private var newPurchaseRequest: PFLNewAndroidInAppPurchaseRequest? = null
    private var refreshPurchaseRequest: PFLRefreshAndroidInAppPurchaseRequest? = null

    // The purchases sent in the pending request, kept so they can be consumed or acknowledged once
    // the server accepts them.
    private var newPurchaseProducts: List<Purchase>? = null
    private var refreshPurchaseProducts: List<Purchase>? = null

    // Each manager may be null, so every use checks it first.
    private val profileManager: ProfileManager? = createDefaultProfileManager(billingManagerParams.context)
    private val apiManager: PFLAPIManager? = createDefaultAPIManager(billingManagerParams.context)
    private val appFlagsManager: AppFlagsManager? = createDefaultAppFlagsManager(billingManagerParams.context)

    // Setting a listener also opens a connection. onBillingManagerSetupComplete fires only when
    // setup returns OK. Calling this again replaces the listener and starts another connection.
    fun setBillingManagerListener(billingManagerListener: BillingManagerListener) {
        this.billingManagerListener = billingManagerListener
        startServiceConnection(Runnable {
            this.billingManagerListener?.onBillingManagerSetupComplete()
        })
    }

    /**
     * Handles the setup of a new BillingClient instance and establishing a connection with it
     *
     * @param executeOnSuccess runnable that contains code to be executed when connection is
     * established
     */
    private fun startServiceConnection(executeOnSuccess: Runnable?) {
        // Setup is asynchronous: this method returns at once, and the runnable runs later from
        // onBillingSetupFinished.
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d(TAG, "Setup finished. Response code: ${billingResult.responseCode}")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Set before the runnable runs, so any billing request the runnable triggers
                    // runs directly instead of opening another connection.
                    this@BillingManager.serviceConnected = true
                    executeOnSuccess?.run()
                }
                // Stored for every outcome, after the runnable has already run on success.
                this@BillingManager.mBillingClientResponseCode = billingResult.responseCode
            }

            // Nothing reconnects here. The next request sees the cleared flag and connects again.
            override fun onBillingServiceDisconnected() {
                this@BillingManager.serviceConnected = false
            }
        })

        // The timeout starts only when a listener is set, and it starts once per connection
        // attempt.
        this.billingManagerListener?.run { startTimer() }
    }

    // Handler() binds to the calling thread's Looper, so this must run on a thread that has one,
    // such as the main thread. After 30000 ms, if there is still no connection and a listener is
    // set, that listener gets onBillingManagerSetupFailed.
    private fun startTimer() {
        Handler().postDelayed({
            if (!serviceConnected && billingManagerListener != null) {
                this@BillingManager.billingManagerListener?.onBillingManagerSetupFailed()
            }
        }, 30000)
    }

    // Clears the field only when it holds this same listener, so a screen that detaches late
    // cannot remove a newer screen's listener.
    fun removeBillingListener(billingManagerListener: BillingManagerListener) {
        Log.d(TAG, "Remove reference to billingManagerListener")
        if (this.billingManagerListener == billingManagerListener) {
            this.billingManagerListener = null
        }
    }

    // Returns false when there is no client or when the feature check returns any code other than
    // OK.
    fun areSubscriptionsSupported(): Boolean {
        if (billingClient == null) {
            return false
        }

        val responseCode = billingClient?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        return responseCode != null && responseCode.responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Queries the details of SKUs in the application and calls the listener provided with that
     * data
     *
     * @param itemType the SKU type to query
     * @param skuList  a list containing the list of SKUs used to query data
     * @param listener an interface of type 'SkuDetailsResponseListener' triggered once the query is
     * finished
     */
    fun querySkuDetailsAsync(itemType: String, skuList: List<String>, listener: SkuDetailsResponseListener) {
        // Forwards the billing result and SKU list to the caller's listener unchanged.
        val onSkuDetailsResponseListener = SkuDetailsResponseListener { billingResult, list -> listener.onSkuDetailsResponse(billingResult, list) }

        executeBillingClientAPIRequest(Runnable {
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(itemType)
            billingClient?.querySkuDetailsAsync(params.build(), onSkuDetailsResponseListener)
        })
    }

    fun initiatePurchaseFlow(skuDetails: SkuDetails, activity: Activity) {
        executeBillingClientAPIRequest(Runnable {
            // Set before launching, so the result is handled as a new purchase, and queryPurchases
            // is skipped until the flow finishes.
            newPurchaseExecuting = true
            Log.d(TAG, "Launching in-app purchase flow.")
            val purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            billingClient!!.launchBillingFlow(activity, purchaseParams)
        })
    }

    /**
     * Execute the runnable code passed in as a parameter if a connection with the BillingClient
     * instance is available. If no connection exists, a new connection is created and the code is
     * executed within the callback object for handling a successful connection.
     *
     * @param r code to be executed
     */
    private fun executeBillingClientAPIRequest(r: Runnable) {
        // When not connected, the request runs only if the new setup returns OK. With any other
        // code it is not run and not retried.
        if (this.serviceConnected) {
            r.run()
        } else {
            // if service is not connected then first establish a connection
            startServiceConnection(r)
        }
    }

    /**
     * Consume purchases that user makes (particularly in-app purchases) to provide persistent
     * benefits
     */
    fun consumeAsync(token: String) {
        // Reports the consumed token and the response code. Nothing is reported when no listener
        // is set.
        val onConsumeListener = ConsumeResponseListener { billingResult, s -> billingManagerListener?.onConsumeFinished(s, billingResult.responseCode) }

        // Generate the Runnable that will be used to consume the item(s) the user has purchased
        executeBillingClientAPIRequest(Runnable {
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build()
            billingClient?.consumeAsync(consumeParams, onConsumeListener)
        })
    }

    /**
     * Acknowledges items that user makes (particularly in-app purchases) to provide persistent
     * benefits
     */
    fun acknowledgeAsync(token: String) {
        // Only the response code of the acknowledgement reaches the listener.
        val acknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { billingResult -> billingManagerListener?.onAcknowledgeFinished(billingResult.responseCode) }

        // Generate the Runnable that will be used to acknowledge the item(s) the user has purchased
        executeBillingClientAPIRequest(Runnable {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
            billingClient?.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener)
        })
    }

    /**
     * Queries in-app purchases (and subscriptions, when supported) and hands the result to
     * onQueryPurchasesFinished. Does nothing while a new purchase is in progress.
     */
    fun queryPurchases() {
        // A restore would share onPurchasesUpdated and the flags with a running purchase, so it is
        // not started while one is in progress.
        if (newPurchaseExecuting) {
            return
        }
        // Sends the purchases the client reports for this user to the server as a restore.
        executeBillingClientAPIRequest(Runnable {
            // use the billingClient object to query purchase information for all items in-app
            val inAppPurchaseResult = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)
            val subscriptionPurchaseResult: Purchase.PurchasesResult?

            if (areSubscriptionsSupported()) {
                // query all of the subscriptions that this application has made
                subscriptionPurchaseResult = billingClient?.queryPurchases(BillingClient.SkuType.SUBS)
                // On success, subscription purchases are appended to the in-app result's list, so
                // a single result carries both kinds. If the subscription query fails, only in-app
                // purchases go on.
                if (subscriptionPurchaseResult != null && subscriptionPurchaseResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Combine both purchase results
                    if(inAppPurchaseResult != null)
                        inAppPurchaseResult.purchasesList?.addAll(subscriptionPurchaseResult.purchasesList)
                } else {
                    Log.e(TAG, "Got an error response trying to query subscription purchases")
                }
            } else if (inAppPurchaseResult != null && inAppPurchaseResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "Skipped subscription purchases query since they are not supported")
            } else {
                Log.w(TAG, "queryPurchases() got an error response code: " + inAppPurchaseResult?.responseCode)
            }
            // Marks the flow as a refresh, so onPurchasesUpdated builds a refresh request rather
            // than a new-purchase one.
            refreshPurchasesExecuting = true
            onQueryPurchasesFinished(inAppPurchaseResult)
        })
    }

    /**
     * Callback that executes once a query of the purchases in the application are complete
     * @param result [Purchase.PurchasesResult] object that contains the list of in-app product/consumable purchases made
     */
    private fun onQueryPurchasesFinished(result: Purchase.PurchasesResult?) {
        // If the billing client is gone or the result code is bad, then quit
        if (billingClient == null || result == null || result.responseCode != BillingClient.BillingResponseCode.OK) {
            // A missing client or a non-OK in-app result stops the restore here, before any server
            // request.
            Log.w(TAG, "Billing client was null or result code (" + result?.responseCode + ") was bad - quitting")
            return
        }

        // Pass the purchases on to the purchase update handler
        this.onPurchasesUpdated(result.billingResult, result.purchasesList)
    }

    /**
     * Handler to billing updates
     *
     * @param billingResult information returned by the BillingClient instance
     * @param purchases set of objects containing information regarding past purchases of the user
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Three outcomes: OK sends purchases to the server; USER_CANCELED reports a cancel; any
        // other code reports a failed purchase. The last two also reset both flags.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null && purchases.size > 0) {
                // The range 0..len is inclusive, so every index is visited. For example, a size of
                // 3 gives len 2 and indices 0, 1 and 2.
                val len: Int = purchases.size - 1

                val purchasesToSend = ArrayList<Purchase>()
                for (i in 0..len) {
                    // Keeps only completed purchases. With [A PURCHASED, B PENDING], only A is
                    // sent, and B waits for a later update.
                    if (purchases[i].purchaseState == Purchase.PurchaseState.PURCHASED) {
                        purchasesToSend.add(purchases[i])
                    }
                }

                if (purchasesToSend.size > 0) {
                    if (newPurchaseExecuting) {
                        // The server needs the user's id, so without an API manager, a profile
                        // manager and a loaded profile, nothing is sent.
                        if (apiManager != null && profileManager != null && profileManager!!.userProfile != null) {
                            // A second update that arrives while the request is pending is
                            // ignored, so at most one new-purchase request is in flight.
                            if (newPurchaseRequest == null) {
                                run {
                                    newPurchaseProducts = purchasesToSend
                                    newPurchaseRequest = PFLNewAndroidInAppPurchaseRequest()
                                    newPurchaseRequest!!.userId = profileManager!!.userProfile!!.userID

                                    // Tokens and SKUs are built as parallel lists: index i in each
                                    // belongs to the same purchase.
                                    val tokens = ArrayList<String>()
                                    val skus = ArrayList<String>()

                                    for (p in newPurchaseProducts!!) {
                                        tokens.add(p.purchaseToken)
                                        skus.add(p.sku)
                                        Log.v("DEVELOPER", "PURCHASING: " + p.sku)
                                    }
                                    newPurchaseRequest!!.purchaseTokens = tokens
                                    newPurchaseRequest!!.purchaseTokenSKUs = skus
                                    apiManager?.fetch(newPurchaseRequest!!, this@BillingManager)
                                }
                            }
                        }
                    } else if (refreshPurchasesExecuting) {
                        // Same rules as the new-purchase branch: it needs a loaded profile and
                        // sends at most one refresh request at a time.
                        if (apiManager != null && profileManager != null && profileManager!!.userProfile != null) {
                            if (refreshPurchaseRequest == null) {
                                refreshPurchaseProducts = purchasesToSend
                                refreshPurchaseRequest = PFLRefreshAndroidInAppPurchaseRequest()
                                refreshPurchaseRequest!!.userId = profileManager!!.userProfile!!.userID

                                val tokens = ArrayList<String>()
                                val skus = ArrayList<String>()

                                for (p in refreshPurchaseProducts!!) {
                                    tokens.add(p.purchaseToken)
                                    skus.add(p.sku)
                                }
                                refreshPurchaseRequest!!.purchaseTokens = tokens
                                refreshPurchaseRequest!!.purchaseTokenSKUs = skus
                                apiManager.fetch(refreshPurchaseRequest!!, this@BillingManager)
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "onPurchasesUpdated() - none of the purchases were in the PURCHASED state")

                    // A non-empty list with nothing PURCHASED, such as all-pending payments, is
                    // reported as a cancel with the pending-payment message.
                    billingManagerListener?.onPurchaseCanceled(appContext.getString(R.string.pending_payment_message))

                    newPurchaseExecuting = false
                    refreshPurchasesExecuting = false
                }
            } else if (newPurchaseExecuting) {
                // An OK result with a null or empty list is reported as a failed refresh. The
                // message depends on the running flow.
                billingManagerListener?.onPurchasesRefreshed(false, appContext.getString(R.string.error_completing_purchases))
            } else if (refreshPurchasesExecuting) {
                billingManagerListener?.onPurchasesRefreshed(false, appContext.getString(R.string.no_purchases_to_restore))
            }

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping")

            // A null message lets the listener treat the cancel as user-initiated rather than as
            // an error.
            billingManagerListener?.onPurchaseCanceled(null)

            newPurchaseExecuting = false
            refreshPurchasesExecuting = false

        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.responseCode)

            // The failed purchase is reported with a null message, so the listener shows its own
            // wording.
            billingManagerListener?.onPurchaseComplete(false, null)

            newPurchaseExecuting = false
            refreshPurchasesExecuting = false
        }
    }

    // Consumes purchases whose SKU matches a consumable pay-wall product id from the app flags,
    // and acknowledges every other purchase not yet acknowledged. For example, with consumables
    // ["x"]: SKU x is consumed, an unacknowledged y is acknowledged, and an acknowledged y is left
    // alone. If the flags are missing, no SKU counts as consumable.
    private fun acknowledgeApplicablePurchases(purchases: List<Purchase>?) {
        // product ids of the consumable paywall products
        var handled: Boolean
        val consumables = ArrayList<String>()

        val allPaywallProducts = appFlagsManager?.appFlags?.allPaywallProducts
        if (allPaywallProducts != null)
            for (paywallProduct in allPaywallProducts) {
                if (paywallProduct.isConsumable)
                    if (paywallProduct.productId != null)
                        consumables.add(paywallProduct.productId!!)
            }

        if (purchases != null) {
            // Loop through Android in-app purchase products that were purchased and perform
            // consume or acknowledge based on the product type
            for (i in purchases.indices) {
                handled = false
                for (j in consumables.indices) {
                    if (consumables[j] == purchases[i].getSku()) {
                        consumeAsync(purchases[i].purchaseToken)
                        handled = true
                    }
                }

                // Already-acknowledged purchases are skipped, so a repeated restore does not
                // acknowledge them again.
                if (!handled && !purchases[i].isAcknowledged) {
                    acknowledgeAsync(purchases[i].purchaseToken)
                }
            }
        }
    }

    // Compares forRequest with the two stored requests to find which flow the reply belongs to. A
    // reply matching neither is ignored.
    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        // Used when the server call fails, or when the server rejects the purchase without an
        // error message of its own.
        val message = "We could not complete your Playfully Premium purchase. Try again later."
        if (forRequest == newPurchaseRequest) {
            var success = false
            var responseMessage = message
            if (response.success) {
                // The cast requires responseObj to be a PFLNewAndroidInAppPurchaseResponse
                // whenever success is true. Any other type throws ClassCastException.
                val purchaseResponse = response.responseObj as PFLNewAndroidInAppPurchaseResponse
                if (purchaseResponse.success) {
                    if (profileManager != null) {
                        profileManager!!.updateUserProfile(purchaseResponse.userProfile)
                    }

                    // Purchases are consumed or acknowledged only after the server accepts them.
                    this.acknowledgeApplicablePurchases(newPurchaseProducts)
                    success = true
                } else {
                    success = false
                    if (purchaseResponse.errorMessage != null) {
                        responseMessage = purchaseResponse.errorMessage!!
                    }
                }
            }

            if (billingManagerListener != null) {
                billingManagerListener!!.onPurchaseComplete(success, responseMessage)
            }
            // Clearing the request, products and flag lets the next purchase build a fresh request
            // and lets queryPurchases run again.
            newPurchaseProducts = null
            newPurchaseExecuting = false
            newPurchaseRequest = null

        } else if (forRequest == refreshPurchaseRequest) {
            var success = false
            var responseMessage = message
            if (response.success) {
                val purchaseResponse = response.responseObj as PFLRefreshAndroidInAppPurchaseResponse
                if (purchaseResponse.success) {
                    if (profileManager != null) {
                        profileManager!!.updateUserProfile(purchaseResponse.userProfile)
                    }

                    // As with a new purchase, restored purchases are handled only after the server
                    // accepts them.
                    this.acknowledgeApplicablePurchases(refreshPurchaseProducts)
                    success = true
                } else {
                    success = false
                    if (purchaseResponse.errorMessage != null) {
                        responseMessage = purchaseResponse.errorMessage!!
                    }
                }
            }

            if (billingManagerListener != null) {
                billingManagerListener!!.onPurchasesRefreshed(success, responseMessage)
            }
            // Clears the refresh state, so a later restore can send a new request.
            refreshPurchasesExecuting = false
            refreshPurchaseRequest = null
            refreshPurchaseProducts = null
        }
    }

    // The constructor is private, so the companion's getInstance, inherited from SingletonHolder,
    // is the only way to obtain a BillingManager.
    companion object : SingletonHolder<BillingManager, BillingManagerParams>(::BillingManager) {

        /**
         * Holds the same text as the top-level TAG.
         */
        private const val TAG = "BillingManager"
    }
}
