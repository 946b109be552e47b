/*
 * Holds three strings in fields named PHONE, QQ and SINA_WEIBO, with plain getters and setters
 * whose names keep the upper-case field names, such as getSINA_WEIBO.
 */
package cc.oasis.minor1.KfjsqEntity;

public class NickName {

    private String PHONE;
    private String QQ;
    private String SINA_WEIBO;

    public String getPHONE() {
        return PHONE;
    }

    public String getQQ() {
        return QQ;
    }

    public String getSINA_WEIBO() {
        return SINA_WEIBO;
    }

    public void setPHONE(String PHONE) {
        this.PHONE = PHONE;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public void setSINA_WEIBO(String SINA_WEIBO) {
        this.SINA_WEIBO = SINA_WEIBO;
    }
}
