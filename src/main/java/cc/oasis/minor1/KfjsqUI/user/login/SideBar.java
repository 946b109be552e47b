/*
 * A vertical letter index drawn as evenly spaced labels from the shared static sectionLetters
 * array. The touch's y position selects a slot, and each time the slot changes, the listener
 * receives its label and the optional popup TextView shows it. Release or cancel clears the
 * selection, the highlight and the popup. onDraw reads currentIndex, which the touch code sets, to
 * draw the touched label in the selected style.
 */
package cc.oasis.minor1.KfjsqUI.user.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cc.oasis.minor1.R;

public class SideBar extends View {
    /**
     * Shared by every SideBar and by PhonePrefixActivity, which overwrites element 0 with its hot
     * label. With 27 entries, both drawing and hit-testing split the view's height into 27 slots.
     */
    public static String[] sectionLetters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * -1 means no slot is touched. Otherwise it holds the slot last reported to the listener.
     */
    private int currentIndex = -1;
    private OnTouchingLetterChangedListener listener;
    private Paint paint = new Paint();
    private TextView dialogView;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 为SideBar设置显示字母的TextView
     */
    public void setTextView(TextView dialogView) {
        this.dialogView = dialogView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int pos_y = event.getAction();
        float currentPos = event.getY();
        int position = currentIndex;
        OnTouchingLetterChangedListener listener = this.listener;
        // Slot from the y position: with a height of 540 and y = 100, 100 / 540 * 27 = 5.0, which
        // is slot 5, "E". Positions past the bottom give 27 or more and are rejected by the range
        // check below.
        int lastIndex = (int)(currentPos / getHeight() * sectionLetters.length);
        // Every action other than ACTION_UP and ACTION_CANCEL counts as touching and highlights the bar.
        if (pos_y != MotionEvent.ACTION_UP && pos_y != MotionEvent.ACTION_CANCEL) {
            setBackgroundResource(R.color.colorPrimary);
            // The listener is called only when the slot changes, so moving within one slot reports
            // nothing new.
            if(position != lastIndex && lastIndex >= 0 && lastIndex < sectionLetters.length) {
                if(listener != null){
                    listener.onTouchingLetterChanged(sectionLetters[lastIndex]);
                }
                if(dialogView != null) {
                    dialogView.setText(sectionLetters[lastIndex]);
                    dialogView.setVisibility(VISIBLE);
                }
                this.currentIndex = lastIndex;
                invalidate();
            }
        } else {
            // On release or cancel the highlight and the letter popup go away, and no slot is selected.
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.currentIndex= -1;
            invalidate();
            if(dialogView != null) {
                dialogView.setVisibility(INVISIBLE);
            }
        }
        // Every event is consumed, so the whole gesture stays with the bar.
        return true;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        //单个字母的高度
        float letterHeight = (float) height / SideBar.sectionLetters.length;
        for(int i = 0; i < SideBar.sectionLetters.length; i++) {
            paint.setColor(Color.parseColor("#00BE99"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(30);
            //如果是当前正触摸的字母，则使用选中效果
            if(i == currentIndex){
                paint.setColor(Color.parseColor("#DFE4E3"));
                paint.setFakeBoldText(true);
            }
            // Each label is centered horizontally, with its baseline at the bottom of its slot.
            // For example, with 20-pixel slots, label 3 is drawn at y = 80.
            float textX = width / 2 - paint.measureText(sectionLetters[i]) / 2;
            float textY = letterHeight * i + letterHeight;
            canvas.drawText(sectionLetters[i], textX, textY, paint);
            // Resetting after every label stops the selected label's color and fake bold from
            // carrying into the next one. The loop applies the normal settings again at its top.
            paint.reset();
        }
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }
}
