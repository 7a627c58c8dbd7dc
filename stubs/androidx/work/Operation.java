// Stands in for androidx.work.Operation: the result of enqueueing work, done once the work is enqueued.
package androidx.work;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class Operation {
	private final CompletableFuture<Void> result = new CompletableFuture<>();

	/**
	 * The library returns a ListenableFuture of Operation.State.SUCCESS, not a Future<Void>.
	 */
	public Future<Void> getResult() {
		return result;
	}

	public void setSuccess() {
		result.complete(null);
	}
}
