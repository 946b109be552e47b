/*
 * Fills a list with recommended VPN lines. Each row shows a 1-based number, a name in the app's
 * language and a connect button. The button checks VIP status when tapped. A VIP user stores the
 * selection mode (and the chosen line) through VpnLineManager before the listener's
 * onConnectToggled(true) is called. Any other user triggers openPage with a VIP page link. With no
 * listener set, a VIP tap only changes the stored selection and a non-VIP tap does nothing.
 */
package cc.oasis.minor1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqEntity.VpnLine;
import cc.oasis.minor1.KfjsqEntity.VpnLineName;
import cc.oasis.minor1.R;
import cc.oasis.minor1.KfjsqUI.vpnline.VpnLineManager;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import java.util.List;

public class AdviceLinesAdapter extends BaseAdapter {

    /**
     * The list is held as given, not copied, so changes to it by the owner show up on the next
     * notify.
     */
    private List<VpnLine> mDatas;
    private Context mContext;
    /**
     * Read once in the constructor, so a later language change is only seen by a new adapter.
     */
    private String language;

    private AdviceLineClickInterface clickInterface;

    public AdviceLinesAdapter(Context context, List<VpnLine> vpnLines) {
        this.mContext = context;
        this.mDatas = vpnLines;
        language = VpnUtils.getLanguage(context);
    }

    @Override
    public VpnLine getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem is never called on it.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LineViewHolder viewHolder;
        // A view is inflated only when there is none to reuse; a recycled view brings its holder
        // back through the tag.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_advice_line_info, null);
            viewHolder = new LineViewHolder();
            viewHolder.lineNumberView = view.findViewById(R.id.id_advice_line_number);
            viewHolder.lineNameView = view.findViewById(R.id.id_advice_line_name);
            viewHolder.connectButton = view.findViewById(R.id.connect_advice_line);
            view.setTag(viewHolder);
        } else {
            viewHolder = (LineViewHolder) view.getTag();
        }

        final VpnLine line = getItem(position);
        // Positions start at 0, so the first row shows "1".
        viewHolder.lineNumberView.setText(String.valueOf(position+1));

        // The host is shown when the line has no name in the current language. Otherwise the name
        // whose language matches is shown.
        viewHolder.lineNameView.setText(line.getHost());
        // The loop stops at the first name whose language matches. If none matches, the host set
        // just above stays.
        if (line.getLineName() != null && line.getLineName().size() > 0) {
            for (VpnLineName lineName : line.getLineName()) {
                if (language.equals(lineName.getLanguage())) {
                    viewHolder.lineNameView.setText(lineName.getName());
                    break;
                }
            }
        }else {
            viewHolder.lineNameView.setText(line.getHost());
        }
        // A new listener is set on every bind so the button acts on this row's line, not on the
        // line a recycled view showed before.
        viewHolder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @TutorDataInstrumented
            public void onClick(View v) {
                // VIP status is checked at tap time, not at bind time.
                if (UserSession.getInstance().isVip(mContext)) {
                    switchOnDisConn(line, true);
                } else {
                    switchOnConnNonVip(false);
                }
                TutorDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return view;
    }

    private class LineViewHolder{

        private TextView lineNumberView;
        private TextView lineNameView;
        private Button connectButton;

    }

    private void switchOnConnNonVip(boolean need) {

        //普通用户
        if (clickInterface != null) {
            // The non-VIP path passes discount as true and forwards need as vpnOn; the click
            // handler always passes false.
            String url = "vpnapp://myVip?page=vip";
            clickInterface.openPage(url, true, need);
        }
    }

    private void switchOnDisConn(VpnLine line, boolean need) {
        // The host "auto" selects MODE_VIP and stores no line. Any other host selects MODE_SINGLE
        // and stores this line.
        if ("auto".equals(line.getHost())) {
            VpnLineManager.setSelectMode(mContext, VpnLineManager.MODE_VIP);
        } else {
            //指定线路模式
            VpnLineManager.setSelectMode(mContext, VpnLineManager.MODE_SINGLE);
            VpnLineManager.setSelectedLine(mContext, line);
        }

        // The mode and line are saved before the listener runs, so the listener can read the new
        // selection.
        if (clickInterface != null) {
            clickInterface.onConnectToggled(need);
        }
    }

    public void setClickInterface(AdviceLineClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    public interface AdviceLineClickInterface {
        void openPage(String url, boolean discount, boolean vpnOn);

        void onConnectToggled(boolean openVPN);
    }
}
