// Stand-in for the MagicIndicator library (not served by any registry): the mark drawn over a CommonNavigator's titles that follows the current page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    /** The bounds of each title, in the coordinates of the indicator view. */
    void onTitleBoundsChanged(List<Rect> titleBounds);

    /** The page shown is position plus positionOffset (0 to 1) of the way to the next one. */
    void onPageScrolled(int position, float positionOffset);
}
