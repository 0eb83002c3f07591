/*
 * Hides or toggles the soft keyboard through InputMethodManager, either at once using the
 * activity's focused view or 100 ms later using the window token of a given view. The delayed
 * calls build Handler() with no arguments, which binds to the calling thread's Looper, so they
 * must be made from a thread that has one, usually the main thread.
 */
package com.renlelin.app3.content

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager

class KeyboardUtils: ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {}

    companion object {
        private val visibility: MutableMap<Activity, Boolean> = HashMap()

        /**
         * Returns without posting anything when context is null. Otherwise, 100 ms later, it hides
         * with HIDE_IMPLICIT_ONLY, so a keyboard the user opened explicitly stays up.
         */
        fun hideKeyboardDelayed(context: Context?, searchView: View) {
            if (context == null) {
                return
            }
            Handler().postDelayed({
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.hideSoftInputFromWindow(searchView.applicationWindowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }, 100)
        }

        fun hideKeyboard(activity: Activity) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            //Find the currently focused view, so we can grab the correct window token from it.
            var view = activity.currentFocus
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = View(activity)
            }
            // Flags 0 hides the keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /**
         * Unlike toggleKeyboardDelayed, this requires a non-null context, so it has no early
         * return. Both toggle rather than show, so a call while the keyboard is up hides it.
         */
        fun toggleKeyboard(context: Context, searchView: View) {
            Handler().postDelayed({
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInputFromWindow(searchView.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)
            }, 100)
        }

        fun toggleKeyboardDelayed(context: Context?, searchView: View) {
            if (context == null) {
                return
            }
            Handler().postDelayed({
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInputFromWindow(searchView.applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)
            }, 100)
        }
    }

}
