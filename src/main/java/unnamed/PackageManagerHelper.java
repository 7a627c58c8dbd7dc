/*
 * Turns one of this app's manifest components on or off through PackageManager and logs the
 * outcome under a prefixed WorkManager Logger tag. Any failure is caught and logged at debug level
 * with the exception instead of being thrown.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.work.Logger;

public class PackageManagerHelper {
    public static final String TAG = Logger.tagWithPrefix("PackageManagerHelper");
    public static void setComponentEnabled(
            Context context,
            Class<?> cls,
            boolean enabled) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentName name = new ComponentName(context, cls.getName());
            // An explicit enabled or disabled state replaces the manifest default for the
            // component.
            int newState = enabled
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            // DONT_KILL_APP keeps the running app process alive when the component setting
            // changes.
            packageManager.setComponentEnabledSetting(name, newState, PackageManager.DONT_KILL_APP);
            Logger.get().debug(
                    TAG,
                    String.format("%s %s", cls.getName(), enabled ? "enabled" : "disabled"));
        } catch (Exception exception) {
            Logger.get().debug(
                    TAG,
                    String.format(
                            "%s could not be %s",
                            cls.getName(),
                            enabled ? "enabled" : "disabled"),
                    exception);
        }
    }
}
