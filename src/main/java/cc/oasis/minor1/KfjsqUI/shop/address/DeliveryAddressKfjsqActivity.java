/*
 * Lists the user's delivery addresses and returns one to the caller as the activity result.
 * onCreate builds the views and the list, then readIntent takes the id to preselect and starts
 * AddressHelper.load. loadListener fills addresses, builds each region label and, when the
 * preselected id is found, finishes at once with that address. Rows can be edited or deleted, or
 * tapped to return them, possibly after setting them as default. Add and edit open
 * DeliveryAddressEditActivity for a result and reload afterwards. Delete and default changes go
 * through ServerApi on a background executor to Handlers that mark the state changed and reload.
 * Back sets the result through returnSelectedAddress.
 */
package cc.oasis.minor1.KfjsqUI.shop.address;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.swipe.SwipeLayout;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.ReceivingAddr;
import cc.oasis.minor1.KfjsqEntity.Region;
import cc.oasis.minor1.KfjsqEntity.RegionGroup;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.BaseAdapter;
import cc.oasis.minor1.adapter.BaseHolder;
import cc.oasis.minor1.commonKfjsq.util.AsyncOperateCallBack;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.PhoneUtil;
import cc.oasis.minor1.commonKfjsq.util.RegionManager;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.KfjsqErrView;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeliveryAddressKfjsqActivity extends KfjsqBaseActivity implements View.OnClickListener {

    /**
     * Extra holding the id of the address to preselect, plus the result keys for the returned
     * address and its state.
     */
    public static final String REQ_SELECT_ID_KEY = "param_req_select_id";
    public static final String RESULT_ADDRESS_KEY = "param_res_select_address";
    public static final String RESULT_STATE_KEY = "param_res_address_state";
    private static final int REQUEST_CODE_ADD = 257;
    /**
     * Used for both add and edit launches; onActivityResult treats both codes alike.
     */
    private static final int REQUEST_CODE_EDIT = 258;

    /**
     * Values sent under RESULT_STATE_KEY. state starts at 0. A successful load sets STATE_ADDED,
     * and a successful delete or default change sets STATE_CHANGED. Whichever ran last is what is
     * returned. The order form reads the state as AddressHelper's load state, so a loaded list is
     * ADDRESS_STATE_OK: the address that comes back is the chosen one.
     */
    public static final int STATE_UNCHANGED = 1;
    public static final int STATE_ADDED = AddressHelper.ADDRESS_STATE_OK;
    public static final int STATE_CHANGED = 3;

    RecyclerView addressList;
    /**
     * Wraps the row adapter to add a header spacer, so list refreshes go through this wrapper.
     */
    com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper wrapperAdapter;
    AppMessageKfjsq messageView;

    View emptyView;
    KfjsqErrView errView;
    TextView addButton;

    /**
     * Id to select: 0 means none. When it is positive and a load finds that id, the screen returns
     * that address at once.
     */
    long selectId;
    /**
     * False until a load fails or comes back empty while addresses is still empty. While it is
     * true, a tap returns the address without the set-default dialog.
     */
    boolean isSelectMode;

    /**
     * Address to return when selectId is set. It is filled by a matching load or by the
     * set-default dialog's confirm.
     */
    ReceivingAddr selectedAddress;

    List<ReceivingAddr> addresses = new ArrayList<>();
    List<ReceivingAddr> tempAddresses = new ArrayList<>();

    int state = 0;

    final String addressParamKey = "param_key_address";

    private void initView() {
        ((TextView) findViewById(R.id.id_tv_empty_note)).setText(R.string.address_empty_note);
        emptyView = findViewById(R.id.id_address_empty);

        errView = (KfjsqErrView) findViewById(R.id.id_address_err);
        addButton = (TextView) findViewById(R.id.id_address_add);
    }

    /**
     * With no selectId, returns the first default address, or null if there is none, with the
     * current state. It only sets the result, and the caller closes the screen. With a selectId it
     * calls finishWithAddress, which finishes by itself, and selectedAddress may still be null
     * there.
     */
    private void returnSelectedAddress() {
        Logger.debug(className, "关闭时，回调地址");
        Logger.debug(className, "mSelectId:" + selectId);

        if (selectId <= 0) {
            ReceivingAddr deliveryAddress = null;
            for (ReceivingAddr address : addresses) {
                if (address.isDefaultAddr()) {
                    deliveryAddress = address;
                    break;
                }
            }
            Intent data = new Intent();
            data.putExtra(RESULT_ADDRESS_KEY, deliveryAddress);
            data.putExtra(RESULT_STATE_KEY, state);
            Logger.debug(className, "state:" + state);
            setResult(RESULT_OK, data);
        } else {
            finishWithAddress(selectedAddress);
        }
    }

    private void setupList() {
        messageView = new AppMessageKfjsq();

        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.address_title);

        addressList = (RecyclerView) findViewById(R.id.recycler_delivery_address);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager .setOrientation(LinearLayoutManager.VERTICAL);
        addressList .setLayoutManager(linearLayoutManager );
        BaseAdapter<ReceivingAddr> adapter = new BaseAdapter<ReceivingAddr>(this,R.layout.item_delivery_address_swipe, addresses) {
            @Override
            public void convert(BaseHolder holder, ReceivingAddr deliveryAddress) {
                SwipeLayout swipeLayout = (SwipeLayout) holder.getView(R.id.swipe);
                // PullOut mode slides the hidden row actions out alongside the content when the
                // row is swiped.
                SwipeLayout.ShowMode mode = SwipeLayout.ShowMode.PullOut;
                swipeLayout.setShowMode(mode);
                swipeLayout.updateConstraint();

                // The two branches differ only in which of the two labels is visible; both send
                // taps on the row root to onAddressSelected with the row's address as the tag.
                if (deliveryAddress.isDefaultAddr()) {
                    holder.setVisible(R.id.id_tv_list_default_title, false);
                    holder.setViewTagOnClickListener(R.id.id_sv_ad_root,deliveryAddress, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onAddressSelected((ReceivingAddr) view.getTag());
                        }
                    });
                    holder.setVisible(R.id.id_tv_default_flag, true);
                } else {
                    holder.setVisible(R.id.id_tv_list_default_title, true);
                    holder.setVisible(R.id.id_tv_default_flag, false);
                    holder.setViewTagOnClickListener(R.id.id_sv_ad_root, deliveryAddress, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onAddressSelected((ReceivingAddr) view.getTag());
                        }
                    });
                }

                holder.setText(R.id.id_tv_ad_address_title, deliveryAddress.getClientAddressZ());
                holder.setText(R.id.id_tv_ad_address_detail_title, deliveryAddress.getDetailAddr());
                holder.setText(R.id.id_tv_ad_receiver, deliveryAddress.getLinkName() + "(收)");
                // Display only: a number starting with "+" is formatted in 3,4,4 groups after the
                // "+" when its digits start with 1, then the "+" is put back. A plain number
                // starting with 1 and under 12 characters, such as 13800000000, is formatted with
                // prefix 86. Anything else is shown unchanged.
                String phoneNo = deliveryAddress.getPhone();
                if (phoneNo.startsWith("+")) {
                    String phoneNoKfjsq = phoneNo.replace("+", "").trim();
                    if (phoneNoKfjsq.startsWith("1")) {
                        phoneNoKfjsq = PhoneUtil.formatPhoneNo(phoneNoKfjsq, "", "3,4,4", " ");
                    }
                    phoneNo = "+" + phoneNoKfjsq;
                } else if (phoneNo.startsWith("1") && phoneNo.length() < 12) {
                    phoneNo = PhoneUtil.formatPhoneNo(phoneNo, "86", "3,4,4", " ");
                }

                holder.setText(R.id.id_tv_ad_delivery_title, phoneNo);
                // The delete click below reads this address's index in addresses back from the
                // button's tag (the list's header row is not counted).
                holder.setId(R.id.id_address_del, addresses.indexOf(deliveryAddress));
                holder.setViewOnClickListener(R.id.id_address_del, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        ReceivingAddr deliveryAddress = addresses.get(position);
                        confirmDelete(deliveryAddress);
                    }
                });
                // Opens the edit screen with this row's address; onActivityResult reloads the list
                // when it returns RESULT_OK.
                holder.setViewTagOnClickListener(R.id.id_address_edit, deliveryAddress, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ReceivingAddr address = (ReceivingAddr) view.getTag();
                        Intent intent = new Intent(DeliveryAddressKfjsqActivity.this, DeliveryAddressEditActivity.class);
                        intent.putExtra(DeliveryAddressEditActivity.OPERATE_KEY, DeliveryAddressEditActivity.OPERATE_EDIT);
                        intent.putExtra(DeliveryAddressEditActivity.ADDRESS_KEY, address);
                        startActivityForResult(intent, REQUEST_CODE_EDIT);
                    }
                });
            }
        };
        wrapperAdapter = new com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper(adapter);
        addressList.setAdapter(wrapperAdapter);

        View header = new View(this);
        // A 16 dp transparent spacer added as the list header, placed above the first row.
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceInfo.dp2px(this, 16.0F)));
        header.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        wrapperAdapter.addHeaderView(header);
        adapter.notifyDataSetChanged();
    }

    private void readIntent() {
        // A missing extra gives 0, so nothing is preselected. The first load starts only after the
        // list and listeners exist.
        selectId = getIntent().getLongExtra(REQ_SELECT_ID_KEY, 0);
        loadAddresses();
    }

    private void bindListeners() {
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        addButton.setOnClickListener(this);

        errView.setRetryListener(new KfjsqErrView.RetryListener() {
            @Override
            public void onRetry() {
                loadAddresses();
            }
        });
    }

    final void loadAddresses() {
        // The progress shown here is cancelled in loadListener, whatever the result.
        messageView.showProgressText(DeliveryAddressKfjsqActivity.this, getString(R.string.common_loading));
        AddressHelper.load(getApplicationContext(), loadListener);
    }

    AddressHelper.AddressSelectListener loadListener = new AddressHelper.AddressSelectListener() {
        @Override
        public void onAddressSelect(List<ReceivingAddr> addressesKfjsq, int addressState) {
            Logger.debug(className, "选择了地址:");
            messageView.cancelProgress();
            if (addressState == AddressHelper.ADDRESS_STATE_OK) {
                // Set even when the list is null, so a successful load always replaces any earlier
                // STATE_CHANGED. A delete or default change that reloads successfully therefore
                // ends at STATE_ADDED.
                state = STATE_ADDED;
                if (addressesKfjsq == null) {
                    return;
                }
                if (addressesKfjsq.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    errView.setVisibility(View.GONE);
                }

                ReceivingAddr selected = null;
                if (selectId > 0) {
                    // Finds the preselected address by id in the freshly loaded list; the first
                    // match wins.
                    for (ReceivingAddr deliveryAddress : addressesKfjsq) {
                        if (selectId == deliveryAddress.getId()) {
                            selected = deliveryAddress;
                            break;
                        }
                    }
                }

                // The contents are replaced, not the list object, because the row adapter holds
                // this same list.
                addresses.clear();
                addresses.addAll(addressesKfjsq);

                for (ReceivingAddr deliveryAddress : addressesKfjsq) {
                    // Rebuilds each address's region label before the rows are drawn or the
                    // address is returned.
                    fillAreaName(deliveryAddress, RegionManager.getInstance().getRegionGroups(getApplicationContext()));
                }


                // A found preselection closes the screen right away, so the list is not refreshed
                // in that case.
                if (selected != null) {
                    selectedAddress = selected;
                    finishWithAddress(selectedAddress);
                } else {
                    wrapperAdapter.notifyDataSetChanged();
                }
            } else {
                Logger.debug(className, "加载地址");
                // A failed or empty load only switches to the empty or error view when nothing has
                // been loaded yet. Otherwise the rows already shown stay as they are.
                isSelectMode = addresses.size() <= 0;
                if (isSelectMode && (addressState == AddressHelper.ADDRESS_STATE_EMPTY || addressState == AddressHelper.ADDRESS_STATE_ERROR)) {
                    Logger.debug(className, "此界面");
                    wrapperAdapter.notifyDataSetChanged();
                    if (addressState == AddressHelper.ADDRESS_STATE_ERROR) {
                        errView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Logger.debug(className, "在此之后弹出刷新失败提示框只是提示刷新失败，不做数据处理");
                }
            }
        }
    };
    AddressHelper.AddressLoadListener retryListener = new AddressHelper.AddressLoadListener() {
        @Override
        public boolean isValid() {
            return !DeliveryAddressKfjsqActivity.this.isFinishing();
        }

        @Override
        public void onStart() {
            messageView.showProgressText(DeliveryAddressKfjsqActivity.this, getString(R.string.common_loading));
        }

        @Override
        public void onFinish() {
            messageView.cancelProgress();
        }

        @Override
        public void onAddressLoad(int loadState) {
            if (loadState == AddressHelper.ADDRESS_STATE_EMPTY) {
                ToastUtil.showBriefToastText(DeliveryAddressKfjsqActivity.this, getString(R.string.address_retry_empty));
            }
        }
    };
    /**
     * Same reply parsing as the edit screen: only a reply whose "result" is 1 counts as a deleted
     * address, and anything else shows the delete-error toast.
     */
    Handler deleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (messageView != null)
                messageView.cancelProgress();
            int errorCode = msg.what;
            int resultCode = -1;
            Logger.debug(className, "address errorCode:" + errorCode);
            if (errorCode == AsyncOperateCallBack.ERROR_CODE_OK) {
                String result = ((String) msg.obj).trim();
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    Logger.debug(className, "address result:" + result);
                    resultCode = jsonObject.getIntValue("result");
                } catch (Exception je) {
                }

            }
            if (resultCode == 1) {
                state = STATE_CHANGED;
                // Reloads so the deleted row disappears; the reload also closes the progress it
                // shows.
                loadAddresses();
            } else {
                ToastUtil.showBriefToastText(DeliveryAddressKfjsqActivity.this, getString(R.string.address_del_err));
            }
            return false;
        }
    });
    /**
     * A reply with "result" 1 marks the state changed, confirms with a toast and reloads; anything
     * else shows the change-failure toast.
     */
    Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (messageView != null)
                messageView.cancelProgress();
            int errorCode = msg.what;
            int resultCode = -1;
            if (errorCode == AsyncOperateCallBack.ERROR_CODE_OK) {
                String result = ((String) msg.obj).trim();
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    resultCode = jsonObject.getIntValue("result");
                } catch (Exception je) {
                }

            }
            if (resultCode == 1) {
                state = STATE_CHANGED;
                ToastUtil.showBriefToastText(getApplicationContext(), getString(R.string.address_change_suc));
                loadAddresses();
            } else {
                ToastUtil.showBriefToastText(DeliveryAddressKfjsqActivity.this, getString(R.string.address_change_fail));
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add and edit are handled alike. A positive returned id becomes selectId, so the reload
        // returns that address at once. For example, an edit saved as id 57 finishes with 57. A
        // delete done from the edit screen returns the deleted id, which the reload cannot find,
        // so the list is shown instead.
        if ((REQUEST_CODE_ADD == requestCode || REQUEST_CODE_EDIT == requestCode)) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    long resultId = data.getLongExtra(DeliveryAddressEditActivity.RESULT_ID_KEY, 0);
                    Logger.debug(className, "result id" + resultId);
                    if (resultId > 0) {
                        selectId = resultId;
                    }
                }
                loadAddresses();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_btn:
                returnSelectedAddress();
                finish();
                break;
            case R.id.id_address_add:
                Intent intent = new Intent(DeliveryAddressKfjsqActivity.this, DeliveryAddressEditActivity.class);
                intent.putExtra(DeliveryAddressEditActivity.OPERATE_KEY, DeliveryAddressEditActivity.OPERATE_ADD);
                // With no addresses loaded, the edit screen is told this is the first address and
                // starts with its default switch on.
                intent.putExtra(DeliveryAddressEditActivity.FIRST_ADD_KEY, addresses.size() <= 0);
                startActivityForResult(intent, REQUEST_CODE_EDIT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);
        initView();
        setupList();
        bindListeners();
        readIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set here, and the back key's default handling that follows closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnSelectedAddress();
        }
        return super.onKeyDown(keyCode, event);
    }

    final void deleteAddress(final ReceivingAddr address) {
        Logger.debug(className, "删除地址" + address.getLinkName());
        messageView.showProgressText(this, getString(R.string.common_loading));
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // User id and token are read on the background thread; deleteHandler gets the
                // reply.
                long userId = UserSession.getInstance().getUserId(DeliveryAddressKfjsqActivity.this);
                String token = UserSession.getInstance().getToken(DeliveryAddressKfjsqActivity.this);
                new ServerApi().deleteUserAddress(getApplicationContext(), address, userId, token, deleteHandler);
            }
        });
    }

    final void confirmDelete(final ReceivingAddr address) {
        KfjsqCommonDlg deleteDlg = new KfjsqCommonDlg(this);
        // Only confirming the dialog sends the delete.
        deleteDlg.setTitleText(getString(R.string.address_del_note), false)
                .setConfirmText(getString(R.string.common_confirm))
                .setCancelText(getString(R.string.common_cancel))
                .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String content) {
                        deleteAddress(address);
                    }
                }).show();
    }

    /**
     * Sends the tapped address unchanged to ServerApi.editUserAddress, and updateHandler gets the
     * reply.
     */
    private void updateAddress(final ReceivingAddr address) {
        Logger.debug(className, "修改地址" + address.getLinkName());
        messageView.showProgressText(this, getString(R.string.common_loading));
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new ServerApi().editUserAddress(getApplicationContext(), address, UserSession.getInstance().getUserId(getApplicationContext()), UserSession.getInstance().getToken(getApplicationContext()), updateHandler);
            }
        });
    }

    /**
     * Always closes the screen, returning the given address, null included, with the current
     * state.
     */
    final void finishWithAddress(ReceivingAddr address) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_ADDRESS_KEY, address);
        intent.putExtra(RESULT_STATE_KEY, state);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Finds the region group whose code matches the address's region code. It starts at that code,
     * records the matching region's name and moves to its parent code, taking at most
     * regions.size() steps. The names are reversed and joined with a trailing space. For example,
     * regions C (parent B), B (parent A) and A collect C, B, A, which becomes "A B C ". With no
     * matching group, the address keeps its old label.
     */
    private void fillAreaName(ReceivingAddr deliveryAddress, List<RegionGroup> groups) {
        StringBuilder localNameBuilder = new StringBuilder();
        for (RegionGroup regionGroup : groups) {
            if (deliveryAddress.getRegionCode().equalsIgnoreCase(regionGroup.getRegionCode())) {
                List<Region> regions = regionGroup.getRegions();
                List<String> tempRegionName = new ArrayList<>();
                String tempCode = regionGroup.getRegionCode();
                // walk from the address region up through its parents
                for (int i = 0, length = regions.size(); i < length; i++) {
                    for (Region temp : regions) {
                        if (tempCode.equalsIgnoreCase(temp.getRegionCode())) {
                            tempRegionName.add(temp.getRegionName());
                            tempCode = temp.getParentCode();
                            break;
                        }
                    }

                }

                Collections.reverse(tempRegionName);
                for (String name : tempRegionName) {
                    localNameBuilder.append(name);
                    localNameBuilder.append(" ");
                }
                break;
            }
        }
        if (!TextUtils.isEmpty(localNameBuilder.toString())) {
            deliveryAddress.setClientAddressZ(localNameBuilder.toString());
        }
    }

    /**
     * While isSelectMode is true, a tap returns the address directly. Otherwise a dialog offers to
     * make it the default: confirming stores it as selectedAddress and sends the update, and
     * cancelling returns the address without any change.
     */
    final void onAddressSelected(final ReceivingAddr address) {
        Logger.debug(className, "选择item");
        if (isSelectMode) {
            finishWithAddress(address);
        } else {
            KfjsqCommonDlg setDefaultDlg = new KfjsqCommonDlg(this);
            setDefaultDlg.setTitleText(getString(R.string.fill_set_default_note), false)
                    .setConfirmText(getString(R.string.fill_set_default))
                    .setCancelText(getString(R.string.common_cancel))
                    .setSureClickListener(new KfjsqCommonDlg.onSureClickListener() {
                        @Override
                        public void onSure(String content) {
                            selectedAddress = address;
                            updateAddress(address);
                        }
                    })
                    .setCancelClickListener(new KfjsqCommonDlg.onCancelClickListener() {
                        @Override
                        public void onCancel() {
                            finishWithAddress(address);
                        }
                    }).show();
        }

    }
}
