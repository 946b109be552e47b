package cc.oasis.minor1.KfjsqEntity;

/**
 * A country with its phone prefix. index is the sort key sent by the server; firstPinYin is the
 * section letter the client derives from it.
 */
public class NationPrefix {
    private String name;
    private String prefix;
    private String index;
    private String firstPinYin;

    public NationPrefix() {
    }

    /**
     * Copies every field of other.
     */
    public NationPrefix(NationPrefix other) {
        this.name = other.name;
        this.prefix = other.prefix;
        this.index = other.index;
        this.firstPinYin = other.firstPinYin;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getIndex() {
        return index;
    }

    public String getFirstPinYin() {
        return firstPinYin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setFirstPinYin(String firstPinYin) {
        this.firstPinYin = firstPinYin;
    }
}
