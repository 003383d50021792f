/*
 * Declares the app flags request: its path, its method and auth codes, and the class that parses
 * its reply.
 */
package com.valnotro.fetchers

class PFLAppFlagsRequest : PFLAPIRequest() {
    override var authType: Int = 0
    override var method: Int = 0
    override var urlPath: String = "/content/app/flags"
    override var responseClassName: String = "com.valnotro.fetchers.PFLAppFlagsResponse"
}
