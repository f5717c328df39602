/*
 * Builds the app folder's path under external storage once, when the class is first loaded.
 */
package com.fenrorex.universal.common;

import android.os.Environment;

public final class Constant {

    /** The app's folder on external storage. */
    public static final String ROOT_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/fenrorex";

    private Constant() {
    }
}
