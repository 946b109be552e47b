/*
 * Serializable message record whose equals and hashCode use only messageId, while compareTo sorts
 * by parsed createTime and then by id. Two messages with the same id but different times are
 * therefore equal, yet they do not compare as 0. Sorted collections and hash collections can so
 * treat them differently.
 */
package cc.oasis.minor1.KfjsqEntity;

import androidx.annotation.NonNull;

import cc.oasis.minor1.commonKfjsq.util.DateUtil;

import java.io.Serializable;

/**
 * One message. Two messages are equal when their messageId is equal. The natural order puts the
 * newest createTime ("yyyy-MM-dd HH:mm:ss") first, then the larger messageId.
 */
public class MessageDetail implements Serializable, Comparable<MessageDetail> {
    private int messageId;
    private String title;
    private String content;
    private String url;
    private String createTime;
    private int read;

    public int getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getRead() {
        return read;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setRead(int read) {
        this.read = read;
    }

    @Override
    public int compareTo(@NonNull MessageDetail other) {
        // A null createTime counts as time 0 without calling DateUtil, so it sorts after any
        // message whose parsed time is positive.
        long t1 = createTime == null ? 0L : DateUtil.parseDateTime(createTime);
        long t2 = other.createTime == null ? 0L : DateUtil.parseDateTime(other.createTime);
        if (t1 != t2) {
            // The later time returns -1 and so comes first: with times 2000 and 1000, the 2000
            // message gets -1.
            return t1 > t2 ? -1 : 1;
        }
        // Ties compare the other id to this one, so the larger id comes first: with ids 5 and 9, 9
        // sorts before 5.
        return Integer.compare(other.messageId, messageId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MessageDetail)) {
            return false;
        }
        // Only messageId counts; title, read state and time are ignored.
        return messageId == ((MessageDetail) o).messageId;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which matches equals.
        return messageId;
    }
}
