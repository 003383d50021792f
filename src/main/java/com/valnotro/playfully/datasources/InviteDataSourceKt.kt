/*
 * Gets the shared InviteDataSource, passing it the application context rather than the caller's
 * context.
 */
@file:JvmName("InviteDataSourceKt")

package com.valnotro.playfully.datasources

import android.content.Context

fun getOrCreateInviteDataSource(context: Context): InviteDataSource {
    return InviteDataSource.getInstance(context.applicationContext)
}
