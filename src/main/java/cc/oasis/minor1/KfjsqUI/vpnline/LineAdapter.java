package cc.oasis.minor1.KfjsqUI.vpnline;

import android.content.Context;

import cc.oasis.minor1.KfjsqEntity.GroupLine;
import cc.oasis.minor1.KfjsqEntity.GroupRight;
import cc.oasis.minor1.KfjsqEntity.VpnLine;

import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * The sections of KfjsqVpnLineFragment: free (right 1) and VIP (right 2). A section without rows
 * of its own offers its automatic entry; the rows are groups, which unfold into their lines, and
 * lines.
 */
class LineAdapter extends GroupRightAdapter {

    private final KfjsqVpnLineFragment fragment;

    LineAdapter(KfjsqVpnLineFragment fragment, Context context, int layoutId, List<GroupRight> rights) {
        super(context, layoutId, rights);
        this.fragment = fragment;
    }

    @Override
    boolean showsAuto(GroupRight right) {
        return right.getRightId() != 1 || right.getGroupLineList() == null;
    }

    @Override
    void onAutoClick(boolean free) {
        if (free) {
            fragment.finishWithMode(1);
        } else {
            fragment.checkLoginAndVip();
        }
    }

    @Override
    void onGroupClick(GroupLine groupLine, int index, int rightId) {
        fragment.toggleGroup(groupLine, index, rightId);
    }

    @Override
    void bindSignal(VpnLine line, ViewHolder row) {
        fragment.bindSignal(line, row);
    }

    @Override
    void onLineClick(VpnLine line) {
        fragment.selectLine(line);
    }
}
