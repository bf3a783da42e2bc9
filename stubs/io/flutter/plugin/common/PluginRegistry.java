// Stand-in for Flutter's embedding, which no registry here serves: only what SharedFileUri calls.
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {
    /**
     * Declares only context(), while Flutter's Registrar also declares activity(), messenger() and
     * more.
     */
    interface Registrar {
        Context context();
    }
}
