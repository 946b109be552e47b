package cc.oasis.minor1.KfjsqEntity;

/**
 * One localized name of a line. language is a code such as "zh-cn", "zh-tw" or "en".
 */
public class VpnLineName {
    private String language;
    private String name;

    public VpnLineName() {
    }

    public VpnLineName(String language, String name) {
        this.language = language;
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }
}
