// Stands in for androidx.work.WorkContinuation: a chain of work that can be enqueued.
package androidx.work;

/**
 * Only enqueue here. The library's class also has then() and combine().
 */
public abstract class WorkContinuation {
	public abstract Operation enqueue();
}
