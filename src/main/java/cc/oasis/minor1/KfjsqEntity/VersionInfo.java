/*
 * Pairs a client version string with a url string, both kept as given with no parsing or
 * comparison of versions.
 */
package cc.oasis.minor1.KfjsqEntity;

public class VersionInfo {
    private String clientVersion;
    private String url;

    public String getClientVersion() {
        return this.clientVersion;
    }

    public String getUrl() {
        return this.url;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
