// Stand-in for the billing library's runnable that hands a details query's result to the query's completer.
package unnamed;

public final class ResultCallback implements Runnable {
	private final ContinuationCallable callable;
	private final QueryResult result;

	public ResultCallback(ContinuationCallable callable, QueryResult result) {
		this.callable = callable;
		this.result = result;
	}

	@Override
	public void run() {
		callable.completer.set(result);
	}
}
