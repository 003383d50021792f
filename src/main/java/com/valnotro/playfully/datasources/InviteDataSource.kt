/*
 * Sends caregiver invite, accept, decline, delete and unlink requests and reports their results.
 * Each public method builds one request, fills it from its arguments, and hands it to a new API
 * manager with this object as the callback. didReturnResponse then picks an action name from the
 * request's type and reads success and error from the matching response type. It broadcasts the
 * outcome within the process. Only the accept path changes local state: the returned user and
 * children go into the profile before the broadcast. Callers get no return value and must listen
 * for the broadcasts.
 */
package com.valnotro.playfully.datasources

import android.content.Context
import android.content.Intent
import android.os.Parcelable

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.valnotro.controllers.createDefaultProfileManager
import com.valnotro.fetchers.PFLAPIManagerCallback
import com.valnotro.fetchers.PFLAPIManagerResponse
import com.valnotro.fetchers.PFLAPIRequest
import com.valnotro.fetchers.PFLCreateOrUpdateUserAndAcceptLinkRequest
import com.valnotro.fetchers.PFLCreateOrUpdateUserAndAcceptLinkResponse
import com.valnotro.fetchers.PFLDeclineInviteCaregiverRequest
import com.valnotro.fetchers.PFLDeclineInviteCaregiverResponse
import com.valnotro.fetchers.PFLDeleteInviteCaregiverRequest
import com.valnotro.fetchers.PFLDeleteInviteCaregiverResponse
import com.valnotro.fetchers.PFLInviteCaregiverRequest
import com.valnotro.fetchers.PFLInviteCaregiverResponse
import com.valnotro.fetchers.PFLUnlinkCaregiverRequest
import com.valnotro.fetchers.PFLUnlinkCaregiverResponse
import com.valnotro.fetchers.createDefaultAPIManager
import com.valnotro.utilities.DeviceInfo
import com.valnotro.utilities.SingletonHolder
import com.valnotro.viewmodels.UserProfile

import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray

/**
 * Sends the caregiver invite requests. Each outcome goes out as a local broadcast
 * "InviteDataSource<Action>Succeeded" / "InviteDataSource<Action>Failed"; a failure carries the
 * server's text in "InviteServerErrorMessageExtra" (or the transport error in "clientError").
 */
class InviteDataSource private constructor(val context: Context) : PFLAPIManagerCallback {

    /**
     * The constructor is private, so instances come from getInstance, with the constructor passed
     * to SingletonHolder as the factory.
     */
    companion object : SingletonHolder<InviteDataSource, Context>(::InviteDataSource)

    /**
     * With a null profile the request carries only the invite id, the time zone offset and the
     * country code.
     */
    fun acceptCaregiverLinkForUser(userProfile: UserProfile?, inviteId: String?) {
        val request = PFLCreateOrUpdateUserAndAcceptLinkRequest()
        request.inviteId = inviteId
        if (userProfile != null) {
            request.firstName = userProfile.firstName
            request.lastName = userProfile.lastName
            // Locale.ROOT keeps locale case rules, such as Turkish dotted and dotless i, from
            // changing the address.
            request.emailAddress = userProfile.email?.toLowerCase(Locale.ROOT)
            request.providerID = userProfile.providerID
            request.provider = userProfile.provider
        }
        /**
         * rawOffset is in milliseconds and leaves out daylight saving; UTC+2 gives 7200000 / 1000
         * = 7200 seconds.
         */
        request.tzOffset = TimeZone.getDefault().rawOffset / 1000
        request.countryCode = DeviceInfo.getCountryCode(context)
        /**
         * A fresh manager is made for each call; the answer arrives later in didReturnResponse.
         */
        createDefaultAPIManager(context).fetch(request, this)
    }

    fun declineCaregiverInvitation(inviteId: String?) {
        val request = PFLDeclineInviteCaregiverRequest()
        request.inviteId = inviteId
        createDefaultAPIManager(context).fetch(request, this)
    }

