/*
 * Shows a dialog listing countries for the user to pick one. newInstance stores the current choice
 * and an optional region list in the arguments, and onCreate reads them back. populateCountries
 * fills the list once the view exists. With no regions given, it builds them from a string-array
 * resource that holds names only. A tap reports the region to the listener set by
 * setRegionSelectListener and then closes the dialog.
 */
package cc.oasis.minor1.KfjsqUI.shop;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.oasis.minor1.KfjsqEntity.Region;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.Logger;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家列表弹框
 */
public class SelectCountryKfjsqFrag extends DialogFragment{
    private RecyclerView countryList;
    static final String TAG = SelectCountryKfjsqFrag.class.getSimpleName();
    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are assumed present, which newInstance always ensures. The regions may still
        // be null.
        selectedCountry = getArguments().getString(ARG_SELECTED);
        regions = (ArrayList<Region>) getArguments().getSerializable(ARG_REGIONS);
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frag_select_country, container);
        countryList = (RecyclerView) contentView.findViewById(R.id.id_lv_country);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug(TAG, "onViewCreated()");
        populateCountries();
    }

    private void populateCountries() {
        // The resource fallback sets only names, so with these regions the check mark can only
        // match by name.
        if(regions == null || regions.size() <= 0) {
            String[] list = getResources().getStringArray(R.array.stripePayCountryList);
            Logger.debug(TAG, "list:" + list.length);
            regions = new ArrayList<>();
            for (String name : list) {
                Region region = new Region();
                region.setRegionName(name);
                regions.add(region);
            }
        }
        countryList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the fragment so that selectedCountry and listener are read when rows
        // are bound or tapped, not copied.
        RecyclerView.Adapter adapter = new CountryAdapter(this, getContext(), R.layout.item_pay_country, regions);
        countryList.setAdapter(adapter);
    }


    /**
     * Compared, ignoring case, with either a region's code or its name. A null value marks no row.
     */
    String selectedCountry;

    ArrayList<Region> regions;

    private static final String ARG_SELECTED = "arg_selected";
    private static final String ARG_REGIONS = "arg_regions";

    public static SelectCountryKfjsqFrag newInstance(String selected, ArrayList<Region> regions) {
        Bundle args = new Bundle();
        args.putString(ARG_SELECTED, selected);
        args.putSerializable(ARG_REGIONS, regions);

        SelectCountryKfjsqFrag instance = new SelectCountryKfjsqFrag();
        instance.setArguments(args);
        return instance;
    }

    /**
     * The listener may be null; a tap then just closes the dialog.
     */
    RegionSelectListener listener;

    public void setRegionSelectListener(RegionSelectListener listener) {
        this.listener = listener;
    }

    public interface RegionSelectListener {
        void onRegionSelected(Region region);
    }

    /** The countries; the chosen one is marked, and a tap reports it and closes the dialog. */
    static final class CountryAdapter extends CommonAdapter<Region> {
        private final SelectCountryKfjsqFrag fragment;

        CountryAdapter(SelectCountryKfjsqFrag fragment, Context context, int layoutId, List<Region> regions) {
            super(context, layoutId, regions);
            this.fragment = fragment;
        }

        @Override
        protected void convert(ViewHolder holder, final Region region, int position) {
            holder.setText(R.id.id_tv_country_name, region.getRegionName());
            String selected = fragment.selectedCountry;
            // Example: a selected value of "de" checks a region whose code is "DE" and also one
            // whose name is "De".
            holder.setVisible(R.id.id_iv_country_check, selected != null
                    && (selected.equalsIgnoreCase(region.getRegionCode()) || selected.equalsIgnoreCase(region.getRegionName())));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragment.listener != null) {
                        fragment.listener.onRegionSelected(region);
                    }
                    // Dismissing this way does not throw if the tap comes after the host has saved
                    // its state.
                    fragment.dismissAllowingStateLoss();
                }
            });
        }
    }
}
