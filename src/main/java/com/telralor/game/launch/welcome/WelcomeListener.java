/*
 * Callback that WelcomeLoader calls after both startup tasks finish.
 */
package com.telralor.game.launch.welcome;

public interface WelcomeListener {
    void onLoadFinished();
}
