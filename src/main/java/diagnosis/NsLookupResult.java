package diagnosis;

/**
 * Holds one name-lookup result: domain, local IP, DNS server and resolved IP are fixed by the
 * constructor, while task type, name and elapsed time are set afterwards through setters.
 */
public class NsLookupResult {
    private String taskType;
    private String name;
    private String domain;
    private String localIp;
    private String dns;
    private String ip;
    /**
     * Stays 0 until setConsumeTime is called, since the constructor does not set it.
     */
    private long consumeTime;

    /**
     * Arguments map in order to domain, localIp, dns and ip.
     */
    public NsLookupResult(String domain,String local_ip,String dns,String ip){
        this.domain = domain;
        this.localIp = local_ip;
        this.dns = dns;
        this.ip = ip;
    }

    public String getTaskType() {
        return this.taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getLocalIp() {
        return this.localIp;
    }

    public String getDns() {
        return this.dns;
    }

    public String getIp() {
        return this.ip;
    }

    public long getConsumeTime() {
        return this.consumeTime;
    }

    public void setConsumeTime(long consum) {
        this.consumeTime = consum;
    }

    /**
     * Labels differ from the fields: localIp prints as local_ip and consumeTime as consum, and
     * unset strings print as null.
     */
    public String toString() {
        return "NsLookUpResult{taskType=\'" + this.taskType + '\'' + ", name=\'" + this.name + '\'' + ", domain=\'" + this.domain + '\'' + ", local_ip=\'" + this.localIp + '\'' + ", dns=\'" + this.dns + '\'' + ", ip=\'" + this.ip + '\'' + ", consum=" + this.consumeTime + '}';
    }
}
