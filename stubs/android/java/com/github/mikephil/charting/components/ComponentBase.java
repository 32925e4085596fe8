/*
 * Stand-in for MPAndroidChart (v2.1.4 API), which is not served here: it holds the data it is
 * given and draws nothing fancy.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
