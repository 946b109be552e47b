package cc.oasis.minor1.viewKfjsq;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class VipKfjsqGoodsListView extends ListView {

  public VipKfjsqGoodsListView(Context context) {
    super(context);
  }

  public VipKfjsqGoodsListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // Measure with an unbounded height so every item is laid out inside a scrolling parent
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // 536870911 is Integer.MAX_VALUE >> 2, the largest size a MeasureSpec can hold.
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
  }

}
