package com.telralor.game.ui.component.webview;

/**
 * Observer slot of WebViewBase; nothing in the app registers one.
 */
public interface WebViewListener {
}
