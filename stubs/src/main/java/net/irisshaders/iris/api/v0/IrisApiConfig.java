/* Plain stand-in for Iris's IrisApiConfig (not Iris's code): saves enableShaders and reloads the pack. */
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.Iris;

public class IrisApiConfig {
    public void setShadersEnabledAndApply(boolean enabled) {
        Iris.setConfig("enableShaders", String.valueOf(enabled));
        Iris.reload();
    }
}
