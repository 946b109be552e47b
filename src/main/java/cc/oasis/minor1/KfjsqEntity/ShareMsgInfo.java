/*
 * Serializable holder of the share text and links for one target: six String fields with plain
 * getters and setters, no checks and no defaults beyond null.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

/**
 * Share content for one share target (for example "email" or "more").
 */
public class ShareMsgInfo implements Serializable {
    private String target;
    private String title;
    private String content;
    private String url;
    private String imgUrl;
    /**
     * bigImgUrl and imgUrl are kept apart, and nothing here fills one from the other.
     */
    private String bigImgUrl;

    public String getTarget() {
        return target;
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

    public String getImgUrl() {
        return imgUrl;
    }

    public String getBigImgUrl() {
        return bigImgUrl;
    }

    public void setTarget(String target) {
        this.target = target;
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

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setBigImgUrl(String bigImgUrl) {
        this.bigImgUrl = bigImgUrl;
    }

    @Override
    public String toString() {
        // Prints all six fields, content included, each in single quotes, so an unset field shows
        // as 'null'.
        return "ShareMsgInfo{" +
                "target='" + target + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", bigImgUrl='" + bigImgUrl + '\'' +
                '}';
    }
}
