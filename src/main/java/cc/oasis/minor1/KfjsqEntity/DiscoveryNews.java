package cc.oasis.minor1.KfjsqEntity;

/**
 * One news item of the discovery list, as the news reply names its fields (underscores kept, so
 * the JSON names map onto them): a unique key, title, date, source, link and up to three
 * thumbnail urls.
 */
public class DiscoveryNews {
    private String uniquekey;
    private String title;
    private String date;
    private String author_name;
    private String url;
    private String thumbnail_pic_s;
    private String thumbnail_pic_s02;
    private String thumbnail_pic_s03;

    public String getUniquekey() {
        return uniquekey;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail_pic_s() {
        return thumbnail_pic_s;
    }

    public String getThumbnail_pic_s02() {
        return thumbnail_pic_s02;
    }

    public String getThumbnail_pic_s03() {
        return thumbnail_pic_s03;
    }
}
