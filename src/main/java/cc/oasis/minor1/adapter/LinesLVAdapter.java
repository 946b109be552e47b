/*
 * Fills the VPN line list. Each row shows the line's name in the stored language (or its host), a
 * free or VIP icon, an optional description, a stick or unstick button in a swipe menu, and a
 * signal icon or a progress view that depends on test results. getView binds one row through a
 * LineViewHolder kept in the view's tag and calls setSignalPic for the signal part. Taps on the
 * row and on the stick button go back through ItemEventListener with the row position; the adapter
 * itself changes no data.
 */
package cc.oasis.minor1.adapter;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqEntity.VpnLineName;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.PrefsUtil;
import cc.oasis.minor1.viewKfjsq.swipemenu.SwipeKfjsqMenuLayout;

import java.util.List;

public class LinesLVAdapter extends BaseAdapter {

    private static final String TAG = "LinesLVAdapter";
    private List<VpnLine> mData;
    private Context context;
    private ItemEventListener mItemEvent;

    /**
     * Implemented by the owner of the list: onItemClick comes from a tap on the row body,
     * onStickClick from the stick button in the swipe menu.
     */
    public interface ItemEventListener{
        void onItemClick(View view, int position);
        void onStickClick(View view,int position);
    }

    public LinesLVAdapter(Context context, List<VpnLine> data, ItemEventListener listener){
        this.mData = data;
        this.context = context;
        this.mItemEvent = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public VpnLine getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LineViewHolder holder;
        // Child views are looked up once, when the row is inflated; recycled rows get them back
        // from the tag.
        if(convertView == null){
            holder = new LineViewHolder();
            View rowView = LayoutInflater.from(context).inflate(R.layout.item_swipe_lines,parent,false);
            holder.swipeMenu = (SwipeKfjsqMenuLayout)rowView.findViewById(R.id.id_swipe_lines_view);
            holder.stickButton = (TextView)rowView.findViewById(R.id.line_stick_btn);
            holder.itemLayout = (LinearLayout)rowView.findViewById(R.id.id_item_ll_lines);
            holder.addressText = (TextView) rowView.findViewById(R.id.select_service_item_address);
            holder.vpnIcon = (ImageView) rowView.findViewById(R.id.is_vpn_img);
            holder.loadingProgress = rowView.findViewById(R.id.load_data_progress);
            holder.signalIcon = (ImageView)rowView.findViewById(R.id.id_iv_line_signal);
            holder.briefText = (TextView)rowView.findViewById(R.id.id_line_brief_des);
            holder.stickArrow = (ImageView)rowView.findViewById(R.id.id_iv_stick_arrow);

            rowView.setTag(holder);
            convertView = rowView;
        }else {
            holder = (LineViewHolder) convertView.getTag();
        }
        VpnLine line = getItem(position);
        List<VpnLineName> names = line.getLineName();
        // Every name whose language matches the stored language is written, so the last match
        // wins. With no match, the host is shown.
        holder.addressText.setText(line.getHost());
        for (VpnLineName name : names) {
            if (PrefsUtil.getLanguage(context).equals(name.getLanguage())) {
                holder.addressText.setText(name.getName());
            }
        }

        // The background is set only in auto mode: the selected line, matched with equals, gets
        // the common background color and every other row gets white. Outside auto mode the
        // background is not touched, so a recycled row keeps the color it had.
        if (VpnLineManager.isAutoMode(context)) {
            //自动模式下高亮显示当前选中的线路
            VpnLine newLine = VpnLineManager.getSelectedLine(context);
            if (newLine != null && newLine.equals(line)) {
                holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.common_bg_color));
            }else {
                holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
            }
        }

        // Modes other than 0 and 1 leave the icon as it was, which on a recycled row is the
        // previous line's icon.
        if (line.getMode() == 0) {
            //免费线路
            holder.vpnIcon.setImageResource(R.drawable.free_line_img);
        } else if (line.getMode() == 1) {
            //VIP线路
            holder.vpnIcon.setImageResource(R.drawable.vip_line_img);
        }
        
        // An empty or null description hides the text view with GONE, so the row keeps no space
        // for it.
        if(TextUtils.isEmpty(line.getDesc())){
            holder.briefText.setVisibility(View.GONE);
        }else {
            holder.briefText.setVisibility(View.VISIBLE);
            holder.briefText.setText(line.getDesc());
        }

        /**
         * 置顶按钮处理
         * 已经收藏，显示箭头，文字显示“取消置顶”
         * 没有收藏，不显示箭头，显示文字“置顶”
         */
        if(line.getFavorite() > 0){
            // Any favorite value above zero counts as stuck; zero or below shows the stick label
            // on the other background color.
            holder.stickArrow.setVisibility(View.VISIBLE);
            holder.stickButton.setText(context.getString(R.string.line_unstick));
            holder.stickButton.setBackgroundColor(ContextCompat.getColor(context,R.color.cl1cba9b));
            holder.stickButton.setTextColor(ContextCompat.getColor(context,R.color.white));
        }else {
            holder.stickArrow.setVisibility(View.GONE);
            holder.stickButton.setText(context.getString(R.string.line_stick));
            holder.stickButton.setBackgroundColor(ContextCompat.getColor(context,R.color.clb5b5b5));
            holder.stickButton.setTextColor(ContextCompat.getColor(context,R.color.white));
        }

        setSignalPic(line, holder);

        // The listeners are set again on every bind so that a recycled row reports its current
        // position, not the one it was first built for.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemEvent != null){
                    mItemEvent.onItemClick(v,position);
                }
            }
        });

        holder.stickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu closes before the listener runs, so the row is back in place when
                // the stick state changes.
                holder.swipeMenu.quickClose();
                if(mItemEvent != null){
                    mItemEvent.onStickClick(v,position);
                }
            }
        });

        return convertView;
    }

    /**
     * Chooses the signal display for one line from its test results, and does nothing when the
     * list is empty or the line is null. The grade compares getClientSignal with fractions of the
     * list size plus one.
     */
    private void setSignalPic(VpnLine line, LineViewHolder holder) {
        if (mData != null && mData.size() > 0) {
            if (line == null) {
                return;
            }

            //设置线路图标
            int signal = line.getClientSignal();
            // A ping time means a test has run. Without one the progress view shows.
            if (line.getPingTime() > 0) {
                //已进行测速，进行信号强度显示
                holder.loadingProgress.setVisibility(View.GONE);
                // With 9 lines the bounds are (9+1)*0.2 = 2 and (9+1)*0.7 = 7: a signal of 2 or
                // less shows icon a, 3 to 6 shows icon b, and 7 or more shows icon c.
                holder.signalIcon.setVisibility(View.VISIBLE);
                // A delay of 10000 ms is the ping's time-out value, which shows the no-signal icon.
                if (line.getPingDelay() < 10000) {
                    //不是超时，显示信号强度图标
                    if (signal <= (mData.size() + 1) * 0.2) {
                        // A
                        holder.signalIcon.setImageResource(R.drawable.delay_signal_a);
                    } else if ((signal > (mData.size() + 1) * 0.2)
                            && (signal < (mData.size() + 1) * 0.7)) {
                        // B
                        holder.signalIcon.setImageResource(R.drawable.delay_signal_b);
                    } else {
                        // C
                        holder.signalIcon.setImageResource(R.drawable.delay_signal_c);
                    }
                } else {
                    //超时
                    holder.signalIcon.setImageResource(R.drawable.delay_signal_no);
                }
            } else {
                //还没测速
                holder.signalIcon.setVisibility(View.GONE);
                holder.loadingProgress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caches the row's child views; it is created only in getView's inflate branch and stored as
     * the row's tag.
     */
    private class LineViewHolder{
        private SwipeKfjsqMenuLayout swipeMenu;
        private TextView stickButton;
        private TextView addressText;
        private ImageView vpnIcon;
        private LinearLayout itemLayout;
        private View loadingProgress;
        private ImageView signalIcon;
        private TextView briefText;
        private ImageView stickArrow;
    }
}
