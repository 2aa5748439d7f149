/*
 * Immutable once built; both fields are set only by the constructor.
 */
package com.belredor.deliverydriver.model;

import org.litepal.crud.DataSupport;

/**
 * LitePal 表：已读过的消息，messageId 为消息 id，sign 为已读标记。
 */
public class SignMessageMode extends DataSupport {
    /**
     * An int, so callers that look messages up by a String id must convert it.
     */
    private int messageId;
    private int sign;

    public SignMessageMode(int messageId, int sign) {
        this.messageId = messageId;
        this.sign = sign;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getSign() {
        return sign;
    }
}
