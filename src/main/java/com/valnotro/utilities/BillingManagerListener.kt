/*
 * Callbacks through which BillingManager reports setup, restore and purchase outcomes, plus
 * consume and acknowledge response codes, to the current screen.
 */
package com.valnotro.utilities

interface BillingManagerListener {

    fun onBillingManagerSetupFailed()

    fun onBillingManagerSetupComplete()

    fun onPurchasesRefreshed(success:Boolean, errorMessage:String?)

    fun onConsumeFinished(token: String, result: Int)

    fun onAcknowledgeFinished(result: Int)

    fun onPurchaseComplete(success:Boolean, errorMessage:String?)

    fun onPurchaseCanceled(errorMessage:String?)


}
