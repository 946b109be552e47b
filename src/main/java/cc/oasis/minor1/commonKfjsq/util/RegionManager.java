package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;

import cc.oasis.minor1.KfjsqEntity.RegionGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the region chains (a region and its parents) of the addresses loaded so far, so the
 * address list can show area names without a request.
 */
public class RegionManager {

    private static final RegionManager INSTANCE = new RegionManager();

    private final List<RegionGroup> groups = new ArrayList<>();

    public static RegionManager getInstance() {
        return INSTANCE;
    }

    /** A copy of the known chains; empty before any address was loaded. */
    public synchronized List<RegionGroup> getRegionGroups(Context context) {
        return new ArrayList<>(groups);
    }

    /** Adds chains, replacing a known chain of the same region code. */
    public synchronized void putRegionGroups(List<RegionGroup> added) {
        for (RegionGroup group : added) {
            for (int i = groups.size() - 1; i >= 0; i--) {
                if (groups.get(i).getRegionCode() != null
                        && groups.get(i).getRegionCode().equalsIgnoreCase(group.getRegionCode())) {
                    groups.remove(i);
                }
            }
            groups.add(group);
        }
    }
}
