/*
 * Client-side counterpart of a HomeBlock: title, type, column and row counts, and a list of
 * ViewSourceClient. Its data normally comes from copyBlock, which takes the scalar fields straight
 * across. It then turns each ViewSource of the block into a new ViewSourceClient through
 * copyViewSource, so the result holds its own list and its own elements.
 */
package cc.oasis.minor1.KfjsqEntity;

import java.util.ArrayList;
import java.util.List;

public class HomeBlockC {
    private String title;
    private String type;
    private int columns;
    private int rows;
    private List<ViewSourceClient> sourcesClient;

    /**
     * 拷贝数据，属性同名时用此复制
     */
    public void copyBlock(HomeBlock homeBlock){
        // A null block leaves this object exactly as it was.
        if(homeBlock !=null){
            setColumns(homeBlock.getColumns());
            setRows(homeBlock.getRows());
            setTitle(homeBlock.getTitle());
            setType(homeBlock.getType());
            // When the block has no sources, sourcesClient keeps whatever it held before instead
            // of being cleared.
            if(homeBlock.getSources() !=null){
                // A fresh list replaces any earlier one, so calling copyBlock twice does not
                // append duplicates, and element order follows the block's sources.
                sourcesClient = new ArrayList<>();
                for(ViewSource viewSource: homeBlock.getSources()){
                    ViewSourceClient viewSourceClient = new ViewSourceClient();
                    viewSourceClient.copyViewSource(viewSource);
                    sourcesClient.add(viewSourceClient);
                }
            }
        }
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public List<ViewSourceClient> getSourcesClient() {
        return sourcesClient;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setSourcesClient(List<ViewSourceClient> sourcesClient) {
        this.sourcesClient = sourcesClient;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "HomeBlockC{" +
                "title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", columns=" + columns +
                ", rows=" + rows +
                ", sourcesClient=" + sourcesClient +
                '}';
    }
}
