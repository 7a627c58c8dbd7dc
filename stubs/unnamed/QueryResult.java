// Stand-in for the billing library's details-query result: the billing result and the products' JSON details.
package unnamed;

import java.util.List;

public final class QueryResult {
	public final BillingResult result;
	public final List<String> details;

	public QueryResult(BillingResult result, List<String> details) {
		this.result = result;
		this.details = details;
	}
}
