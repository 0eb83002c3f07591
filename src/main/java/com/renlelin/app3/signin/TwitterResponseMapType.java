package com.renlelin.app3.signin;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * Its getType() gives the HashMap<String, String> Type that Gson.fromJson parses into.
 */
public final class TwitterResponseMapType extends TypeToken<HashMap<String, String>> {
   TwitterResponseMapType() {
   }
}
