// Stands in for androidx.work.WorkRequest: a piece of work known by its unique id.
package androidx.work;

import java.util.UUID;

/**
 * Concrete here. The library's class is abstract and made through a Builder.
 */
public class WorkRequest {
	private final UUID id = UUID.randomUUID();

	public String getStringId() {
		return id.toString();
	}
}
