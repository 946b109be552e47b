/*
 * Models one node in a tree of line groups. A node holds nested groups in childNode and its own
 * lines in leafNode, while parentId records its parent by id; nothing here keeps those links
 * consistent. Besides the group data (id, name, icon, description, privilege level, type), several
 * flags and the clientLineZ reference hold client-side display state, such as whether a parent row
 * is expanded or whether a group picks its line automatically. Unlike the shop classes, it does
 * not implement Serializable.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class GroupLine {
    /**
     * The list refers back to GroupLine, so groups can nest to any depth; it is null until set,
     * and callers can meet either a null or an empty list.
     */
    private List<GroupLine> childNode; //组相关父类
    private int groupId;  //线路分组信息
    private String groupName;
    private String iconUrl;
    private String groupDesc;
    private int privilege; //等级
    private int groupType;

    private boolean isShowAuto; //线路分组是否需要自动选择

    /**
     * The accessor names drop the field's "is" prefix: isShowAuto() and setShowAuto() read and
     * write the field isShowAuto, and the ClientParentZ and ClientExpandZ flags follow the same
     * pattern.
     */
    public boolean isShowAuto() {
        return isShowAuto;
    }

    public void setShowAuto(boolean showAuto) {
        isShowAuto = showAuto;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    private VpnLine clientLineZ; //客户端标记子类


    private boolean isClientParentZ; //客户端标识，是否是父节点

    private List<VpnLine> leafNode; //组相关子类
    private int parentId;

    private boolean clientGroupAuto; //是否自动选择线路

    public boolean isClientGroupAuto() {
        return clientGroupAuto;
    }

    public void setClientGroupAuto(boolean clientGroupAuto) {
        this.clientGroupAuto = clientGroupAuto;
    }

    public boolean isClientExpandZ() {
        return isClientExpandZ;
    }

    public void setClientExpandZ(boolean clientExpandZ) {
        isClientExpandZ = clientExpandZ;
    }

    private boolean isClientExpandZ; //客户端自有标识，用来表明父节点列表是否需要展开的标记

    public VpnLine getClientLineZ() {
        return clientLineZ;
    }

    public void setClientLineZ(VpnLine clientLineZ) {
        this.clientLineZ = clientLineZ;
    }

    public boolean isClientParentZ() {
        return isClientParentZ;
    }

    public void setClientParentZ(boolean clientParentZ) {
        isClientParentZ = clientParentZ;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public List<GroupLine> getChildNode() {
        return childNode;
    }

    public void setChildNode(List<GroupLine> childNode) {
        this.childNode = childNode;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public List<VpnLine> getLeafNode() {
        return leafNode;
    }

    public void setLeafNode(List<VpnLine> leafNode) {
        this.leafNode = leafNode;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }


    /**
     * Leaves out childNode, leafNode, parentId, groupType, isShowAuto and clientGroupAuto, so
     * printing a group never walks its subtree or its lines; clientLineZ prints through its own
     * toString.
     */
    @Override
    public String toString() {
        return "GroupLine{" +
                "groupId=" + groupId +
                ", groupName='" + groupName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", groupDesc='" + groupDesc + '\'' +
                ", privilege=" + privilege +
                ", clientLineZ=" + clientLineZ +
                ", isClientParentZ=" + isClientParentZ +
                ", isClientExpandZ=" + isClientExpandZ +
                '}';
    }
}
