package cc.oasis.minor1.netTest;

/**
 * One row of the auto net test: the latency from a source network to one target of the test set,
 * measured twice with the accelerator off ("before") or once through it ("after"). A latency
 * that was not measured, or whose target did not answer, is -1.
 */
public class TestResult {
    private final String sourceName;
    private final String targetName;
    private int latencyBefore = -1;
    private int latencyBeforeSecond = -1;
    private int latencyAfter = -1;
    private boolean secondTest;

    public TestResult(String sourceName, String targetName) {
        this.sourceName = sourceName;
        this.targetName = targetName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getTargetName() {
        return targetName;
    }

    public int getLatencyBefore() {
        return latencyBefore;
    }

    public void setLatencyBefore(int latencyBefore) {
        this.latencyBefore = latencyBefore;
    }

    public int getLatencyBeforeSecond() {
        return latencyBeforeSecond;
    }

    /** Records the second "before" round, after which hasSecondTest is true. */
    public void setLatencyBeforeSecond(int latencyBeforeSecond) {
        this.latencyBeforeSecond = latencyBeforeSecond;
        this.secondTest = true;
    }

    public int getLatencyAfter() {
        return latencyAfter;
    }

    public void setLatencyAfter(int latencyAfter) {
        this.latencyAfter = latencyAfter;
    }

    /** Whether the second "before" round was measured (a stopped test can end before it). */
    public boolean hasSecondTest() {
        return secondTest;
    }
}
