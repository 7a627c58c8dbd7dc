// Stand-in for the billing library's client configuration handed to the broadcast receiver (which keeps none of it).
package unnamed;

public final class BillingConfig {
}
