package com.renlelin.app3.content.encoding

import com.renlelin.app3.content.EntityUtils

/**
 * The hex reader under the name App uses; the one body is EntityUtils'.
 */
object ByteUtils {
    fun hexToBytes(s: String): ByteArray = EntityUtils.hexToBytes(s)
}
