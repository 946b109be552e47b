/*
 * Mutable holder naming a group with an int rightId and a list of GroupLine entries. It has
 * getters and setters only, with no toString, equals or hashCode, so instances compare by
 * identity.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class GroupRight {

    private String name;
    private List<GroupLine> groupLineList;
    private int rightId;

    public List<GroupLine> getGroupLineList() {
        return groupLineList;
    }

    public String getName() {
        return name;
    }

    public int getRightId() {
        return rightId;
    }

    public void setGroupLineList(List<GroupLine> groupLineList) {
        this.groupLineList = groupLineList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRightId(int rightId) {
        this.rightId = rightId;
    }
}
