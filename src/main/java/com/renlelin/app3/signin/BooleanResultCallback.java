/*
 * Callback that delivers a single true or false result.
 */
package com.renlelin.app3.signin;

public interface BooleanResultCallback {
    void onResult(boolean result);
}
