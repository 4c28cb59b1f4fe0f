package app.task;

/**
 * A task with an id; runTask runs it once and returns the delay until its next run, or -1 for none.
 */
public abstract class TimedTask {
    final String taskId;
    final boolean enabled;

    protected TimedTask(String taskId, boolean enabled) {
        this.taskId = taskId;
        this.enabled = enabled;
    }

    public abstract long runTask();
}
