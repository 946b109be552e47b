/*
 * Pairs one list of orders with a Page value, both stored and returned as given; unlike Order,
 * this class is not Serializable.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class OrderList {
    private List<Order> orders;
    private Page page;

    public List<Order> getOrders() {
        return orders;
    }

    public Page getPage() {
        return page;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    public void setPage(Page page) {
        this.page = page;
    }
}
