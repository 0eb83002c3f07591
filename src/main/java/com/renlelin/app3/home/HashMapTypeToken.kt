/*
 * Captures the raw HashMap type so Gson can deserialize into a HashMap.
 */
package com.renlelin.app3.home

import com.google.gson.reflect.TypeToken

class HashMapTypeToken internal constructor() : TypeToken<HashMap<*, *>>()
