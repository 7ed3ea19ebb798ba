/*
 * Single-method callback a layout fires when its hidden page should close.
 */
package com.bridefen.android.reader.layout;

/**
 * 隐藏页面回调.
 *
 */
public interface HidePageCallback {
        void onPageHidden();
}
