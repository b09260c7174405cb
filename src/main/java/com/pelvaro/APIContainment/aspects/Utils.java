package com.pelvaro.APIContainment.aspects;

import android.content.ComponentName;

/**
 * Records the component this app launched last (null for an implicit intent).
 */
class Utils {

    private static ComponentName componentNameStarted;

    static void setComponentNameStarted(ComponentName componentName) {
        componentNameStarted = componentName;
    }
}
