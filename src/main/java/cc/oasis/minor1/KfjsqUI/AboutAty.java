/*
 * Shows an about screen with the app version, a WeChat account row and links to the service and
 * privacy agreements. onCreate inflates the layout, and initViews fills the labels and makes the
 * activity the click listener for the back button, the WeChat row and both agreement rows. onClick
 * routes by view id: back closes the screen, each agreement row opens DefaultWebViewActivity with
 * a localized title and a URL from ServicePath, and the WeChat row copies the account name to the
 * clipboard. Every click, handled or not, is then reported to TutorDataAutoTrackHelper.
 */
package cc.oasis.minor1.KfjsqUI;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cc.oasis.minor1.KfjsqBaseActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.ServicePath;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class AboutAty extends KfjsqBaseActivity implements View.OnClickListener {
    private void initViews() {
        TextView tvActionTitle = (TextView) findViewById(R.id.actionbar_title);
        if (tvActionTitle != null) {
            tvActionTitle.setText(R.string.mine_about);
        }
        TextView versionNumTv = (TextView) findViewById(R.id.app_version_name);
        String version = DeviceInfo.getVersionName(this);
        // The label is the localized prefix, one space, then the version name that DeviceInfo
        // reads for this context.
        versionNumTv.setText(getString(R.string.version_num_label) + " " + version);

        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

        //隐藏
        findViewById(R.id.about_score_app).setVisibility(View.GONE);
        findViewById(R.id.official_we_chat_rl).setOnClickListener(this);
        findViewById(R.id.about_private_protocol).setOnClickListener(this);//隐私协议
        findViewById(R.id.about_service_protocol).setOnClickListener(this);//服务协议

    }

    /**
     * 复制微信公众号
     */
    private void copyWeChatAccount() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null and the text is the account string from resources; it replaces
        // whatever primary clip the clipboard held before.
        cmb.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.we_chat_account)));
        ToastUtil.showLongToastText(this, getString(R.string.about_copy_we_chat));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_about);
        // initViews must run after setContentView, because each findViewById lookup depends on the
        // inflated layout.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    @TutorDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.about_service_protocol:
                DefaultWebViewActivity.start(this, getString(R.string.user_regist_protocol_4_1), ServicePath.getHtmlUrl(getApplicationContext(), ServicePath.HtmlUrlEnum.UserAgreement));
                break;
            case R.id.about_private_protocol:
                DefaultWebViewActivity.start(this, getString(R.string.user_regist_protocol_2_1), ServicePath.getHtmlUrl(getApplicationContext(), ServicePath.HtmlUrlEnum.PrivateProtocol));
                break;
            case R.id.official_we_chat_rl:
                copyWeChatAccount();
                break;
            default:
                break;
        }
        // Placed after the switch so that every click is tracked, including ids that fall to the
        // default branch.
        TutorDataAutoTrackHelper.trackViewOnClick(v);
    }
}
