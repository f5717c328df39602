/*
 * Turns the Ali service's reply into words, dividing each probability by 100 to bring it onto the
 * 0..1 scale used by Word.
 */
package com.fenrorex.ocr.scene.ocr;

import android.content.Context;

import com.fenrorex.ocr.scene.entity.OCRAnalysisResult.Word;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The client of the Ali OCR service: {"words":[{"word":..,"prob":0..100}]}. */
public class AliOCRScene extends BaseOCRScene {

    public AliOCRScene(Context context) {
    }

    @Override
    protected List<Word> parse(JSONObject reply, int sourceType) throws JSONException {
        List<Word> words = new ArrayList<>();
        // A missing words key or field throws JSONException, which recognize turns into
        // IOException, and the manager then tries the next scene.
        JSONArray list = reply.getJSONArray("words");
        for (int i = 0; i < list.length(); i++) {
            JSONObject word = list.getJSONObject(i);
            // For example, a prob of 87 becomes a confidence of 0.87.
            words.add(new Word(word.getString("word"), word.getDouble("prob") / 100, sourceType));
        }
        return words;
    }
}
