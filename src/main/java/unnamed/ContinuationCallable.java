/*
 * Runs a details query on the owning BillingManager2 for the stored SKU type and list, then passes
 * the result to a ResultCallback through BillingManager2.dispatch. The call always returns null.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.Callable;

public final class ContinuationCallable implements Callable {
    public final String skuType;
    public final List skus;
    public final ResultFuture completer;
    /**
     * The fourth String argument is not stored or read.
     */
    public ContinuationCallable(BillingManager2 owner, String skuType, List skus, String unused, ResultFuture completer) {
        this.owner = owner;
        this.skuType = skuType;
        this.skus = skus;
        this.completer = completer;
    }
    @Override
    public final Object call() throws Exception {
        QueryResult result = owner.queryDetails(skuType, skus, null);
        BillingManager2.dispatch(owner, new ResultCallback(this, result));
        return null;
    }
    public final BillingManager2 owner;
}
