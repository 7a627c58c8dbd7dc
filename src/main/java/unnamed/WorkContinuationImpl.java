/*
 * Represents one node of a work chain: a list of work requests, an optional unique name with its
 * ExistingWorkPolicy, and parent continuations. The constructor collects the requests' ids into
 * mIds, and collects those ids plus every ancestor id inherited through the parents' mAllIds into
 * mAllIds. enqueue hands the node to an EnqueueRunnable on the manager's background executor.
 * hasCycles walks the parent graph depth-first and reports whether any id on the current path is
 * also a direct prerequisite.
 */
package unnamed;

import android.text.TextUtils;

import androidx.work.ExistingWorkPolicy;
import androidx.work.Logger;
import androidx.work.Operation;
import androidx.work.WorkContinuation;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.EnqueueRunnable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkContinuationImpl extends WorkContinuation {
    public static final String TAG = Logger.tagWithPrefix("WorkContinuationImpl");
    public final WorkManagerImpl mWorkManagerImpl;
    public final String mName;
    public final List<String> mAllIds;
    public final List<String> mIds;
    public final ExistingWorkPolicy mExistingWorkPolicy;
    public final List<? extends WorkRequest> mWorkRequests;

    public boolean mEnqueued;

    public Operation mOperation;

    public final List<WorkContinuationImpl> mParents;

    public WorkContinuationImpl(WorkManagerImpl workManagerImpl,
                         List<? extends WorkRequest> workRequests) {
        // This builds an unnamed continuation with the KEEP policy and no parents.
        this(workManagerImpl, null, ExistingWorkPolicy.KEEP, workRequests, null);
    }

    public WorkContinuationImpl(WorkManagerImpl workManagerImpl,
                         String name,
                         ExistingWorkPolicy existingWorkPolicy,
                         List<? extends WorkRequest> inputWorkRequests,
                         List<WorkContinuationImpl> parents) {

        mWorkManagerImpl = workManagerImpl;
        mName = name;
        mExistingWorkPolicy = existingWorkPolicy;
        mWorkRequests = inputWorkRequests;
        mParents = parents;
        mIds = new ArrayList<>(mWorkRequests.size());
        // mAllIds is a list, so an ancestor reached through two parents contributes its ids twice.
        mAllIds = new ArrayList<>();
        if (parents != null) {
            for (WorkContinuationImpl parent : parents) {
                mAllIds.addAll(parent.mAllIds);
            }
        }
        for (int i = 0; i < inputWorkRequests.size(); ++i) {
            String id = inputWorkRequests.get(i).getStringId();
            mIds.add(id);
            mAllIds.add(id);
        }
    }
    @Override
    public Operation enqueue() {
        // The guard depends on markEnqueued having been called, because enqueue itself leaves
        // mEnqueued unchanged.
        if (!mEnqueued) {
            // Only enqueue if not already enqueued.
            EnqueueRunnable runnable = new EnqueueRunnable(this);
            mWorkManagerImpl.getWorkTaskExecutor().executeOnBackgroundThread(runnable);
            // The Operation is taken from the runnable right after scheduling, so callers can
            // track the background enqueue.
            mOperation = runnable.getOperation();
        } else {
            Logger.get().warning(
                    TAG, String.format("Already enqueued work ids (%s)", TextUtils.join(", ", mIds)));
        }
        // When already enqueued, the previously stored Operation is returned. It is null if this
        // instance never scheduled one.
        return mOperation;
    }

    public ExistingWorkPolicy getExistingWorkPolicy() {
        return mExistingWorkPolicy;
    }
    public List<String> getIds() {
        return mIds;
    }

    public String getName() {
        return mName;
    }

    public List<WorkContinuationImpl> getParents() {
        return mParents;
    }

    /*
     * @return The list of {@link WorkRequest}s that this {@link WorkContinuationImpl} contains.
     */
    public List<? extends WorkRequest> getWorkRequests() {
        return mWorkRequests;
    }

    /**
     * @return This {@link WorkContinuationImpl}'s {@link WorkManagerImpl} instance.
     */
    public WorkManagerImpl getWorkManagerImpl() {
        return mWorkManagerImpl;
    }

    public boolean hasCycles() {
        return hasCycle(this, new HashSet<String>());
    }

    /**
     * visited holds the ids on the path from the start node down to current, and prerequisites
     * holds current's parents' ids. A match means some node lists its own descendant's id as a
     * prerequisite. Example: child {a} with parent {b}: a is visited and b is a prerequisite, so
     * there is no match.
     */
    public static boolean hasCycle(WorkContinuationImpl current, Set<String> visited) {
        visited.addAll(current.getIds());
        Set<String> prerequisites = getPrerequisiteIds(current);
        for (String id : visited) {
            if (prerequisites.contains(id)) {
                return true;
            }
        }

        List<WorkContinuationImpl> parents = current.getParents();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuationImpl parent : parents) {
                if (hasCycle(parent, visited)) {
                    return true;
                }
            }
        }
        // Removing this node's ids backtracks the path, so an ancestor reached through two sibling
        // branches is not mistaken for a cycle.
        visited.removeAll(current.getIds());
        return false;
    }

    /**
     * Only direct parents' ids are gathered, not those of further ancestors. An empty or null
     * parent list yields an empty set.
     */
    public static Set<String> getPrerequisiteIds(WorkContinuationImpl continuation) {
        Set<String> currentPrerequisites = new HashSet<>();
        List<WorkContinuationImpl> parents = continuation.getParents();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuationImpl parent : parents) {
                currentPrerequisites.addAll(parent.getIds());
            }
        }
        return currentPrerequisites;
    }

    public boolean isEnqueued() {
        return mEnqueued;
    }
    public void markEnqueued() {
        mEnqueued = true;
    }
}
