/*
 * Orders Goods by rank from highest to lowest, with null entries placed first.
 */
package cc.oasis.minor1.KfjsqUI.main;

import cc.oasis.minor1.KfjsqEntity.Goods;

import java.util.Comparator;

public class GoodsRankComparator implements Comparator<Goods> {
    /**
     * 比较goods里面的rank字段，按rank从大到小排序，null排在最前
     */
    private int compareRank(Goods o1, Goods o2){
        if(o1==null && o2==null){
            return 0;
        }
        if(o1==null){
            return -1;
        }
        if(o2==null){
            return 1;
        }

        // Ranks 5 and 8 give 8 - 5 = 3, which is positive, so the rank-8 item sorts first.
        int r = o2.getRank() - o1.getRank();// 从大到小排序
        return r;
    }
    @Override
    public int compare(Goods o1, Goods o2){
        return compareRank(o1,o2);
    }
}
