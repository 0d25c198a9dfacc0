// Stand-in for the game's launcher and its built-in server: boots the mods as the game does, joins
// players, runs ticks and feeds the microphone. One JVM plays both sides, like single-player.
package standin;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.RecordComponent;
import java.nio.file.Path;
import java.util.Set;
import java.util.StringJoiner;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import su.plo.voice.api.addon.AddonsLoader;
import su.plo.voice.api.client.event.audio.capture.AudioCaptureProcessedEvent;

public final class Game {
    public static PrintStream out = System.out;
    public static MinecraftServer server;
    public static class_3222 localPlayer;

    /**
     * The mods' main entrypoints (unless the server is one without the mod), then their client ones;
     * the server registers its commands and the local player, whose client has the mod, joins.
     */
    public static void boot(Path gameDir, boolean serverHasMod) {
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(gameDir);
        server = new MinecraftServer();
        if (serverHasMod) loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        CommandRegistrationCallback.EVENT.listeners.forEach(callback -> callback.register(server.dispatcher, null, null));
        localPlayer = server.join("Player", ClientPlayNetworking.RECEIVERS.keySet());
    }

    /** Another player joins; a client with the mod registered the same channels as the local one. */
    public static class_3222 join(String name, boolean hasMod) {
        out.println(name + " joins " + (hasMod ? "with" : "without") + " the mod");
        return server.join(name, hasMod ? Set.copyOf(ClientPlayNetworking.RECEIVERS.keySet()) : Set.of());
    }

    /** A datagen run: the fabric-datagen entrypoints fill the generator, which then writes its packs. */
    public static FabricDataGenerator datagen(Path output) throws IOException {
        FabricDataGenerator generator = new FabricDataGenerator(output);
        FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)
                .forEach(entrypoint -> entrypoint.onInitializeDataGenerator(generator));
        generator.run();
        return generator;
    }

    /** What the local player sends from the chat: a command after a slash, else a chat message. */
    public static void chat(String text) {
        class_3222 player = localPlayer;
        server.execute(() -> {
            if (text.startsWith("/")) command(player, text.substring(1));
            else server.method_3760().method_43514(class_2561.method_43470("<" + player.method_5477().getString() + "> " + text), false);
        });
    }

    /** Runs what a player typed after the slash; what cannot be parsed comes back as a red error. */
    public static void command(class_3222 player, String command) {
        try {
            server.dispatcher.execute(command, new class_2168(server, player));
        } catch (CommandSyntaxException e) {
            player.method_7353(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1061), false);
        }
    }

    /** Prints what a player received; the local player's client takes it into its chat or its receivers. */
    public static void deliver(class_3222 player, Object message) {
        out.println("[" + player.method_5477().getString() + "] " + describe(message));
        if (player != localPlayer) return;
        if (message instanceof class_2561 text) class_310.method_1551().field_1705.method_1743().method_1812(text);
        else ClientPlayNetworking.receive((class_8710) message);
    }

    private static String describe(Object message) {
        if (message instanceof class_2561 text) return text.getString();
        StringJoiner fields = new StringJoiner(", ", message.getClass().getSimpleName() + "[", "]");
        for (RecordComponent component : message.getClass().getRecordComponents()) {
            try {
                Object value = component.getAccessor().invoke(message);
                fields.add(component.getName() + "=" + (value instanceof byte[] bytes ? bytes.length + " bytes" : value));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return fields.toString();
    }

    /** One tick: the server's queued work, then the client's, then a frame. */
    public static void tick() {
        server.tick();
        class_310.method_1551().tick();
    }

    /** Lets time pass, a tick each 50 ms. */
    public static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            tick();
            sleep(Math.min(50, end - System.currentTimeMillis()));
        }
    }

    /**
     * Speaks into the microphone in real time: a 440 Hz tone of the given loudness in 20 ms frames of
     * 960 samples at 48 kHz, with ticks and frames going on meanwhile.
     */
    public static void speak(double seconds, int loudness) {
        long start = System.currentTimeMillis(), nextTick = start;
        for (int frame = 0; frame < seconds * 50; frame++) {
            short[] samples = new short[960];
            for (int i = 0; i < samples.length; i++) samples[i] = (short) (loudness * Math.sin(2 * Math.PI * 440 * (frame * 960 + i) / 48000.0));
            AddonsLoader.INSTANCE.client.getEventBus().fire(new AudioCaptureProcessedEvent(samples));
            if (System.currentTimeMillis() >= nextTick) {
                tick();
                nextTick += 50;
            }
            sleep(start + 20L * (frame + 1) - System.currentTimeMillis());
        }
        tick();
    }

    private static void sleep(long millis) {
        try {
            if (millis > 0) Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
