/*
 * Receives reauth credentials: email and password, or a Facebook token, others null.
 */
package com.valnotro.playfully.settings

interface DeleteAccountReauthDialogListener
{
    fun onCredentialsSubmitted(email : String?,
                               password : String?,
                               accessToken : String?)
}
