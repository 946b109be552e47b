// Stand-in for the MagicIndicator library (not served by any registry): a tab title that a CommonNavigator marks as selected or not.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
