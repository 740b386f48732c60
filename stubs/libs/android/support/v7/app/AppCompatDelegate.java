package android.support.v7.app;

/**
 * Stand-in for the support library's AppCompatDelegate. The framework inflates vector drawables
 * from resources itself, so the switch is only kept.
 */
public class AppCompatDelegate {
    static boolean compatVectorFromResourcesEnabled;

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
        // The flag is only stored here; in the support library it lets vector drawables be used
        // from resources inside other drawables, such as selectors, on devices older than Android
        // 5.0.
        compatVectorFromResourcesEnabled = enabled;
    }
}
