package unnamed;

import java.util.List;
import java.util.concurrent.Callable;

public final class ContinuationCallable implements Callable {
    public final String workName;
    public final List tags;
    public final ResultFuture completer;
    public ContinuationCallable(BillingManager2 owner, String str, List list, String str2, ResultFuture completer) {
        this.owner = owner;
        this.workName = str;
        this.tags = list;
        this.completer = completer;
    }
    @Override
    public final Object call() throws Exception {
        // Passes null as the third argument. The result reaches the caller only through dispatch;
        // call itself always returns null.
        QueryResult result = owner.queryDetails(workName, tags, null);
        BillingManager2.dispatch(owner, new ResultCallback(this, result));
        return null;
    }
    public final BillingManager2 owner;
}
