/*
 * Orders NationPrefix entries as follows: null entries first, then entries whose first pinyin
 * letter is A–Z, then all others. Two A–Z entries are ordered by comparing their getIndex strings.
 */
package cc.oasis.minor1.KfjsqUI.user.login;

import cc.oasis.minor1.KfjsqEntity.NationPrefix;

import java.util.Comparator;

public class NationPrefixComparator implements Comparator<NationPrefix> {
    @Override
    public int compare(NationPrefix o1, NationPrefix o2) {
        return comparePinYin(o1, o2);
    }

    /**
     * 比较 两个国家的名字的首字母 拼音
     */
    private int comparePinYin(NationPrefix o1, NationPrefix o2) {
        // 判断指针是否为空
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        }
        // 获取 需要比较 拼音 首字母
        String charOne = o1.getFirstPinYin().toUpperCase();
        String charTwo = o2.getFirstPinYin().toUpperCase();
        char a = charOne.charAt(0);
        char b = charTwo.charAt(0);
        if ((a <= 'Z' && a >= 'A') && (b <= 'Z' && b >= 'A')) {
            String index1 = o1.getIndex();
            String index2 = o2.getIndex();
            // When both letters are A–Z, the order comes from getIndex, not from the letters. For
            // example, 'B' versus 'C' is decided by the two index strings.
            return index1.compareTo(index2);
        }
        if ((a <= 'Z' && a >= 'A') && !(b <= 'Z' && b >= 'A')) {
            return -1;
        }
        if (!(a <= 'Z' && a >= 'A') && (b <= 'Z' && b >= 'A')) {
            return 1;
        }
        // Two entries with non-letter initials compare equal, so a stable sort keeps their input
        // order.
        return 0;
    }
}
