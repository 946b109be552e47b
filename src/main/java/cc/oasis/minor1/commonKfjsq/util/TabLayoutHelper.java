/*
 * Gives each tab of a TabLayout a custom view that shows a label from the list, then animates the
 * selected tab up and the other tabs down. Call setupTabs after the tabs exist; it reads the
 * current selection and applies the animations to match it.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cc.oasis.minor1.R;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class TabLayoutHelper {

  private Context context;
  private TabLayout tabLayout;
  private List<String> labels;

  public TabLayoutHelper(Context context, TabLayout tabLayout, List<String> labels) {
    this.context = context;
    this.tabLayout = tabLayout;
    this.labels = labels;
  }

  /**
   * The selected state is set only on the title TextView, so the layout can style the selected and
   * unselected labels differently.
   */
  private View createTabView(int index, int selectIndex) {
    View indicator = LayoutInflater.from(context).inflate(R.layout.tabview_vip, null);
    TextView textView = indicator.findViewById(R.id.id_lab_title);
    textView.setText(labels.get(index));
    textView.setSelected((index == selectIndex));
    return indicator;
  }

  /**
   * Animates the scale from 1 to 0.9 over 200 ms, with alpha tied to the scale: at 1 alpha is 1,
   * and at 0.9 alpha is 1 - 5 * 0.1 = 0.5.
   */
  public void shrinkTab(final TabLayout.Tab tab) {
    View v = tab.getCustomView();
    ObjectAnimator scale = ObjectAnimator.ofFloat(v, "", 1, 0.9f).setDuration(200);
    scale.start();
    scale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        v.setAlpha(1 - 5 * (1 - scale));
        v.setScaleX(scale);
        v.setScaleY(scale);
      }
    });
  }

  /**
   * Animates the scale from 1 to 1.1 over 200 ms while alpha rises with it: at 1 alpha is 0.5, at
   * 1.05 it is 0.75, and at 1.1 it is 1.0.
   */
  public void enlargeTab(final TabLayout.Tab tab) {

    View v = tab.getCustomView();
    ObjectAnimator scale = ObjectAnimator.ofFloat(v, "", 1, 1.1f).setDuration(200);
    scale.start();
    scale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        if (v != null) {
          float scale = (float) animation.getAnimatedValue();
          v.setAlpha(0.5f + 5 * (scale - 1));
          v.setScaleX(scale);
          v.setScaleY(scale);
        }
      }
    });
  }

  public void setupTabs() {
    // The position is read before any view is replaced and compared with each index, so exactly
    // one tab is enlarged.
    int selectTabIndex = tabLayout.getSelectedTabPosition();
    for (int i = 0; i < labels.size(); i++) {
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      // getTabAt returns null when there are more labels than tabs, and those extra labels are
      // skipped.
      if (tab != null) {
        tab = tab.setCustomView(createTabView(i, selectTabIndex));
        if (i == selectTabIndex) {
          enlargeTab(tab);
        } else {
          shrinkTab(tab);
        }
      }
    }
  }
}
