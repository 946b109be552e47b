package diagnosis;

/**
 * Mutable record of one hop on a traced route, holding its IP, name, host, type, and delay and
 * jitter as longs. Each field starts at null or 0 and changes only through its setter; nothing
 * here checks or derives a value.
 */
public class RouteHop {
    private String ip;
    private String name;
    private long delay;
    private long jitter;
    private String host;
    private String type;

    public String getIp() {
        return this.ip;
    }

    public String getName() {
        return this.name;
    }

    public long getDelay() {
        return this.delay;
    }

    public long getJitter() {
        return this.jitter;
    }

    public String getHost() {
        return this.host;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return this.type;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setJitter(long jitter) {
        this.jitter = jitter;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
