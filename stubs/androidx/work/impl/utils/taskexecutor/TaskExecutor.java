// Stands in for androidx.work.impl.utils.taskexecutor.TaskExecutor: runs work tasks on one background thread.
package androidx.work.impl.utils.taskexecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
	private final ExecutorService background = Executors.newSingleThreadExecutor();

	public void executeOnBackgroundThread(Runnable runnable) {
		background.execute(runnable);
	}
}
