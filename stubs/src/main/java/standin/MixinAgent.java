// Stand-in for the mixin launch of the game's loader: a Java agent that hands the game's classes to the
// real Mixin library, with the mixin configs that the mods' fabric.mod.json files name.
package standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.LoggerAdapterJava;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

/** Also the Mixin service and its global property service, both listed in META-INF/services. */
public class MixinAgent extends MixinServiceAbstract implements IGlobalPropertyService, IClassProvider, IClassBytecodeProvider {
    private static final Map<String, Object> PROPERTIES = new HashMap<>();
    private static IConsumer<MixinEnvironment.Phase> phases;
    private static IMixinTransformerFactory factory;

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        // The side is fixed to client for every launch, where Fabric Loader sets it from the
        // environment it runs in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (URL mod : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (InputStream in = mod.openStream()) {
                JsonElement mixins = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject().get("mixins");
                // Each entry is read as a plain config name, while fabric.mod.json also allows an
                // entry to be an object giving a config and an environment, which Fabric Loader
                // honours.
                if (mixins != null) mixins.getAsJsonArray().forEach(config -> Mixins.addConfiguration(config.getAsString()));
            }
        }
        phases.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = (IMixinTransformer) factory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Only the game's classes pass through Mixin here, while Fabric Loader also
                // applies mixins that target classes of mods.
                if (name == null || !name.startsWith("net/minecraft/")) return null;
                try {
                    String dotted = name.replace('/', '.');
                    byte[] result = transformer.transformClassBytes(dotted, dotted, bytes);
                    return result == bytes ? null : result;
                } catch (Throwable e) {
                    // The JVM would swallow this and load the class without its mixins.
                    e.printStackTrace();
                    return new byte[1];
                }
            }
        });
        // The first game class makes Mixin select its configs; then every target is loaded now, so a
        // mixin that fails to apply fails the start.
        List<Config> configs = List.copyOf(Mixins.getConfigs());
        Class.forName("net.minecraft.class_2960");
        // Fabric Loader does not load the targets ahead, so there a mixin is applied only when its
        // target class is first loaded.
        for (Config config : configs) {
            for (String target : config.getConfig().getTargets()) Class.forName(target, false, ClassLoader.getSystemClassLoader());
        }
    }

    @Override public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> consumer) {
        super.wire(phase, consumer);
        phases = consumer;
    }

    @Override public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory transformerFactory) factory = transformerFactory;
        super.offer(internal);
    }

    @Override protected ILogger createLogger(String name) { return new LoggerAdapterJava(name); }
    @Override public String getName() { return "Stand-in"; }
    @Override public boolean isValid() { return true; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String name) { return ClassLoader.getSystemResourceAsStream(name); }

    @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return Class.forName(name); }
    @Override public Class<?> findClass(String name, boolean init) throws ClassNotFoundException { return Class.forName(name, init, ClassLoader.getSystemClassLoader()); }
    @Override public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException { return findClass(name, init); }

    @Override public ClassNode getClassNode(String name) throws ClassNotFoundException, java.io.IOException { return getClassNode(name, true, 0); }
    @Override public ClassNode getClassNode(String name, boolean transformers) throws ClassNotFoundException, java.io.IOException { return getClassNode(name, transformers, 0); }
    @Override public ClassNode getClassNode(String name, boolean transformers, int flags) throws ClassNotFoundException, java.io.IOException {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, flags);
            return node;
        }
    }

    private record Key(String name) implements IPropertyKey {}
    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
    @Override @SuppressWarnings("unchecked") public <T> T getProperty(IPropertyKey key) { return (T) PROPERTIES.get(((Key) key).name); }
    @Override public void setProperty(IPropertyKey key, Object value) { PROPERTIES.put(((Key) key).name, value); }
    @Override public <T> T getProperty(IPropertyKey key, T fallback) { T value = getProperty(key); return value != null ? value : fallback; }
    @Override public String getPropertyString(IPropertyKey key, String fallback) { Object value = getProperty(key); return value != null ? value.toString() : fallback; }
}
