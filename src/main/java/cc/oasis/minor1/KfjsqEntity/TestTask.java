/*
 * Wraps a list of TraceSummary entries with a getter and a setter; the list is null until set.
 */
package cc.oasis.minor1.KfjsqEntity;

import diagnosis.TraceSummary;

import java.util.List;

public class TestTask {
    private List<TraceSummary> task;

    public List<TraceSummary> getTask() {
        return this.task;
    }

    public void setTask(List<TraceSummary> task) {
        this.task = task;
    }
}
