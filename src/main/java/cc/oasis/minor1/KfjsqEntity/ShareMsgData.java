/*
 * Carries a ShareMsgFields object with an int status and a message, in the same status, message
 * and fields shape as the other response beans but with a single object in fields. toString lists
 * fields first, then status and msg.
 */
package cc.oasis.minor1.KfjsqEntity;

public class ShareMsgData {

    private ShareMsgFields fields;
    private int status;
    private String msg;

    public ShareMsgFields getFields() {
        return fields;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setFields(ShareMsgFields fields) {
        this.fields = fields;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ShareMsgData{" +
                "fields=" + fields +
                ", status=" + status +
                ", msg='" + msg + '\'' +
                '}';
    }
}
