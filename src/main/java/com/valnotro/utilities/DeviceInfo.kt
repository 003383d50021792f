/*
 * Collects device and app facts: screen size in dp from the system display metrics, plus strings
 * for app version, OS, hardware, carrier, platform and country. Version, hardware and carrier
 * values are computed on the first call and then kept in companion fields for the life of the
 * process.
 */
package com.valnotro.utilities

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.pm.PackageInfoCompat
import com.valnotro.playfully.R

/**
 * Screen size in dp (pixels divided by the display density).
 */
fun getScaledScreenWidth(): Int = Resources.getSystem().displayMetrics.let { (it.widthPixels / it.density).toInt() }
/**
 * JvmName gives the Java getter the name scaledScreenWidth, which avoids a clash with the
 * top-level getScaledScreenWidth function of the same JVM signature.
 */
@get:JvmName("scaledScreenWidth") val scaledScreenWidth get() = getScaledScreenWidth()
val scaledScreenHeight get() = Resources.getSystem().displayMetrics.let { (it.heightPixels / it.density).toInt() }

//  Represents a set of informations about the user device.
class DeviceInfo {
    companion object {
        private var versionString: String? = null
        private var carrierName: String? = null
        private var countryCode: String? = null
        private var hardwareString: String? = null

        fun getAppVersionString(context: Context): String {
            versionString?: run {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val aInfo = pInfo.applicationInfo
                val appName = aInfo.loadLabel(context.packageManager).toString()
                val versionName = pInfo.versionName
                val versionCode = PackageInfoCompat.getLongVersionCode(pInfo).toString()
                // The format is label:versionName:versionCode, so an app labelled Foo at version
                // 1.2 with code 45 gives Foo:1.2:45.
                versionString = "$appName:$versionName:$versionCode"
            }
            return versionString!!
        }

        fun getOSVersionString(): String {
            return Build.VERSION.RELEASE
        }

        fun getDeviceHardware(): String {
            hardwareString?: run {
                hardwareString = StringBuilder()
                        .append(Build.BRAND)
                        .append(':')
                        .append(Build.MODEL)
                        .toString()
            }
            return hardwareString!!
        }

        fun getCarrierName(context: Context): String? {
            carrierName?: run {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // The SIM operator is used only when the network name is null. A null result is
                // not kept, so the next call repeats the lookup.
                carrierName = tm.networkOperatorName ?: tm.simOperatorName
            }
            return carrierName
        }

        fun getPlatformName(context: Context): String {
            return context.getString(R.string.android)
        }

        fun getCountryCode(context: Context): String? {
            countryCode?.let { return it }
            // From API 24 on, the first entry of the locale list is used; older versions read the
            // single configuration locale.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.resources.configuration.locales[0].country
            } else {
                context.resources.configuration.locale.country
            }
        }
    }
}
