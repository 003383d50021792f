package com.valnotro.fetchers

/**
 * Callbacks implement this interface if they want to be notified of a server net request result.
 */

interface PFLAPIManagerCallback {
    /**
     * Called at most once per pending request, while it is still registered.
     */
    fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest)
}
