/*
 * Generic envelope that pairs an integer status and a message with a payload of any type T, so one
 * class can carry differently typed bodies.
 */
package cc.oasis.minor1.KfjsqEntity;

public class ServerData<T> {
    private T fields;
    /**
     * Explicitly null until setMsg is called, which is also the default for a String field.
     */
    private String msg = null;
    private int status;

    public T getFields() {
        return this.fields;
    }

    public String getMsg() {
        return this.msg;
    }

    public int getStatus() {
        return this.status;
    }

    public void setFields(T fields) {
        this.fields = fields;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
