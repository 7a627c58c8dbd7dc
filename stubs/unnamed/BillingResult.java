// Stand-in for the billing library's BillingResult: the store's response code (0 OK, 1 user cancelled, 3 unavailable, 6 error).
package unnamed;

public final class BillingResult {
	private final int responseCode;

	public BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
