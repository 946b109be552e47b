/*
 * Mutable holder for a named group of ShopData items, tagged with an int type, a long view id and
 * an int visibility value. It has only getters and setters, plus a toString that prints the whole
 * data list.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class Block {
    private int type;
    private String name;
    private long viewId;
    private List<ShopData> data;
    /**
     * Held as an int rather than a boolean, and the class puts no limit on which values it takes.
     */
    private int clientVisablez;

    public int getClientVisablez() {
        return clientVisablez;
    }

    public List<ShopData> getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getViewId() {
        return viewId;
    }

    public void setClientVisablez(int clientVisablez) {
        this.clientVisablez = clientVisablez;
    }

    public void setData(List<ShopData> data) {
        this.data = data;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setViewId(long viewId) {
        this.viewId = viewId;
    }

    @Override
    public String toString() {
        return "Block{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", viewId=" + viewId +
                ", data=" + data +
                ", clientVisablez=" + clientVisablez +
                '}';
    }
}
