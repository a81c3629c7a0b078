package com.calbenor.ble.mgsmart.entity.app.aiui;

import java.util.List;

/**
 * A speech-recognition (iat) result of the voice service: text.ws is the list of recognised words,
 * each with its candidates cw, whose w is the text.
 */
public class AIIATResult {
    public Text text;

    public static class Text {
        public List<Ws> ws;
    }

    public static class Ws {
        public List<Cw> cw;
    }

    public static class Cw {
        public String w;
    }
}
