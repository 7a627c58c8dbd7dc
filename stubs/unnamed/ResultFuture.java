// Stand-in for the billing library's completer that receives a details query's result.
package unnamed;

public interface ResultFuture {
	void set(QueryResult result);
}
