/*
 * Loads the settings asset as UTF-8 properties and answers the scene list, a language lookup and
 * the translation address from it. Each public method opens and parses the file again, and nothing
 * is cached between calls.
 */
package com.fenrorex.universal.utils;

import android.content.Context;

import com.fenrorex.ocr.scene.config.SceneConfig;
import com.fenrorex.universal.entity.translate.Language;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Reads the module's settings, assets/ai_recognition_module_config.properties. */
public final class ConfigUtils {

    private static final String SETTINGS = "ai_recognition_module_config.properties";

    private ConfigUtils() {
    }

    /**
     * Every caller gets a fresh Properties object read from the asset.
     */
    private static Properties settings(Context context) {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(context.getAssets().open(SETTINGS), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception, so callers declare no
            // IOException.
            throw new IllegalStateException("cannot read " + SETTINGS, e);
        }
        return properties;
    }

    /** The OCR scenes to use, in the order they are tried, each with its service address. */
    public static List<SceneConfig> getSceneConfig(Context context) {
        Properties properties = settings(context);
        List<SceneConfig> configs = new ArrayList<>();
        // For example, scene.order=10, 2 gives the ids 10 and 2, with the addresses taken from
        // scene.10 and scene.2; trim allows the spaces. A missing scene.order throws
        // NullPointerException, an id that is not a number throws NumberFormatException, and a
        // missing scene.N key gives a null address.
        for (String id : properties.getProperty("scene.order").split(",")) {
            configs.add(new SceneConfig(Integer.parseInt(id.trim()), properties.getProperty("scene." + id.trim())));
        }
        return configs;
    }

    /** The language with this id, or null when the settings give none. */
    public static Language getLanguage(Context context, int id) {
        String name = settings(context).getProperty("language." + id);
        // Only whether the key exists matters, and its value is not kept.
        return name == null ? null : new Language(id);
    }

    public static String getTranslateUrl(Context context) {
        // Null when the key is missing, which makes TranslateModel.creator throw.
        return settings(context).getProperty("translate.url");
    }
}
