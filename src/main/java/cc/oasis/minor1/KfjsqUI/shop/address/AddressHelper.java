package cc.oasis.minor1.KfjsqUI.shop.address;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqEntity.ReceivingAddr;
import cc.oasis.minor1.KfjsqEntity.RegionGroup;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.RegionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user's delivery addresses, with the region chains of their areas, off the main
 * thread and hands them over on it.
 */
public class AddressHelper {

    /** Addresses were loaded and there is at least one. */
    public static final int ADDRESS_STATE_OK = 3;
    /** The request succeeded and the user has no address. */
    public static final int ADDRESS_STATE_EMPTY = 2;
    /** The request failed. */
    public static final int ADDRESS_STATE_ERROR = 1;

    public interface AddressSelectListener {
        void onAddressSelect(List<ReceivingAddr> addresses, int addressState);
    }

    public interface AddressLoadListener {
        boolean isValid();

        void onStart();

        void onFinish();

        void onAddressLoad(int loadState);
    }

    public interface GetRegionCallback {
        void onSuccess(String tip, List<RegionGroup> regionGroups);

        void onFail();
    }

    /**
     * Loads the addresses: ADDRESS_STATE_OK with the list, ADDRESS_STATE_EMPTY with an empty list,
     * ADDRESS_STATE_ERROR with null. The region chains of the addresses are kept in RegionManager
     * before the listener runs.
     */
    public static void load(Context context, final AddressSelectListener listener) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerApi api = new ServerApi();
                ServerData<List<ReceivingAddr>> data = api.getAddressList(app);
                final List<ReceivingAddr> addresses;
                final int state;
                if (data == null || data.getStatus() != 1) {
                    addresses = null;
                    state = ADDRESS_STATE_ERROR;
                } else {
                    addresses = data.getFields() == null ? new ArrayList<ReceivingAddr>() : data.getFields();
                    state = addresses.isEmpty() ? ADDRESS_STATE_EMPTY : ADDRESS_STATE_OK;
                    List<String> codes = new ArrayList<>();
                    for (ReceivingAddr address : addresses) {
                        if (!TextUtils.isEmpty(address.getRegionCode()) && !codes.contains(address.getRegionCode())) {
                            codes.add(address.getRegionCode());
                        }
                    }
                    if (!codes.isEmpty()) {
                        ServerData<List<RegionGroup>> groups = api.getRegionGroups(app, codes);
                        if (groups != null && groups.getStatus() == 1 && groups.getFields() != null) {
                            RegionManager.getInstance().putRegionGroups(groups.getFields());
                        }
                    }
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAddressSelect(addresses, state);
                    }
                });
            }
        });
    }

    /** The order form's name for load. */
    public static void loadAddress(Context context, AddressSelectListener listener) {
        load(context, listener);
    }

    /** The region chains of the codes, top level first in each chain's order of the server. */
    public static void getRegions(Context context, final List<String> codes, final GetRegionCallback callback) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ServerData<List<RegionGroup>> data = new ServerApi().getRegionGroups(app, codes);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null && data.getStatus() == 1 && data.getFields() != null && !data.getFields().isEmpty()) {
                            RegionManager.getInstance().putRegionGroups(data.getFields());
                            callback.onSuccess(data.getMsg(), data.getFields());
                        } else {
                            callback.onFail();
                        }
                    }
                });
            }
        });
    }
}
