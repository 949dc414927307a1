/*
 * Base class that holds the Context given to a manager at construction and exposes it to
 * subclasses and callers.
 */
package com.telralor.game.base;

import android.content.Context;

public class BaseManager {

    protected Context context;

    public BaseManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
