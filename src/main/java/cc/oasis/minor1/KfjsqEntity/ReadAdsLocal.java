/*
 * Pairs a version string with a list of ReadAds entries, with getters, setters and a toString that
 * prints both. The list is stored and returned by reference, not copied.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

public class ReadAdsLocal {
    private String version;
    private List<ReadAds> readAdsList;

    public List<ReadAds> getReadAdsList() {
        return readAdsList;
    }

    public String getVersion() {
        return version;
    }

    public void setReadAdsList(List<ReadAds> readAdsList) {
        this.readAdsList = readAdsList;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "ReadAdsLocal{" +
                "version='" + version + '\'' +
                ", readAdsList=" + readAdsList +
                '}';
    }
}
