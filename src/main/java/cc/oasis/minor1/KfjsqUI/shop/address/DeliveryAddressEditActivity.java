/*
 * Form for adding or editing one delivery address, opened for a result. initViews reads the
 * operate mode and any existing address from the intent and fills the form when editing. Saving
 * validates the fields through collectForm and sends them through ServerApi on a background
 * executor, while deleting asks for confirmation first. Each server call reports to its own
 * Handler, which closes the progress view and parses the reply's "result" field. On 1 the handler
 * finishes with RESULT_OK and an address id under RESULT_ID_KEY; otherwise it shows an error
 * toast. The region is chosen in SelectKfjsqAddressFrag, which writes back regionCode and the area
 * label.
 */
package cc.oasis.minor1.KfjsqUI.shop.address;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.KfjsqEntity.ReceivingAddr;
import cc.oasis.minor1.KfjsqEntity.Region;
import cc.oasis.minor1.KfjsqUI.shop.SelectCountryKfjsqFrag;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.AsyncOperateCallBack;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;
import cc.oasis.minor1.viewKfjsq.SweetAlert.KfjsqCommonDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveryAddressEditActivity extends KfjsqBaseActivity implements View.OnClickListener {

    /**
     * Intent extras keys shared with the caller: the address to edit, the operate mode, whether
     * this is the user's first address, and the id returned in the result.
     */
    public static final String ADDRESS_KEY = "param_address";
    public static final String OPERATE_KEY = "param_operate";
    /**
     * Values for OPERATE_KEY. A missing extra counts as OPERATE_ADD.
     */
    public static final int OPERATE_ADD = 1;
    public static final int OPERATE_EDIT = 2;
    public static final String FIRST_ADD_KEY = "param_is_first_add";
    public static final String RESULT_ID_KEY = "param_result_id";
    private static final int REQUEST_CODE_ADD = 1;

    private EditText nameEdit;
    private EditText telEdit;
    TextView areaView;
    private EditText zipEdit;
    private EditText detailEdit;
    private SwitchCompat defaultSwitch;
    /**
     * Address passed in for editing, or null. collectForm copies its id, and the delete path sends
     * and returns that id.
     */
    private ReceivingAddr address;
    private int operate;

    AppMessageKfjsq messageView;
    /**
     * Region picked for the address. It comes from the edited address or from the region dialog,
     * and collectForm rejects the form while it is empty.
     */
    String regionCode;

    /**
     * Region list handed to the picker dialogs; areaHandler replaces its contents.
     */
    ArrayList<Region> regions = new ArrayList<>();

    /**
     * msg.what carries the call's error code and msg.obj the raw reply text.
     */
    Handler saveHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (messageView != null)
                messageView.cancelProgress();
            int errorCode = msg.what;
            // Stays -1 unless the reply parses, so a failed call, a parse error or any result
            // other than 1 all end in the save-error toast.
            int resultCode = -1;
            if (errorCode == AsyncOperateCallBack.ERROR_CODE_OK) {
                String result = (String) msg.obj;
                try {
                    JSONObject addressRes = JSON.parseObject(result);
                    resultCode = addressRes.getIntValue("result");
                    // For example, a reply of {"result":1,"id":57} returns 57 to the caller and
                    // closes the form, while {"result":0} keeps the form open and shows the toast.
                    if (resultCode == 1) {
                        long id = 0;
                        // If the id cannot be read, 0 is returned as the id.
                        try {
                            id = addressRes.getLongValue("id");
                        } catch (Exception jsonE) {
                        }
                        Logger.debug(className, "返回员工ID：" + id + ",response:" + result);
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_ID_KEY, id);
                        // The result is set before finish so the caller receives it in
                        // onActivityResult.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Logger.debug(className, "error:" + errorCode);
                    }

                } catch (Exception e) {
                    resultCode = -1;
                }

            }
            if (resultCode != 1) {
                ToastUtil.showBriefToastText(getBaseContext(), getString(R.string.address_save_err));
            }
            return false;
        }
    });

    /**
     * Only a reply that parses to a non-empty region list replaces regions and opens the picker.
     * An empty or unparsable reply keeps the old list and opens nothing.
     */
    Handler areaHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (messageView != null)
                messageView.cancelProgress();
            int errorCode = msg.what;

            if (errorCode == AsyncOperateCallBack.ERROR_CODE_OK) {
                String result = (String) msg.obj;
                try {
                    List<Region> tempList = JSON.parseArray(result, Region.class);
                    if (tempList != null && tempList.size() > 0) {
                        regions.clear();
                        regions.addAll(tempList);

                        showAddressDialog();
                    }

                } catch (Exception e) {
                    Logger.debug(className, "Exception:" + e.getMessage());
                }
            }

            return false;
        }
    });

    /**
     * The delete button is only acted on when address is set, so address.getId() below reads the
     * address that was just deleted.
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
                // The reply is trimmed before parsing, so surrounding whitespace does not break
                // the JSON parse.
                String result = ((String) msg.obj).trim();
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    Logger.debug(className, "address result:" + result);
                    resultCode = jsonObject.getIntValue("result");
                } catch (Exception je) {
                }

            }
            if (resultCode == 1) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_ID_KEY, address.getId());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtil.showBriefToastText(getBaseContext(), getString(R.string.address_del_err));
            }
            return false;
        }
    });

    /**
     * Checks fields in a fixed order: name, phone, region, zip code, detail. It stops at the first
     * empty one with a toast naming that field and returns null. Otherwise it returns a new
     * ReceivingAddr and leaves the edited address untouched.
     */
    private ReceivingAddr collectForm() {
        ReceivingAddr address = new ReceivingAddr();
        if (!TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            address.setLinkName(nameEdit.getText().toString().trim());
        } else {
            ToastUtil.showBriefToastText(this, getString(R.string.address_err_note) + getString(R.string.address_name_label));
            return null;
        }
        if (!TextUtils.isEmpty(telEdit.getText().toString().trim())) {
            address.setPhone(telEdit.getText().toString().trim());
        } else {
            ToastUtil.showBriefToastText(this, getString(R.string.address_err_note) + getString(R.string.address_tel_label));
            return null;
        }
        if (!TextUtils.isEmpty(regionCode)) {
            address.setRegionCode(regionCode);
        } else {
            ToastUtil.showBriefToastText(this, getString(R.string.address_err_note) + getString(R.string.address_area_label));
            return null;
        }
        if (!TextUtils.isEmpty(zipEdit.getText().toString().trim())) {
            address.setZipCode(zipEdit.getText().toString().trim());
        } else {
            ToastUtil.showBriefToastText(this, getString(R.string.address_err_note) + getString(R.string.address_zip_code_label));
            return null;
        }
        String tempDetailText = detailEdit.getText().toString().trim();
        // All line breaks are removed without a space, so "Block 5\nRoom 2" is sent as "Block
        // 5Room 2"; text that is only line breaks counts as empty.
        String detailText = tempDetailText.replaceAll("(\r\n|\r|\n|\n\r)", "");
        if (!TextUtils.isEmpty(detailText)) {
            address.setDetailAddr(detailText);
        } else {
            ToastUtil.showBriefToastText(this, getString(R.string.address_err_note) + getString(R.string.address_detail_label));
            return null;
        }

        // Editing keeps the existing id when there is one; otherwise 0 is sent.
        if (operate == DeliveryAddressEditActivity.OPERATE_EDIT && DeliveryAddressEditActivity.this.address != null) {
            address.setId(DeliveryAddressEditActivity.this.address.getId());
        } else {
            address.setId(0L);
        }

        // The default flag is taken as the switch stands; it is never checked or rejected.
        address.setDefaultAddr(defaultSwitch.isChecked());
        return address;
    }

    private void initViews() {
        messageView = new AppMessageKfjsq();

        nameEdit = (EditText) findViewById(R.id.id_et_address_name);
        telEdit = (EditText) findViewById(R.id.id_et_address_tel);
        areaView = (TextView) findViewById(R.id.id_tv_address_area);
        zipEdit = (EditText) findViewById(R.id.id_et_address_zip_code);
        detailEdit = (EditText) findViewById(R.id.id_et_address_detail);
        defaultSwitch = (SwitchCompat) findViewById(R.id.id_address_default_switch);
        TextView titleView = ((TextView) findViewById(R.id.actionbar_title));

        Intent intent = getIntent();
        // Mode and address are read before any view is filled, since the title, delete button and
        // form contents all depend on them.
        operate = intent.getIntExtra(OPERATE_KEY, DeliveryAddressEditActivity.OPERATE_ADD);
        address = (ReceivingAddr) intent.getSerializableExtra(ADDRESS_KEY);
        boolean isFirst = intent.getBooleanExtra(FIRST_ADD_KEY, false);

        if (operate == DeliveryAddressEditActivity.OPERATE_EDIT) {
            titleView.setText(R.string.address_edit_title);
            // Only edit mode shows the action-bar delete button; onClick still ignores it when no
            // address came with the intent.
            TextView delButton = (TextView) findViewById(R.id.action_bar_right);
            delButton.setText(R.string.address_del);
            delButton.setTextColor(ContextCompat.getColor(this, R.color.cl999999));
            delButton.setVisibility(View.VISIBLE);
            // In edit mode without an address, the form stays empty and collectForm sends id 0.
            if (address != null) {
                fillForm();
            }
        } else {
            titleView.setText(R.string.address_add_title);
            // The first address a user adds starts with the default switch on.
            if (isFirst) {
                defaultSwitch.setChecked(true);
            }
        }
    }

    private void fillForm() {
        nameEdit.setText(DeliveryAddressEditActivity.this.address.getLinkName());
        telEdit.setText(DeliveryAddressEditActivity.this.address.getPhone());
        zipEdit.setText(DeliveryAddressEditActivity.this.address.getZipCode());
        detailEdit.setText(DeliveryAddressEditActivity.this.address.getDetailAddr());
        defaultSwitch.setChecked(DeliveryAddressEditActivity.this.address.isDefaultAddr());
        areaView.setText(DeliveryAddressEditActivity.this.address.getClientAddressZ());
        // Copying regionCode lets an unchanged edit pass collectForm without picking the region
        // again.
        regionCode = DeliveryAddressEditActivity.this.address.getRegionCode();
    }

    /**
     * Moves focus from name to phone to zip code to detail on Done, Next or None. For any other
     * action, control falls through the later cases, whose checks test the same actionId and fail,
     * and ends at default with false. The detail field always gets false, leaving the keyboard's
     * own handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (v.getId()) {
                case R.id.id_et_address_name:
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                            || actionId == EditorInfo.IME_ACTION_NONE) {
                        telEdit.requestFocus();
                        return true;
                    }
                case R.id.id_et_address_tel:
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                            || actionId == EditorInfo.IME_ACTION_NONE) {
                        zipEdit.requestFocus();
                        return true;
                    }
                case R.id.id_et_address_zip_code:
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                            || actionId == EditorInfo.IME_ACTION_NONE) {
                        detailEdit.requestFocus();
                        return true;
                    }
                default:
                    return false;
            }
        }
    };

    private void bindListeners() {
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_address_select_country).setOnClickListener(this);
        findViewById(R.id.id_tv_save_use).setOnClickListener(this);
        findViewById(R.id.action_bar_right).setOnClickListener(this);
        nameEdit.setOnEditorActionListener(editorActionListener);
        telEdit.setOnEditorActionListener(editorActionListener);
        zipEdit.setOnEditorActionListener(editorActionListener);
        detailEdit.setOnEditorActionListener(editorActionListener);
    }

    private void submitAddress() {
        // Progress is shown before validation, so an invalid form has to cancel it again below.
        messageView.showProgressText(this, getString(R.string.common_loading));

        ReceivingAddr addr = collectForm();
        if (addr == null) {
            messageView.cancelProgress();
            return;
        }

        // The parameters are built on the main thread; the background task only makes the call,
        // and saveHandler gets the reply.
        final Map<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
        params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
        params.put("receivingAddr", addr);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new ServerApi().saveUserAddress(getApplicationContext(), params, saveHandler);
            }
        });
    }

    private void showAddressDialog() {
        // Any "AddressDialog" still registered is removed in the same transaction, so only one
        // picker is ever shown. show commits the transaction, and the back-stack entry lets Back
        // dismiss it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("AddressDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        SelectKfjsqAddressFrag addressFrag = SelectKfjsqAddressFrag.newInstance(regionCode, regions);
        addressFrag.setRegionSelectListener(new SelectKfjsqAddressFrag.RegionSelectListener() {
            @Override
            public void onRegionSelected(String code,String name) {
                // The chosen code and name replace both the value collectForm sends and the label
                // the user sees.
                regionCode = code;
                areaView.setText(name);
            }
        });
        addressFrag.show(ft, "AddressDialog");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.action_bar_right:
                if (address != null) {
                    showDeleteDialog(address);
                }
                break;
            case R.id.id_address_select_country:
                showAddressDialog();
                break;
            case R.id.id_tv_save_use:
                submitAddress();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Layout and views must be in place before bindListeners uses them. A failure in
            // either is logged rather than thrown.
            setContentView(R.layout.activity_delivery_address_edit);
            initViews();
            bindListeners();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(className, "err:" + e.getMessage());
        }
    }

    private void showDeleteDialog(final ReceivingAddr address) {
        // Confirming deletes the address this dialog was opened for.
        KfjsqCommonDlg deleteDlg = new KfjsqCommonDlg(this);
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

    private void loadAddresses(int sourceType) {
        if(sourceType == 1){
            messageView.showProgressText(this,getString(R.string.common_loading));
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new ServerApi().getRegionJson(getApplicationContext(), areaHandler);
            }
        });
    }

    private void showCountryDialog(Context context, DialogInterface.OnClickListener listener) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        SelectCountryKfjsqFrag newFragment = SelectCountryKfjsqFrag.newInstance(regionCode, regions);
        newFragment.setRegionSelectListener(new SelectCountryKfjsqFrag.RegionSelectListener() {
            @Override
            public void onRegionSelected(Region region) {
                String regionCode = region.getRegionCode() != null ? region.getRegionCode() : region.getRegionName();
                if(regionCode.equalsIgnoreCase("USA")){
                    ToastUtil.showBriefToastText(DeliveryAddressEditActivity.this,getString(R.string.usa_tips));
                }else{
                    ToastUtil.showBriefToastText(DeliveryAddressEditActivity.this,getString(R.string.community_feature_develop_tip));
                }
            }
        });
        newFragment.show(ft, "dialog");
    }

    final void deleteAddress(final ReceivingAddr address) {
        // Progress shown here is closed by deleteHandler when the reply arrives.
        Logger.debug(className, "删除地址" + address.getLinkName());
        messageView.showProgressText(this, getString(R.string.common_loading));
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // User id, token and address id are read on the background thread, and the reply
                // goes to deleteHandler.
                Map<String, Object> params = new HashMap<>();
                params.put("userId", UserSession.getInstance().getUserId(DeliveryAddressEditActivity.this));
                params.put("token", UserSession.getInstance().getToken(DeliveryAddressEditActivity.this));
                params.put("addressId", address.getId());
                new ServerApi().deleteUserAddress(getApplicationContext(), params, deleteHandler);
            }
        });

    }
}
