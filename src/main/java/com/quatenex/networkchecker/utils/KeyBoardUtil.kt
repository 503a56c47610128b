/*
 * Hides the soft keyboard through the input method manager, or asks for it to be shown by setting
 * the window's soft input mode to always visible.
 */
package com.quatenex.networkchecker.utils

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

/**
 * <p/>
 * 键盘工具
 */
object KeyBoardUtil {
    /**
     * Does nothing unless the input method is active and a focused view with a window token
     * exists.
     */
    fun hintKeyBoard(context: Activity) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //拿到InputMethodManager
        if (imm.isActive && context.currentFocus != null) {
            if (context.currentFocus.windowToken != null) {
                imm.hideSoftInputFromWindow(context.currentFocus
                        .windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    fun openKeyBoard(context: Activity) {
        context.window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }
}
