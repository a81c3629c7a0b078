package com.calbenor.ble.mgsmart.entity.app.aiui;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One bubble of the voice chat: chatFrom 1 the assistant's answer, 0 what the user said. The
 * chatFrom value is also the bubble's item type.
 */
public class AIChatBean implements MultiItemEntity {
    private int chatFrom;
    private String message;

    public AIChatBean(int chatFrom, String message) {
        this.chatFrom = chatFrom;
        this.message = message;
    }

    public int getChatFrom() {
        return chatFrom;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int getItemType() {
        return chatFrom;
    }
}
