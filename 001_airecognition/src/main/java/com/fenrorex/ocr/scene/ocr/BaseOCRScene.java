/*
 * Sends the whole image file as the request body to the scene's address, with the language code
 * added as a query parameter, and leaves the reading of the JSON reply to the subclasses. A
 * failure to read the file, to post or to parse the reply always reaches the caller as an
 * IOException, which OCRSceneManager catches so that it can try the next scene.
 */
package com.fenrorex.ocr.scene.ocr;

import com.fenrorex.ocr.scene.config.SceneConfig;
import com.fenrorex.ocr.scene.entity.OCRAnalysisResult.Word;
import com.fenrorex.ocr.scene.entity.OCRBody;
import com.fenrorex.universal.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** A client of a cloud OCR service: posts the image and turns the reply into words. */
public abstract class BaseOCRScene {

    /** Reads the image at body.path with the service at config's address; a failed call throws. */
    public List<Word> recognize(SceneConfig config, OCRBody body) throws IOException {
        byte[] image;
        // The whole file is read into memory, and try-with-resources closes the stream even when
        // reading fails.
        try (InputStream in = new FileInputStream(body.getPath())) {
            image = HttpUtils.readAll(in);
        }
        String reply = HttpUtils.post(config.getUrl() + "?language=" + body.getLanguageState().getCode(),
                "application/octet-stream", image);
        try {
            // The config's id becomes each word's sourceType.
            return parse(new JSONObject(reply), config.getId());
        } catch (JSONException e) {
            // Wrapping the parse error keeps IOException as the only checked failure that callers
            // handle.
            throw new IOException("unreadable reply from " + config.getUrl(), e);
        }
    }

    /** The words of the service's reply, each marked with sourceType. */
    protected abstract List<Word> parse(JSONObject reply, int sourceType) throws JSONException;
}
