package diagnosis;

public class TraceResult {
    private String taskType;
    private String domain;
    private String traceRoute;
    private String name;

    /**
     * All fields are set here and there are no setters; traceRoute is the route text, one hop per
     * line, or "" when the domain did not resolve.
     */
    public TraceResult(String taskType, String domain, String traceRoute, String name) {
        this.taskType = taskType;
        this.domain = domain;
        this.traceRoute = traceRoute;
        this.name = name;
    }

    public String getTaskType() {
        return this.taskType;
    }

    public String getDomain() {
        return this.domain;
    }

    public String getTraceRoute() {
        return this.traceRoute;
    }

    public String getName() {
        return this.name;
    }
}
