package com.fenrorex.ocr.scene.ocr;

import android.content.Context;

import com.fenrorex.ocr.scene.entity.OCRAnalysisResult.Word;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The client of the Microsoft OCR service: {"lines":[{"words":[{"text":..,"confidence":0..1}]}]}. */
public class MicrosoftOCRScene extends BaseOCRScene {

    public MicrosoftOCRScene(Context context) {
    }

    @Override
    protected List<Word> parse(JSONObject reply, int sourceType) throws JSONException {
        List<Word> words = new ArrayList<>();
        JSONArray lines = reply.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++) {
            JSONArray line = lines.getJSONObject(i).getJSONArray("words");
            for (int j = 0; j < line.length(); j++) {
                JSONObject word = line.getJSONObject(j);
                words.add(new Word(word.getString("text"), word.getDouble("confidence"), sourceType));
            }
        }
        return words;
    }
}
