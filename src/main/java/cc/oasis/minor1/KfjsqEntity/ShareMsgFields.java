/*
 * Groups two lists, one of ShareMsgInfo entries and one of plain strings, with accessors. Both
 * lists stay null until set, and toString prints the string list before the info list.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class ShareMsgFields {
    private List<ShareMsgInfo> info;
    private List<String> list;

    public List<ShareMsgInfo> getInfo() {
        return this.info;
    }

    public List<String> getList() {
        return this.list;
    }

    public void setInfo(List<ShareMsgInfo> info) {
        this.info = info;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ShareMsgFields{list=" + this.list + ", info=" + this.info + '}';
    }
}
