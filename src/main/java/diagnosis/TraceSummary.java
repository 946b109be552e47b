package diagnosis;

import java.util.List;

/**
 * Mutable summary of a trace run: the hops, the domains traced, and success, failure and total
 * counts. The counts are stored as given and not derived from the lists, so totalCount need not
 * equal successCount plus failureCount. The lists start null, and the setters keep the caller's
 * list.
 */
public  class TraceSummary{
    private List<RouteHop> traceHops;
    private List<String> domains;
    private int successCount;
    private int failureCount;
    private int totalCount;

    public List<RouteHop> getTraceHops() {
        return this.traceHops;
    }

    public List<String> getDomains() {
        return this.domains;
    }

    public int getSuccessCount() {
        return this.successCount;
    }

    public int getFailureCount() {
        return this.failureCount;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setTraceHops(List<RouteHop> traceHops) {
        this.traceHops = traceHops;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
