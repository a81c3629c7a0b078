/*
 * Parsed reply from the voice server: the recognised command text, an answer to show or speak, and
 * the controls to apply.
 */
package com.calbenor.ble.mgsmart.entity.app.aiui;

import java.util.ArrayList;
import java.util.List;

public class AIServerResultBean {

    private String commandTxt;

    private Answer answer;

    private List<AIControlBean> controls;


    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public String getCommandTxt() {
        return commandTxt;
    }

    public void setCommandTxt(String commandTxt) {
        this.commandTxt = commandTxt;
    }

    public List<AIControlBean> getControls() {
        // Returns a fresh empty list when none is set, so callers can iterate without a null
        // check, but anything added to that list is not kept.
        if (controls == null) {
            return new ArrayList<>();
        }
        return controls;
    }

    public static class Answer {

        public String text;
    }

}
