// Stand-in for the host's mod loader: reads the mods' metadata, names their mixin configs and calls their entries.
package standin.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class Mods {
    private static final Logger LOG = LoggerFactory.getLogger("Loader");
    /**
     * Only a double-quoted value on a single line matches, unlike real TOML, which also allows
     * single-quoted literal strings, multi-line strings and non-string values.
     */
    private static final Pattern KEY_VALUE = Pattern.compile("^\\s*(\\w+)\\s*=\\s*\"([^\"]*)\"");

    /** A loaded mod: its id, name and version from its metadata, mixin configs and Fabric entrypoints. */
    public record Mod(String id, String name, String version, List<String> mixins, List<String> main, List<String> client) {}

    private static List<Mod> mods;
    private static List<String> started;

    private Mods() {}

    /** The loader chosen at start: -Dstandin.loader, fabric when not given. */
    public static String loader() {
        return System.getProperty("standin.loader", "fabric");
    }

    private static synchronized List<Mod> mods() {
        if (mods == null) {
            mods = loader().equals("fabric") ? readFabric() : readToml(
                    loader().equals("forge") ? "META-INF/mods.toml" : "META-INF/neoforge.mods.toml");
        }
        return mods;
    }

    /** The mods the chosen loader's metadata names, then the loader's own entry with the version the stand-in plays
     *  (for the game's version 1.21.1), as the loader's mod list holds them. */
    public static List<Mod> loaded() {
        List<Mod> list = new ArrayList<>(mods());
        // These versions are fixed, whereas the real loaders report their own build's version;
        // Fabric's real mod list also holds entries for minecraft and java, which this list lacks.
        list.add(switch (loader()) {
            case "forge" -> new Mod("forge", "Forge", "52.0.16", List.of(), List.of(), List.of());
            case "neoforge" -> new Mod("neoforge", "NeoForge", "21.1.65", List.of(), List.of(), List.of());
            default -> new Mod("fabricloader", "Fabric Loader", "0.16.5", List.of(), List.of(), List.of());
        });
        return list;
    }

    /** The mixin configs named by the chosen loader's metadata. */
    static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (Mod mod : mods()) {
            configs.addAll(mod.mixins());
        }
        return configs;
    }

    /** Calls the mods' entries once; returns the mod ids. */
    public static synchronized List<String> start() {
        if (started != null) {
            return started;
        }
        List<String> ids = new ArrayList<>();
        for (Mod mod : mods()) {
            ids.add(mod.id());
            LOG.info("Loaded mod {} ({})", mod.id(), loader());
        }
        try {
            if (loader().equals("fabric")) {
                for (Mod mod : mods()) {
                    for (String entry : mod.main()) {
                        call(mod, entry, "onInitialize");
                    }
                }
                for (Mod mod : mods()) {
                    for (String entry : mod.client()) {
                        call(mod, entry, "onInitializeClient");
                    }
                }
            } else {
                Map<String, List<String>> classes = findModClasses(ids);
                List<IEventBus> modBuses = new ArrayList<>();
                for (Mod mod : mods()) {
                    // A NeoForge mod's classes (the common one, then the client's) share its bus.
                    IEventBus bus = null;
                    for (String name : classes.getOrDefault(mod.id(), List.of())) {
                        bus = construct(mod, name, modBuses, bus);
                    }
                }
                gameClass("standin.LoaderEvents").getMethod("modBusSetup", List.class).invoke(null, modBuses);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A mod entry failed", e);
        }
        started = Collections.unmodifiableList(ids);
        return started;
    }

    private static Class<?> gameClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, ClassLoader.getSystemClassLoader());
    }

    /**
     * Only a class name with a public no-argument constructor works here, whereas Fabric's default
     * entrypoint adapter also accepts Class::field and Class::method references.
     */
    private static void call(Mod mod, String entry, String method) throws ReflectiveOperationException {
        Class<?> c = gameClass(entry);
        Object instance = c.getDeclaredConstructor().newInstance();
        LOG.info("Calling {}.{} of mod {}", entry, method, mod.id());
        c.getMethod(method).invoke(instance);
    }

    private static IEventBus construct(Mod mod, String name, List<IEventBus> modBuses, IEventBus bus) throws ReflectiveOperationException {
        Class<?> c = gameClass(name);
        LOG.info("Constructing {} of mod {}", name, mod.id());
        if (loader().equals("neoforge")) {
            for (Constructor<?> k : c.getDeclaredConstructors()) {
                // NeoForge hands a mod's constructor its bus, and its container when it asks for it.
                if (k.getParameterCount() >= 1 && k.getParameterTypes()[0] == IEventBus.class) {
                    if (bus == null) {
                        bus = BusBuilder.builder().build();
                        modBuses.add(bus);
                    }
                    k.setAccessible(true);
                    if (k.getParameterCount() == 1) k.newInstance(bus);
                    else k.newInstance(bus, gameClass("standin.LoaderEvents").getMethod("modContainer", String.class).invoke(null, mod.id()));
                    return bus;
                }
            }
        }
        // A Forge mod finds its own bus through the loading context while its constructor runs.
        gameClass("standin.LoaderEvents").getMethod("forgeModLoading", String.class).invoke(null, mod.id());
        Constructor<?> k = c.getDeclaredConstructor();
        k.setAccessible(true);
        k.newInstance();
        return bus;
    }

    private static List<URL> resources(String name) {
        try {
            return Collections.list(Mods.class.getClassLoader().getResources(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Mod> readFabric() {
        List<Mod> list = new ArrayList<>();
        for (URL url : resources("fabric.mod.json")) {
            try (InputStream in = url.openStream()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                List<String> mixins = new ArrayList<>();
                if (json.has("mixins")) {
                    for (JsonElement e : json.getAsJsonArray("mixins")) {
                        // The environment field of an object entry is ignored, so every config is
                        // added, whereas Fabric skips configs meant for the other side.
                        mixins.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
                    }
                }
                JsonObject entries = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
                String id = json.get("id").getAsString();
                list.add(new Mod(id, json.has("name") ? json.get("name").getAsString() : id, json.get("version").getAsString(),
                        mixins, strings(entries, "main"), strings(entries, "client")));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return list;
    }

    private static List<String> strings(JsonObject object, String key) {
        List<String> list = new ArrayList<>();
        if (object.has(key)) {
            JsonArray array = object.getAsJsonArray(key);
            for (JsonElement e : array) {
                // An entrypoint written as an object with value and adapter makes getAsString
                // throw here, whereas Fabric accepts that form.
                list.add(e.getAsString());
            }
        }
        return list;
    }

    // Only [[mods]] modId, displayName and version and [[mixins]] config are read.
    private static List<Mod> readToml(String file) {
        List<Mod> list = new ArrayList<>();
        for (URL url : resources(file)) {
            List<String> ids = new ArrayList<>();
            Map<String, String> names = new HashMap<>(), versions = new HashMap<>();
            List<String> mixins = new ArrayList<>();
            String table = "";
            try (InputStream in = url.openStream()) {
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                    String t = line.trim();
                    if (t.startsWith("[")) {
                        table = t;
                        continue;
                    }
                    Matcher m = KEY_VALUE.matcher(t);
                    if (!m.find()) {
                        continue;
                    }
                    if (table.equals("[[mods]]") && m.group(1).equals("modId")) {
                        ids.add(m.group(2));
                    } else if (table.equals("[[mods]]") && !ids.isEmpty() && m.group(1).equals("displayName")) {
                        names.put(ids.get(ids.size() - 1), m.group(2));
                    } else if (table.equals("[[mods]]") && !ids.isEmpty() && m.group(1).equals("version")) {
                        // The version is kept as written, so a placeholder such as
                        // ${file.jarVersion} stays literal, whereas Forge and NeoForge substitute
                        // the jar's version.
                        versions.put(ids.get(ids.size() - 1), m.group(2));
                    } else if (table.equals("[[mixins]]") && m.group(1).equals("config")) {
                        mixins.add(m.group(2));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i);
                list.add(new Mod(id, names.getOrDefault(id, id), versions.getOrDefault(id, ""), i == 0 ? mixins : List.of(), List.of(), List.of()));
            }
        }
        return list;
    }

    // Finds the @Mod class for each id in the classpath's folders, by reading class-file annotations only
    // (no class loading).
    private static Map<String, List<String>> findModClasses(List<String> ids) {
        String descriptor = loader().equals("forge") ? "Lnet/minecraftforge/fml/common/Mod;" : "Lnet/neoforged/fml/common/Mod;";
        Map<String, List<String>> found = new TreeMap<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path path = Paths.get(entry);
            try {
                // Only folders on the class path are scanned, so @Mod classes inside jars are
                // never found, whereas the real loaders scan mod jars.
                if (Files.isDirectory(path)) {
                    try (Stream<Path> files = Files.walk(path)) {
                        for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                            scan(Files.readAllBytes(p), descriptor, ids, found);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    private static void scan(byte[] bytes, String descriptor, List<String> ids, Map<String, List<String>> found) {
        ClassReader reader = new ClassReader(bytes);
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                if (!desc.equals(descriptor)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    String value;
                    boolean client = true, clientOnly;

                    @Override
                    public void visit(String name, Object v) {
                        if (name.equals("value")) {
                            value = (String) v;
                        }
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        if (!name.equals("dist")) {
                            return null;
                        }
                        client = false;
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String n, String d, String v) {
                                if (v.equals("CLIENT")) {
                                    client = clientOnly = true;
                                } else {
                                    clientOnly = false;
                                }
                            }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        if (value != null && client && ids.contains(value)) {
                            // The client-only class comes after the mod's common one.
                            List<String> classes = found.computeIfAbsent(value, k -> new ArrayList<>());
                            if (clientOnly) classes.add(className);
                            else classes.add(0, className);
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
