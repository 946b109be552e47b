/*
 * Binds each GroupRight section of a line list: its title, an automatic entry whose tick follows
 * the stored select mode, and a nested RecyclerView of GroupLine rows. Each row is either a group
 * header or a single line, depending on whether getClientLineZ is null. Subclasses decide which
 * sections show the automatic entry, answer every click and draw the signal icon. lineName, which
 * is static, picks the name a line is displayed with.
 */
package cc.oasis.minor1.KfjsqUI.vpnline;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.KfjsqEntity.GroupLine;
import cc.oasis.minor1.KfjsqEntity.GroupRight;
import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqEntity.VpnLineName;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of a line screen: free (right 1) and VIP (right 2), each with its automatic entry;
 * the rows are groups, which unfold into their lines, and lines. The screen answers the clicks.
 */
abstract class GroupRightAdapter extends CommonAdapter<GroupRight> {

    GroupRightAdapter(Context context, int layoutId, List<GroupRight> rights) {
        super(context, layoutId, rights);
    }

    /** Whether the section offers its automatic entry. */
    abstract boolean showsAuto(GroupRight right);

    /**
     * free is true only for the section with right id 1; the subclass decides what choosing the
     * automatic entry does.
     */
    abstract void onAutoClick(boolean free);

    abstract void onGroupClick(GroupLine groupLine, int index, int rightId);

    abstract void bindSignal(VpnLine line, ViewHolder row);

    abstract void onLineClick(VpnLine line);

    @Override
    protected void convert(ViewHolder holder, final GroupRight right, int position) {
        holder.setText(R.id.id_item_title, right.getName());
        // Only right id 1 counts as free; any other id, not just 2, is handled as the VIP section.
        final boolean free = right.getRightId() == 1;
        // The mode is read each time a section is bound, so a change made elsewhere shows only
        // after the adapter redraws, for example after notifyDataSetChanged.
        int mode = VpnLineManager.getSelectMode(mContext);
        holder.setVisible(R.id.id_auto_layout, showsAuto(right));
        holder.setText(R.id.id_tv_auto_name, mContext.getString(free ? R.string.line_free_auto : R.string.line_vip_auto));
        // The tick shows when the stored mode matches this section: MODE_FREE for right 1,
        // MODE_VIP for any other id.
        holder.setVisible(R.id.id_iv_auto_selected, mode == (free ? VpnLineManager.MODE_FREE : VpnLineManager.MODE_VIP));
        holder.setOnClickListener(R.id.id_auto_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAutoClick(free);
            }
        });
        // A missing group list becomes an empty list, so the nested list shows no rows instead of
        // failing.
        final List<GroupLine> rows = right.getGroupLineList() != null ? right.getGroupLineList() : new ArrayList<GroupLine>();
        RecyclerView list = holder.getView(R.id.id_recycler_group_lines);
        // A fresh layout manager and adapter are set on every bind because the outer view holder
        // is reused for other sections.
        list.setLayoutManager(new LinearLayoutManager(mContext));
        list.setAdapter(new CommonAdapter<GroupLine>(mContext, R.layout.layout_item_line_title_2, rows) {
            @Override
            protected void convert(ViewHolder row, final GroupLine groupLine, final int index) {
                bindRow(row, groupLine, index, right.getRightId());
            }
        });
    }

    private void bindRow(ViewHolder row, final GroupLine groupLine, final int index, final int rightId) {
        // Both parts are hidden so that each row shows only its title part or its content part.
        row.setVisible(R.id.id_group_top_layout, false);
        row.setVisible(R.id.group_auto_item, false);
        // A GroupLine without a client line is a group header that expands when clicked; one with
        // a line is a selectable line row.
        final VpnLine line = groupLine.getClientLineZ();
        row.setVisible(R.id.id_item_rl_line_title, line == null);
        row.setVisible(R.id.id_item_rl_line_content, line != null);
        if (line == null) {
            row.setText(R.id.id_tv_group_name, groupLine.getGroupName());
            row.setOnClickListener(R.id.id_item_rl_line_title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGroupClick(groupLine, index, rightId);
                }
            });
        } else {
            row.setText(R.id.id_tv_line_name, lineName(mContext, line));
            row.setVisible(R.id.id_iv_is_vip, line.getMode() == 1);
            // The tick needs single-line mode and a line equal to the stored selected line, so a
            // line chosen while an automatic mode is active shows no tick.
            row.setVisible(R.id.id_iv_line_checked, VpnLineManager.getSelectMode(mContext) == VpnLineManager.MODE_SINGLE
                    && line.equals(VpnLineManager.getSelectedLine(mContext)));
            bindSignal(line, row);
            row.setOnClickListener(R.id.id_item_rl_line_content, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLineClick(line);
                }
            });
        }
    }

    /** The line's name in the app's language, else its first name, else its host. */
    static String lineName(Context context, VpnLine line) {
        List<VpnLineName> names = line.getLineName();
        if (names == null || names.isEmpty()) {
            return line.getHost();
        }
        // For example, with names for "en" and "zh" and the app language "zh", the "zh" name is
        // returned; with the language "fr", the first entry's name is returned; with no names at
        // all, the host is returned.
        String language = VpnUtils.getLanguage(context);
        for (VpnLineName name : names) {
            if (language.equals(name.getLanguage())) {
                return name.getName();
            }
        }
        return names.get(0).getName();
    }
}
