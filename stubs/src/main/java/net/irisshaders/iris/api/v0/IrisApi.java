// Stand-in for the Iris shader mod: its public API, asked whether a shader pack is in use and whether the shadow map is
// being drawn.
package net.irisshaders.iris.api.v0;

import net.irisshaders.iris.shadows.ShadowRenderer;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private IrisApi() {}

    public static IrisApi getInstance() { return INSTANCE; }

    /** The stand-in pack is in use while -Dstandin.iris is on; read on each call, so the pack can be turned off. */
    public boolean isShaderPackInUse() { return "on".equals(System.getProperty("standin.iris")); }

    public boolean isRenderingShadowPass() { return ShadowRenderer.active; }
}
