package diagnosis;

/**
 * Immutable record of one ping: task type, target domain, elapsed time as an int and a name, all
 * fixed by the constructor.
 */
public class PingResult {
    private String taskType;
    private String domain;
    private int consumeTime;
    private String name;

    public PingResult(String taskType, String domain,int consumeTime,String name) {
        this.taskType = taskType;
        this.domain = domain;
        this.consumeTime = consumeTime;
        this.name = name;
    }

    public String getTaskType() {
        return this.taskType;
    }

    public String getDomain() {
        return this.domain;
    }

    public int getConsumeTime() {
        return this.consumeTime;
    }

    /**
     * consumeTime prints under the label consum, and name is printed without quotes, unlike the
     * other strings.
     */
    public String toString() {
        return "PingResult{taskType=\'" + this.taskType + '\'' + ", domain=\'" + this.domain + '\'' + ", consum=" + this.consumeTime +", name=" + this.name+"}";
    }

    public String getName() {
        return name;
    }
}
