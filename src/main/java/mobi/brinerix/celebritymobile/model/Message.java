/*
 * Data holder for a chat message: its text, time, sender and a failure flag. The sending code sets
 * the flag, and ChatViewAdapter reads it to show the failed mark on the row.
 */
package mobi.brinerix.celebritymobile.model;

import java.util.Date;

/**
 * One chat message. failedMessage is set on this device only, when sending it failed.
 */
public class Message {
    private String id;

    private String message;

    private Date date;

    private User user;

    /**
     * Defaults to false, so a new message counts as sent until it is marked failed.
     */
    private boolean failedMessage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isFailedMessage() {
        return failedMessage;
    }

    public void setFailedMessage(boolean failedMessage) {
        this.failedMessage = failedMessage;
    }
}
