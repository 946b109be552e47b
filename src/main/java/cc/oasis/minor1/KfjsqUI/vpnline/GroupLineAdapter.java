package cc.oasis.minor1.KfjsqUI.vpnline;

import android.content.Context;

import cc.oasis.minor1.KfjsqEntity.GroupLine;
import cc.oasis.minor1.KfjsqEntity.GroupRight;
import cc.oasis.minor1.KfjsqEntity.VpnLine;

import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * The sections of SelectKfjsqServiceActivity2: the free section (right 1) with its automatic entry,
 * and the VIP section (right 2) with its automatic entry and the groups, which unfold into their
 * lines.
 */
class GroupLineAdapter extends GroupRightAdapter {

    private final SelectKfjsqServiceActivity2 activity;

    GroupLineAdapter(SelectKfjsqServiceActivity2 activity, Context context, int layoutId, List<GroupRight> rights) {
        super(context, layoutId, rights);
        this.activity = activity;
    }

    @Override
    boolean showsAuto(GroupRight right) {
        // The free section has no rows of its own here, so its automatic entry is all it shows.
        return true;
    }

    @Override
    void onAutoClick(boolean free) {
        if (free) {
            activity.finishWithMode(1);
        } else {
            activity.startVpnOrLogin();
        }
    }

    @Override
    void onGroupClick(GroupLine groupLine, int index, int rightId) {
        activity.onGroupClick(groupLine, index, rightId);
    }

    @Override
    void bindSignal(VpnLine line, ViewHolder row) {
        activity.bindSignal(line, row);
    }

    @Override
    void onLineClick(VpnLine line) {
        activity.selectLine(line);
    }
}
