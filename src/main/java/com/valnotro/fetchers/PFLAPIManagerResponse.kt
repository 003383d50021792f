package com.valnotro.fetchers

/**
 *  This class represents the response from a server call (a simplified version)
 */

class PFLAPIManagerResponse {
    var success: Boolean = false
    /**
     * Set to 200 on success; stays null when error is set.
     */
    var httpStatusCode: Int? = null
    var responseObj: PFLAPIResponse? = null
    var error: PFLRequestError? = null
}
