// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting) in stubs/: written from the app's calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What axes and the legend share: shown or not, and their text colour. */
public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
