// Stands in for androidx.work.ExistingWorkPolicy.
package androidx.work;

/**
 * Only KEEP here. The library also has REPLACE and APPEND.
 */
public enum ExistingWorkPolicy {
	KEEP
}