    fun sendCaregiverInvitation(name: String?, email: String?, relationship: Int,
                                childIds: List<String>, resend: Boolean) {
        val request = PFLInviteCaregiverRequest()
        request.inviteeName = name
        request.inviteeEmail = email
        request.relationship = relationship
        // One JSON-array string, as the other id lists are sent: ["a","b"] becomes "[\"a\",\"b\"]".
        request.childIds = JSONArray(childIds).toString()
        request.resend = resend
        createDefaultAPIManager(context).fetch(request, this)
    }

    fun deleteCaregiverInvitation(inviteId: String?) {
        val request = PFLDeleteInviteCaregiverRequest()
        request.inviteId = inviteId
        createDefaultAPIManager(context).fetch(request, this)
    }

    fun unlinkCaregiver(caregiverId: String?) {
        val request = PFLUnlinkCaregiverRequest()
        request.caregiverId = caregiverId
        // Same seconds conversion as in the accept request.
        request.tzOffset = TimeZone.getDefault().rawOffset / 1000
        createDefaultAPIManager(context).fetch(request, this)
    }

    override fun didReturnResponse(response: PFLAPIManagerResponse, forRequest: PFLAPIRequest) {
        // A request of any other type returns here with no broadcast at all.
        val action = when (forRequest) {
            is PFLCreateOrUpdateUserAndAcceptLinkRequest -> "InviteDataSourceAccept"
            is PFLDeclineInviteCaregiverRequest -> "InviteDataSourceDecline"
            is PFLInviteCaregiverRequest -> "InviteDataSourceInvite"
            is PFLDeleteInviteCaregiverRequest -> "InviteDataSourceDelete"
            is PFLUnlinkCaregiverRequest -> "InviteDataSourceUnlink"
            else -> return
        }
        // Starting from false means a transport failure, or an unexpected response type,
        // broadcasts Failed with a null server message.
        var success = false
        var errorMessage: String? = null
        var userId: String? = null
        if (response.success) {
            when (val responseObj = response.responseObj) {
                is PFLCreateOrUpdateUserAndAcceptLinkResponse -> {
                    val userProfile = responseObj.userProfile
                    val children = responseObj.children
                    // A success flag with no user or no children still counts as a failure, which
                    // makes the !! below safe to reach.
                    success = responseObj.success && userProfile != null && children != null
                    if (success) {
                        // As the other account paths do, the linked user and children become the
                        // local profile.
                        createDefaultProfileManager(context).updateProfileWithChildren(userProfile!!, children!!)
                        userId = userProfile.userID
                    }
                    // Read on success too, but the message is only put into the intent on failure.
                    errorMessage = responseObj.errorMessage
                }
                is PFLDeclineInviteCaregiverResponse -> {
                    success = responseObj.success
                    errorMessage = responseObj.errorMessage
                }
                is PFLInviteCaregiverResponse -> {
                    // The invite response reports its result in inviteSuccess rather than success.
                    success = responseObj.inviteSuccess
                    errorMessage = responseObj.errorMessage
                }
                is PFLDeleteInviteCaregiverResponse -> {
                    success = responseObj.success
                    errorMessage = responseObj.errorMessage
                }
                is PFLUnlinkCaregiverResponse -> {
                    success = responseObj.success
                    errorMessage = responseObj.errorMessage
                }
            }
        }
        // For example, an accepted link broadcasts "InviteDataSourceAcceptSucceeded" and a refused
        // delete broadcasts "InviteDataSourceDeleteFailed".
        val intent = Intent(if (success) "${action}Succeeded" else "${action}Failed")
        if (success) {
            // Only the accept path sets userId, so every other Succeeded intent carries a null
            // UserId.
            intent.putExtra("UserId", userId)
        } else {
            intent.putExtra("InviteServerErrorMessageExtra", errorMessage)
            // The error is written as a Parcelable extra, so response.error has to be a Parcelable
            // or null.
            intent.putExtra("clientError", response.error as Parcelable?)
        }
        // A local broadcast reaches only receivers registered inside this app process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
