// The program: boots the stand-in game with the mod, then reads one player action a line from standard
// input and prints what each player receives. Actions are listed by "help" and in the README.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.HashMap;

import javax.imageio.ImageIO;

import me.lucko.fabric.api.permissions.v0.Permissions;
import net.minecraft.class_2168;
import net.minecraft.class_310;
import net.minecraft.class_408;

public final class Main {
    private static final String HELP = """
            join NAME [nomod]   another player joins, with the mod unless nomod
            deny NAME NODE      a permission node is denied to a player
            open | close        open or close the chat
            type TEXT           type chat text or a /command into the chat and press Enter
            suggest TEXT        tab-completion for a partly typed command, e.g. suggest /pvm B
            console COMMAND     run a command from the server console, e.g. console pvm Bob
            move X Y | click X Y  move the mouse, or click, at a point of the 400x240 screen
            speak SECONDS [LOUDNESS]  speak into the mic (loudness 0-32767, default 8000)
            wait SECONDS        let time pass
            frame FILE.png      save the current frame and list the text and textures on it
            datagen DIR         run the datagen entrypoint into DIR
            quit""";

    public static void main(String[] args) throws Exception {
        Game.boot(Path.of("run"), !String.join(" ", args).contains("--server-without-mod"));
        Game.tick();
        class_310 client = class_310.method_1551();
        System.out.println("Player joined; type help for the actions");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" +");
            String rest = line.trim().substring(words[0].length()).trim();
            try {
                switch (words[0]) {
                    case "join" -> Game.join(words[1], !(words.length > 2 && words[2].equals("nomod")));
                    case "deny" -> Permissions.NODES.computeIfAbsent(words[1], name -> new HashMap<>()).put(words[2], false);
                    case "open" -> client.method_1507(new class_408(""));
                    case "close" -> { if (client.field_1755 instanceof class_408 chat) chat.method_25404(256, 0, 0); }
                    case "type" -> {
                        if (!(client.field_1755 instanceof class_408)) client.method_1507(new class_408(""));
                        ((class_408) client.field_1755).type(rest);
                        ((class_408) client.field_1755).method_25404(257, 0, 0);
                    }
                    case "suggest" -> System.out.println("suggestions: " + Game.server.dispatcher.suggest(rest.substring(1), new class_2168(Game.server, Game.localPlayer)));
                    case "console" -> System.out.println("result " + Game.server.dispatcher.execute(rest, new class_2168(Game.server, null)));
                    case "move" -> { client.mouseX = Integer.parseInt(words[1]); client.mouseY = Integer.parseInt(words[2]); }
                    case "click" -> client.click(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                    case "speak" -> Game.speak(Double.parseDouble(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 8000);
                    case "wait" -> Game.pass((long) (Double.parseDouble(words[1]) * 1000));
                    case "frame" -> {
                        ImageIO.write(client.frame.image, "png", new File(rest));
                        client.frame.drawn.stream().filter(call -> !call.startsWith("fill")).forEach(System.out::println);
                    }
                    case "datagen" -> System.out.println("datagen wrote " + Game.datagen(Path.of(rest)).packs.size() + " pack(s) to " + rest);
                    case "quit" -> System.exit(0);
                    case "" -> { }
                    default -> System.out.println(HELP);
                }
            } catch (Exception e) {
                System.out.println("? " + e + "\n" + HELP);
            }
            Game.pass(100);
        }
        System.exit(0);
    }
}
