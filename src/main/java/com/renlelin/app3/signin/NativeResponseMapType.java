package com.renlelin.app3.signin;

import d.d.d.a0.a_2;

import java.util.HashMap;

/**
 * Its e() gives the HashMap<String, String> Type that gson.l parses into.
 */
public final class NativeResponseMapType extends a_2<HashMap<String, String>> {
   NativeResponseMapType() {
   }
}
