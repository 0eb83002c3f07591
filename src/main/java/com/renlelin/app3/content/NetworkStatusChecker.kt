/*
 * Maps ConnectivityManager's active network to WIFI, MOBILE or NONE. Any other connection type,
 * such as Ethernet, also yields NONE.
 */
package com.renlelin.app3.content

import android.content.Context
import android.net.ConnectivityManager

class NetworkStatusChecker(private var context: Context) {

    enum class NetworkType {
        WIFI, MOBILE, NONE
    }

    fun getNetworkType(): NetworkType {
        val cm = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // No active network yields NONE
        return if (activeNetwork?.type == ConnectivityManager.TYPE_WIFI) {
            NetworkType.WIFI
        } else if (activeNetwork?.type == ConnectivityManager.TYPE_MOBILE) {
            NetworkType.MOBILE
        } else {
            NetworkType.NONE
        }
    }

}
