package cc.oasis.minor1.KfjsqEntity;

import java.util.List;

/**
 * One block of the home view as the server sends it (v4/homeView/blocks.do): its title, type,
 * grid size and the sources placed in it. HomeBlockC copies it for the client.
 */
public class HomeBlock {
    private String title;
    private String type;
    private int columns;
    private int rows;
    private List<ViewSource> sources;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public List<ViewSource> getSources() {
        return sources;
    }
}
