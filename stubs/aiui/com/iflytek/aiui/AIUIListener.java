/*
 * Stand-in for the iFlytek AIUI speech SDK (com.iflytek.aiui), a vendor SDK with no Maven
 * coordinate: receives the speech service's events. Written for this project from the app's calls.
 */
package com.iflytek.aiui;

public interface AIUIListener {
    void onEvent(AIUIEvent event);
}
