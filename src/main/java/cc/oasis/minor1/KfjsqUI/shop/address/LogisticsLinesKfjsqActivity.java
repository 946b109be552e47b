/*
 * Lets the user pick one freight line from a list supplied by the caller and returns it as the
 * activity result. start() launches for a result with the preselected index and a copy of the
 * list. initData reads both and finishes at once when the list is missing or empty. Tapping a row
 * puts that Freight under RES_PARAM_FREIGHT with RESULT_OK and closes, while the note link opens a
 * web page.
 */
package cc.oasis.minor1.KfjsqUI.shop.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.Freight;
import cc.oasis.minor1.KfjsqUI.KfjsqWebViewActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.ServicePath;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LogisticsLinesKfjsqActivity extends KfjsqBaseActivity implements View.OnClickListener {
    /**
     * Extra keys stay private so callers go through start(); the caller reads the chosen item back
     * with RES_PARAM_FREIGHT.
     */
    private static final String PARAM_SELECT_TYPE = "param_select_type", PARAM_FREIGHT_LIST = "param_freight_list",
            PARAM_REQ_CODE = "param_req_code";
    public static final String RES_PARAM_FREIGHT = "res_param_freight";

    private RecyclerView recyclerView;
    private CommonAdapter<Freight> adapter;
    private List<Freight> freightList = new ArrayList<>();
    /**
     * Index passed in by the caller; the row at this index shows the note and the grey layout.
     */
    private int selectType;

    /**
     * Row that shows the check mark; it starts equal to selectType.
     */
    int selectedIndex = 0;

    private void initData() {
        Intent intent = getIntent();
        // A missing extra defaults to 0, so the first row is both checked and annotated.
        selectedIndex = selectType = intent.getIntExtra(PARAM_SELECT_TYPE, 0);
        ArrayList freights = (ArrayList) intent.getSerializableExtra(PARAM_FREIGHT_LIST);
        if (freights != null && freights.size() > 0) {
            freightList.addAll(freights);
        } else {
            // finish() only schedules the close, so the code below still runs and notifies the
            // adapter over the empty list.
            finish();
        }

        adapter.notifyDataSetChanged();
    }

    private void initRecycler() {
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.select_logistics_title);

        recyclerView = (RecyclerView) findViewById(R.id.id_logistics_lines);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonAdapter<Freight>(this, R.layout.layout_logistics_line, freightList) {
            @Override
            protected void convert(ViewHolder holder, final Freight item, final int position) {
                holder.setText(R.id.id_logistics_line_txt_name, item.getFreightInfo());
                // A tap picks the line and returns it.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set for completeness, but the activity finishes right after, so the
                        // check mark is not redrawn.
                        selectedIndex = position;
                        Intent data = new Intent();
                        // The item is put on the result intent as an extra.
                        data.putExtra(RES_PARAM_FREIGHT, item);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });

                // Visibility is set on every bind, so recycled rows do not keep a stale check
                // mark.
                holder.setVisible(R.id.id_logistics_line_iv_check, selectedIndex == position);

                if (selectType != position) {
                    holder.setVisible(R.id.id_logistics_line_txt_note, false);
                    holder.setVisible(R.id.id_layout_other_freight_gray, false);
                } else {
                    holder.setVisible(R.id.id_logistics_line_txt_note, true);
                    holder.setVisible(R.id.id_layout_other_freight_gray, true);
                }
            }

        };
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_logistics_note).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_logistics_select);
        initRecycler();
        // initRecycler must run first, because initData notifies the adapter it creates.
        initData();
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_logistics_note:
                // Opens the note page with an empty title.
                KfjsqWebViewActivity.openWebPageSimple(this, "", ServicePath.LOGISTICS_NOTE_URL);
                break;
        }
    }

    public static void start(Activity ctx, int reqCode, int selectedType, List<Freight> freights) {
        Intent intent = new Intent(ctx, LogisticsLinesKfjsqActivity.class);
        intent.putExtra(PARAM_SELECT_TYPE, selectedType);
        if (freights != null && freights.size() > 0) {
            ArrayList list = new ArrayList();
            list.addAll(freights);
            intent.putExtra(PARAM_FREIGHT_LIST, list);
        }

        // The result returns to ctx's onActivityResult under reqCode.
        ctx.startActivityForResult(intent, reqCode);
    }

}
