/*
 * Holds the translation service address, read once from the module's settings, which
 * TranslateModel checks before it builds a client and reads again on its worker thread.
 */
package com.fenrorex.model.ai;

import android.content.Context;

import com.fenrorex.universal.utils.ConfigUtils;

/** The model layer: initModel must run before any model is created. */
public final class AIModel {

    /**
     * Volatile, so the worker threads that post translations see the address that initModel set on
     * another thread.
     */
    private static volatile String translateUrl;

    private AIModel() {
    }

    public static void initModel(Context context) {
        translateUrl = ConfigUtils.getTranslateUrl(context.getApplicationContext());
    }

    /** The translation service's address, or null before initModel. */
    public static String getTranslateUrl() {
        return translateUrl;
    }
}
