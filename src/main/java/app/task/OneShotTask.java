/*
 * A TimedTask whose runTask invokes the stored callback on every call and then returns -1; an
 * exception from the callback propagates instead of the return value.
 */
package app.task;

import functions.NoArgFunction;

import kotlin.Unit;

public final class OneShotTask extends TimedTask {
    final NoArgFunction<Unit> callback;

    public OneShotTask(String taskId, boolean enabled, NoArgFunction<Unit> callback) {
        super(taskId, enabled);
        this.callback = callback;
    }

    @Override
    public long runTask() {
        this.callback.invoke();
        return -1;
    }
}
