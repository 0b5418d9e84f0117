// Stand-in for the host's mod loader: the system class loader that defines game classes itself and runs them through Mixin.
package standin.loader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

/**
 * Game classes are defined here by this loader itself, whereas the real Fabric launcher defines
 * them in its own Knot class loader, which it creates at launch.
 */
public class GameLoader extends ClassLoader {
    private static final String[] GAME = {
        "net.minecraft.", "com.mojang.", "io.github.evmefen.", "net.neoforged.neoforge.", "net.neoforged.fml.",
        "net.neoforged.api.", "net.minecraftforge.", "net.fabricmc.api.", "net.fabricmc.fabric.",
        "net.fabricmc.loader.", "net.irisshaders.", "standin."
    };

    /** The stand-in Iris shader mod (net/irisshaders/) is there only when the start is given -Dstandin.iris=on. */
    private static final boolean IRIS = "on".equals(System.getProperty("standin.iris"));

    private final Map<String, ProtectionDomain> domains = new HashMap<>();
    private final List<String> mixinPackages = new ArrayList<>();
    private boolean started;
    private IMixinTransformer transformer;

    public GameLoader(ClassLoader parent) {
        super(parent);
    }

    static boolean isGame(String name) {
        if (name.startsWith("standin.loader.")) {
            return false;
        }
        for (String prefix : GAME) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    static boolean hidden(String path) {
        return !IRIS && path.startsWith("net/irisshaders/");
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGame(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = defineGameClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private Class<?> defineGameClass(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = hidden(path) ? null : getParent().getResource(path);
        if (url == null) {
            throw new ClassNotFoundException(name);
        }
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = transform(name, bytes);
        return defineClass(name, bytes, 0, bytes.length, domain(url, path));
    }

    private synchronized byte[] transform(String name, byte[] bytes) {
        // Mixin boots lazily here, on the first game class requested, whereas the real loaders
        // start Mixin during launch before any game class loads; a game class requested while this
        // start is running is defined untransformed.
        if (!started) {
            started = true;
            transformer = bootMixin();
            for (Config config : Mixins.getConfigs()) {
                mixinPackages.add(config.getConfig().getMixinPackage());
            }
        }
        if (transformer == null) {
            return bytes; // a game class asked for while Mixin is still starting
        }
        for (String pkg : mixinPackages) {
            if (!pkg.isEmpty() && name.startsWith(pkg)) {
                return bytes; // e.g. a config plugin inside its mixin package: Mixin refuses to transform those
            }
        }
        return transformer.transformClassBytes(name, name, bytes);
    }

    private static IMixinTransformer bootMixin() {
        MixinBootstrap.init();
        IMixinTransformer transformer = ((LoaderMixinService) MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init(); // needs the transformer to exist
        for (String config : Mods.mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        if (IRIS) {
            Mixins.addConfiguration("iris-standin.mixins.json");
        }
        // The side is fixed to CLIENT here, whereas the real loaders set it from the environment
        // they are running in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move Mixin to the DEFAULT phase", e);
        }
        return transformer;
    }

    // The code source is the classpath entry that holds the class, so neighbours and resources resolve as usual.
    private ProtectionDomain domain(URL url, String path) {
        String s = url.toString();
        String root;
        if (s.startsWith("jar:")) {
            root = s.substring(4, s.indexOf("!/"));
        } else {
            root = s.substring(0, s.length() - path.length());
        }
        return domains.computeIfAbsent(root, r -> {
            try {
                return new ProtectionDomain(new CodeSource(new URL(r), (Certificate[]) null), null, this, null);
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
