/*
 * Callback interface with separate methods for a load's start, its progress value and its end.
 */
package com.renlelin.app3.web;

public interface WebLoadListener {
    void onLoadStart();

    void onProgress(int progress);

    void onLoadEnd();
}
