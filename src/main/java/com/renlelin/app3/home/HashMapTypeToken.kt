package com.renlelin.app3.home

import d.d.d.a0.a_2

/**
 * Subclassing with a concrete type argument keeps HashMap<*, *> in the class signature despite
 * erasure.
 */
class HashMapTypeToken internal constructor() : a_2<HashMap<*, *>>()
