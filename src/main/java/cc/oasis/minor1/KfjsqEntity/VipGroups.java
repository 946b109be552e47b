/*
 * Describes one group by id and name, with start and end values stored as longs. No check keeps
 * start before end and no method compares them, so callers must interpret the range themselves.
 */
package cc.oasis.minor1.KfjsqEntity;

public class VipGroups {
    private long end;
    private long groupId;
    private String groupName;
    private long start;

    public long getEnd() {
        return this.end;
    }

    public long getGroupId() {
        return this.groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public long getStart() {
        return this.start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
