/*
 * Carries the words that one scene read from an image, as OCRSceneManager passes them to the
 * screen.
 */
package com.fenrorex.ocr.scene.entity;

import java.util.List;

public class OCRAnalysisResult {

    /**
     * Stored as given, not copied.
     */
    private final List<Word> words;

    public OCRAnalysisResult(List<Word> words) {
        this.words = words;
    }

    public List<Word> getWords() {
        return words;
    }

    /** A word that a scene read, its confidence (0..1) and the id of that scene. */
    public static class Word {

        private final String name;
        private final double confidence;
        /**
         * Set from SceneConfig.getId of the scene that read the word, because BaseOCRScene passes
         * that id to parse.
         */
        private final int sourceType;

        public Word(String name, double confidence, int sourceType) {
            this.name = name;
            this.confidence = confidence;
            this.sourceType = sourceType;
        }

        public String getName() {
            return name;
        }

        public double getConfidence() {
            return confidence;
        }

        public int getSourceType() {
            return sourceType;
        }

        @Override
        public String toString() {
            // For example, the word hi read at 0.87 by scene 10 prints as hi 0.87 (10).
            return name + " " + confidence + " (" + sourceType + ")";
        }
    }
}
