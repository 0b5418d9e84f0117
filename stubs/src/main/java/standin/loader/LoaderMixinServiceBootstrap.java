// Stand-in for the host's mod loader: names the Mixin service to Mixin's start-up.
package standin.loader;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class LoaderMixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "Standin"; }
    @Override public String getServiceClassName() { return LoaderMixinService.class.getName(); }
    @Override public void bootstrap() {}
}
