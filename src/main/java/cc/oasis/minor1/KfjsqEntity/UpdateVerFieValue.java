/*
 * Holds a boolean enforce flag and a url string; enforce reads false until setEnforce is called,
 * and neither value is checked.
 */
package cc.oasis.minor1.KfjsqEntity;

/**
 * Description:检查更新实体类
 */

public class UpdateVerFieValue {


    private boolean enforce;
    private String url;

    public String getUrl() {
        return url;
    }

    public boolean isEnforce() {
        return enforce;
    }

    public void setEnforce(boolean enforce) {
        this.enforce = enforce;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
