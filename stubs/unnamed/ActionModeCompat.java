// Stands in for the support library's action mode and its callback (androidx.appcompat.view.ActionMode), not served.
package unnamed;

public abstract class ActionModeCompat {

	public interface ActionModeCallback {
	}
}
