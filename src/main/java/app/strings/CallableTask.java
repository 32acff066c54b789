package app.strings;

import java.util.concurrent.Callable;

class CallableTask implements Callable {
    final Flags owner;

    final Task task;

    CallableTask(Flags owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public String call() {
        return CrashReportCategory.describe(task);
    }
}
