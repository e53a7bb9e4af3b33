package com.zenvovio.afmass.data.model;

import com.zenvovio.afmass.common.Common;

/**
 * A message as stored under chats/<thread id>. createdAt holds ServerValue.TIMESTAMP when
 * written and the stored time in milliseconds when read. The id is the database key and is not
 * written.
 */
public class Chat {

    private String id;
    private String sender;
    private String recipient;
    private String message;
    private Object createdAt;

    public Chat() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Object createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The stored time as date and time, e.g. "Wed 27 Jun 09:30". Only for a message read back.
     */
    public String getCreatedAtFormatted() {
        long time = ((Number) createdAt).longValue();
        return Common.toDate(time).concat(" ").concat(Common.toTime(time));
    }
}
