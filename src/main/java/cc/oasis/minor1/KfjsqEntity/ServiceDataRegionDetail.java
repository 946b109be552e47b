/*
 * Carries an int status, a message and a list of RegionGroup entries, so each entry brings its own
 * region code together with the Region records under it. The list is held by reference, and
 * toString prints status, msg and then each group with its nested regions.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class ServiceDataRegionDetail {

    private int status;
    private String msg;
    private List<RegionGroup> fields;

    public List<RegionGroup> getFields() {
        return fields;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setFields(List<RegionGroup> fields) {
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
