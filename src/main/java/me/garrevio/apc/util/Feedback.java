package me.garrevio.apc.util;

/**
 * The feedback being written: title, body and an optional attachment.
 */
public class Feedback {
    private String title;
    private String body;
    private Attachment attachment;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Null when no file is attached.
     */
    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }
}
