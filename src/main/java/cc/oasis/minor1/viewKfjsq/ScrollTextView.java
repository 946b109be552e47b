package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.oasis.minor1.commonKfjsq.util.SpeedinRouter;

import com.evtatix.ad.entity.AdsSdkContent;

/**
 * Scrolling one-line text ad: the text runs as a marquee, and a tap opens the ad content that was
 * set with it. Without content a tap does nothing.
 */
public class ScrollTextView extends MarqueeTextView {
    private AdsSdkContent adsSdkContent;

    public ScrollTextView(@NonNull Context context) {
        super(context);
        init();
    }

    public ScrollTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adsSdkContent != null) {
                    SpeedinRouter.openAdContent(adsSdkContent, getContext(), adsSdkContent.getCode());
                }
            }
        });
    }

    public void setAdsSdkContent(AdsSdkContent adsSdkContent) {
        this.adsSdkContent = adsSdkContent;
    }
}
