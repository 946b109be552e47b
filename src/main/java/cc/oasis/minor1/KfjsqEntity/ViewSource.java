package cc.oasis.minor1.KfjsqEntity;

/**
 * One source of a HomeBlock as the server sends it: its position in the block and its type.
 */
public class ViewSource {
    private int position;
    private String type;

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }
}
