/*
 * Describes one tag shown on a goods item: an id, a numeric type, a title with its image, a head
 * image and a description. Each field has a plain getter and setter. Serializable marks the class
 * for Java serialization, matching Goods, whose tags list holds these objects.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.io.Serializable;

public class GoodsTag implements Serializable {

    private String desc; //标签描述
    private String headImageUrl; //标签头像
    private long id;
    private String title; //标签标题
    private String titleImageUrl; //标签标题图像
    /**
     * Primitive int, so an unset type reads 0.
     */
    private int type; //类型

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleImageUrl() {
        return titleImageUrl;
    }

    public void setTitleImageUrl(String titleImageUrl) {
        this.titleImageUrl = titleImageUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Prints every field, with id and title first rather than in declaration order.
     */
    @Override
    public String toString() {
        return "GoodsTag{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", titleImageUrl='" + titleImageUrl + '\'' +
                ", headImageUrl='" + headImageUrl + '\'' +
                ", type=" + type +
                ", desc='" + desc + '\'' +
                '}';
    }
}
