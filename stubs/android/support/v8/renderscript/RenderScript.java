// Stand-in for the RenderScript support library (android.support.v8.renderscript; it shipped with
// the SDK tools and is not served here): a context handle. The project only creates one (its blur
// runs in Java), so create() just returns a handle.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    /**
     * Ignores ctx; no context is created.
     */
    public static RenderScript create(Context ctx) {
        return new RenderScript();
    }
}
