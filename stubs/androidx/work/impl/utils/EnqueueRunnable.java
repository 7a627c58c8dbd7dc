// Stands in for androidx.work.impl.utils.EnqueueRunnable: enqueues a chain's work, parents first.
package androidx.work.impl.utils;

import androidx.work.Operation;

import java.util.List;

import unnamed.WorkContinuationImpl;

public class EnqueueRunnable implements Runnable {
	private final WorkContinuationImpl continuation;
	private final Operation operation = new Operation();

	public EnqueueRunnable(WorkContinuationImpl continuation) {
		this.continuation = continuation;
	}

	public Operation getOperation() {
		return operation;
	}

	@Override
	public void run() {
		// No cycle check here; the library's run throws IllegalStateException on cyclic chains.
		enqueue(continuation);
		operation.setSuccess();
	}

	private static void enqueue(WorkContinuationImpl continuation) {
		List<WorkContinuationImpl> parents = continuation.getParents();
		if (parents != null) {
			for (WorkContinuationImpl parent : parents) {
				if (!parent.isEnqueued()) {
					enqueue(parent);
				}
			}
		}
		continuation.getWorkManagerImpl().enqueuedIds.addAll(continuation.getIds());
		continuation.markEnqueued();
	}
}
