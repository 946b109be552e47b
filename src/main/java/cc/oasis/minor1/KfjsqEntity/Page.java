package cc.oasis.minor1.KfjsqEntity;

/**
 * Paging info of a list reply: current is the page returned, total the number of pages and
 * count the number of items.
 */
public class Page {
    private int current;
    private int total;
    private int count;

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
