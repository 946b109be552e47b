/*
 * Wraps an int status and a message string with a list of ReceivingAddr records in fields. The
 * list is held by reference and may be null; toString prints status, the message and then each
 * address through ReceivingAddr.toString.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class ServiceDataA {

    private int status;
    private String msg;
    private List<ReceivingAddr> fields;

    public List<ReceivingAddr> getFields() {
        return fields;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setFields(List<ReceivingAddr> fields) {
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
        return "ServiceDataA{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", fields=" + fields +
                '}';
    }
}
