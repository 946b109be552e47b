/*
 * Wraps an int status and a message with a single Goods object in fields, instead of a list as in
 * the sibling response beans. All values are stored as given, and toString prints status, msg and
 * then fields through the Goods object's own toString.
 */
package cc.oasis.minor1.KfjsqEntity;

public class ServiceDataGoods {

    private int status;
    private Goods fields;
    private String msg;

    public Goods getFields() {
        return fields;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setFields(Goods fields) {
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
        return "ServiceDataGoods{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", fields=" + fields +
                '}';
    }
}
