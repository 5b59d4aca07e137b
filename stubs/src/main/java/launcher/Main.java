// Command-line start of the mod in the stand-in host: options, then each line of standard input is a command.
package launcher;

import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class Main {
    private static final String USAGE = "usage: launcher.Main [--settings JSON] [--world DIR] [--seed N] [--with-mineminenomi] [--datagen DIR]";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Launcher.Options defaults = Launcher.Options.defaults();
        String settings = defaults.settings();
        Path world = defaults.world();
        Path datagen = null;
        long seed = defaults.seed();
        boolean withMineminenomi = false;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            boolean valued = arg.equals("--settings") || arg.equals("--world") || arg.equals("--seed") || arg.equals("--datagen");
            if (valued && i + 1 >= args.length) fail(arg + " needs a value");
            switch (arg) {
                case "--settings" -> settings = args[++i];
                case "--world" -> world = Paths.get(args[++i]);
                case "--seed" -> seed = Long.parseLong(args[++i]);
                case "--with-mineminenomi" -> withMineminenomi = true;
                case "--datagen" -> datagen = Paths.get(args[++i]);
                case "-h", "--help" -> { System.out.println(USAGE); return; }
                default -> fail("unknown option " + arg);
            }
        }
        Launcher.Options options = new Launcher.Options(settings, world, seed, withMineminenomi, datagen);
        Launcher.Game game;
        try {
            game = Launcher.boot(options);
        } catch (IllegalArgumentException | IllegalStateException | JsonParseException e) {
            // The world type refuses the generator settings string.
            System.err.println("invalid --settings: " + e.getMessage());
            System.exit(2);
            return;
        }
        if (game == null) {
            System.out.println("data generator output written to " + options.datagen());
            return;
        }
        // Messages reach standard output through ServerPlayerEntity.MESSAGE_SINK as the player receives them.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) game.run(line);
        game.stop();
    }

    private static void fail(String message) {
        System.err.println(message);
        System.err.println(USAGE);
        System.exit(2);
    }
}
