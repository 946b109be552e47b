/*
 * Single-line text view that scrolls its text as a marquee without end. All three constructors
 * apply the same setup through setAttr. Because isFocused always reports true, scrolling does not
 * wait for real focus, and several instances can scroll at once.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(@NonNull Context context) {
        super(context);
        setAttr();
    }

    private void setAttr() {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);//设置跑马灯的模式，循环滚动
        setMarqueeRepeatLimit(-1);//marquee_forever 表示一直都在滚动，也可设置有限次数
        setSingleLine(true);//设置单行
    }

    public MarqueeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setAttr();
    }

    public MarqueeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttr();
    }
    //设定true，才能使跑马灯滚动起来
    @Override
    public boolean isFocused() {
        return true;
    }
}
