/*
 * Bundles a list of line groups with a list of line details; each setter stores the given list
 * reference, and each getter returns it without copying.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class LineInfo {
    private List<GroupLine> groups; //组信息
    private List<VpnLine> lines; //线路详情

    public List<GroupLine> getGroups() {
        return groups;
    }

    public List<VpnLine> getLines() {
        return lines;
    }

    public void setGroups(List<GroupLine> groups) {
        this.groups = groups;
    }

    public void setLines(List<VpnLine> lines) {
        this.lines = lines;
    }
}
