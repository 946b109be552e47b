package diagnosis;

/**
 * Mutable holder of a host's address; the label field has no accessors.
 */
public class HostInfo {
    private String label;
    private String address;

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
