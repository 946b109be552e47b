/*
 * ViewGroup that shows a string one character at a time. start creates one TextView per character
 * and schedules each to be added and animated after a growing delay. onLayout places the children
 * left to right in the order they were added, and onMeasure takes its own size straight from the
 * parent's measure specs. Text and colour are read from the jumpFont styleable only in the
 * two-argument constructor.
 */
package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cc.oasis.minor1.R;

public class CTextView extends ViewGroup {
    private static String TAG = "CTextView";

    private String text = "---";
    private int textColor = 0xff000000;
    private Context context;


    public CTextView(Context context) {
        super(context);
        this.context = context;
    }

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is the text and index 1 the colour; if no text is set, text becomes null and
        // start returns without doing anything.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.jumpFont);
        //获取自定义属性和默认值
        text = a.getString(0);
        textColor = a.getColor(1, textColor);
        a.recycle();
        this.context = context;
    }

    public CTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private int measureHeight(int paramInt) {
        int i = View.MeasureSpec.getMode(paramInt);
        int j = View.MeasureSpec.getSize(paramInt);
        // UNSPECIFIED gives 0, as does the identical measureWidth, so the view only gets a size
        // under a bounded parent spec.
        return (i == View.MeasureSpec.EXACTLY) ? j : (i == View.MeasureSpec.AT_MOST) ? j : 0;
    }

    private int measureWidth(int paramInt) {
        int i = View.MeasureSpec.getMode(paramInt);
        int j = View.MeasureSpec.getSize(paramInt);
        return (i == View.MeasureSpec.EXACTLY) ? j : (i == View.MeasureSpec.AT_MOST) ? j : 0;
    }

    @Override
    protected void onLayout(boolean bool, int left, int top, int right, int bottom) {
        int pos = 0;
        int mCount = getChildCount();
        for (int i = 0; i < mCount; i++) {
            View child = this.getChildAt(i);
            int height = child.getMeasuredHeight();
            // Positions are relative to this view: every child has top 0 and children sit edge to
            // edge, so widths 20 and 30 give x ranges 0 to 20 and 20 to 50.
            child.layout(pos, 0, pos + child.getMeasuredWidth(), height);
            pos += child.getMeasuredWidth();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Start jump
     */
    public void start(final int textSize, int delayMillis) {
        if (text == null || text.isEmpty()) {
            return;
        }
        char[] chars = text.toCharArray();
        // time grows by delayMillis for each character, so with a delay of 100 the third character
        // appears at 200 ms.
        for (int n = 0, length = chars.length, time = 0; n < length; n++, time += delayMillis) {
            final TextView textView = new TextView(context);
            textView.setText(String.valueOf(chars[n]));
            textView.setTextSize(textSize);
            textView.setTextColor(textColor);

            // Each character gets a new Handler bound to the calling thread's looper, so start
            // must be called from a thread that has a looper, normally the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Calling start again adds a second set of children after the first,
                        // because earlier views are never removed.
                        addView(textView);
                        Animation translateAnimation = AnimationUtils.loadAnimation(context, R.anim.myanim);
                        textView.startAnimation(translateAnimation);
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            }, time);
        }
    }
}
