/*
 * A ClickableSpan that opens one of two legal pages in KfjsqWebViewActivity, chosen by the content
 * code given at construction.
 */
package cc.oasis.minor1.viewKfjsq;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cc.oasis.minor1.KfjsqUI.KfjsqWebViewActivity;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.util.ServicePath;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

public class TextClick extends ClickableSpan {
    private int content;
    private Activity activity;
    public TextClick(Activity activity, int content){
        this.content = content;
        this.activity = activity;
    }
    @Override
    @TutorDataInstrumented
    public void onClick(View view) {
        // Code 123 opens the privacy protocol and 456 the user agreement, each passing a title
        // string and a URL from ServicePath as the web_title and web_url extras; any other code
        // opens nothing, but the click is still tracked.
        if(content == 123){
            Intent intent = new Intent(activity, KfjsqWebViewActivity.class);
            intent.putExtra("web_title", activity.getString(R.string.user_regist_protocol_2_1));
            intent.putExtra("web_url", ServicePath.getHtmlUrl(activity, ServicePath.HtmlUrlEnum.PrivateProtocol));
            activity.startActivity(intent);
        }else if(content == 456){
            Intent intent = new Intent(activity, KfjsqWebViewActivity.class);
            intent.putExtra("web_title", activity.getString(R.string.user_regist_protocol_4_1));
            intent.putExtra("web_url", ServicePath.getHtmlUrl(activity, ServicePath.HtmlUrlEnum.UserAgreement));
            activity.startActivity(intent);
        }
        TutorDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void updateDrawState(TextPaint ds) {

    }
}
