/*
 * Single-method callback that signals an update without passing any data.
 */
package com.renlelin.app3.adapters;

public interface UpdateListener {
    void onUpdate();
}
