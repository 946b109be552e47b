/*
 * Holds one push message: display_type, a body, an extra part, msg_id and random_min. The fields
 * and accessors keep snake_case, so any mapper that binds by these names expects display_type,
 * msg_id and random_min rather than camelCase keys.
 */
package cc.oasis.minor1.KfjsqEntity;

public class PlatformPushMessage {
    private String display_type;
    private PlatformPushMessageBody body;
    private PlatformPushMessageExtra extra;
    private String msg_id;
    /**
     * An int that stays 0 until set.
     */
    private int random_min;

    public PlatformPushMessageBody getBody() {
        return body;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public PlatformPushMessageExtra getExtra() {
        return extra;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public int getRandom_min() {
        return random_min;
    }

    public void setBody(PlatformPushMessageBody body) {
        this.body = body;
    }

    public void setDisplay_type(String display_type) {
        this.display_type = display_type;
    }

    public void setExtra(PlatformPushMessageExtra extra) {
        this.extra = extra;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public void setRandom_min(int random_min) {
        this.random_min = random_min;
    }
}
