/*
 * Wrapper holding a list of Bound entries.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class BindList {
    private List<Bound> bound;

    public List<Bound> getBound() {
        return bound;
    }

    public void setBound(List<Bound> bound) {
        this.bound = bound;
    }
}
