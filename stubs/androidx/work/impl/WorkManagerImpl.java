// Stands in for androidx.work.impl.WorkManagerImpl: its task executor and the ids of the work enqueued, in order.
package androidx.work.impl;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class WorkManagerImpl {
	private final TaskExecutor taskExecutor = new TaskExecutor();
	/**
	 * The library keeps no such list. It writes enqueued work to its database.
	 */
	public final List<String> enqueuedIds = new ArrayList<>();

	public TaskExecutor getWorkTaskExecutor() {
		return taskExecutor;
	}
}
