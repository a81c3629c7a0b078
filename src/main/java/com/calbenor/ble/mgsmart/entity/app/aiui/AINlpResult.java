package com.calbenor.ble.mgsmart.entity.app.aiui;

import java.util.List;

/**
 * A semantic (nlp) result of the voice service: the recognised text, the service that understood
 * it, its semantic intents and the answer to speak.
 */
public class AINlpResult {
    public Intent intent;

    public static class Intent {
        public String text;
        public String service;
        public List<Semantic> semantic;
        public Answer answer;
    }

    public static class Semantic {
        public String intent;
    }

    public static class Answer {
        public String text;
    }
}
