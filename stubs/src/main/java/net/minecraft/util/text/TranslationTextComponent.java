// Stand-in for Minecraft 1.16.5's net.minecraft.util.text.TranslationTextComponent: resolves its key
// through every assets/<ns>/lang/en_us.json on the class path (read once, lazily).
package net.minecraft.util.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

public class TranslationTextComponent extends TextComponent {
    private static final Pattern LANG = Pattern.compile("assets/[a-z0-9_.-]+/lang/en_us\\.json");
    private static volatile Map<String, String> table;

    private final String key;
    private final Object[] args;

    public TranslationTextComponent(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    public String func_150268_i() { return key; }
    public Object[] func_150271_j() { return args; }

    @Override protected TextComponent copyContents() { return new TranslationTextComponent(key, args); }

    @Override
    public String getUnformattedText() {
        String template = translate(key);
        if (args.length == 0) return template;
        Object[] values = new Object[args.length];
        // Component arguments are flattened to plain text here, whereas Minecraft keeps them as
        // components with their own style.
        for (int i = 0; i < args.length; i++) values[i] = args[i] instanceof ITextComponent ? ((ITextComponent) args[i]).getString() : args[i];
        try {
            // Uses String.format, so %d and %f work here, whereas Minecraft accepts only %s, %n$s
            // and %% in translations and shows the raw template for anything else.
            return String.format(Locale.ROOT, template, values);
        } catch (IllegalFormatException mismatch) {
            // On a mismatch, the arguments that exist are still substituted. For example, "%s and
            // %s" with the one argument "A" gives "A and %s", whereas Minecraft would show "%s and
            // %s" unchanged.
            StringBuilder b = new StringBuilder();
            Matcher m = Pattern.compile("%(?:(\\d+)\\$)?[sdf]").matcher(template);
            int next = 0;
            while (m.find()) {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                m.appendReplacement(b, Matcher.quoteReplacement(index < values.length ? String.valueOf(values[index]) : m.group()));
            }
            return m.appendTail(b).toString();
        }
    }

    /** The en_us text of a key, or the key itself when unknown. */
    public static String translate(String key) {
        return table().getOrDefault(key, key);
    }

    public static boolean hasTranslation(String key) {
        return table().containsKey(key);
    }

    private static Map<String, String> table() {
        Map<String, String> t = table;
        if (t == null) {
            synchronized (TranslationTextComponent.class) {
                if (table == null) table = load();
                t = table;
            }
        }
        return t;
    }

    private static Map<String, String> load() {
        Map<String, String> result = new HashMap<>();
        Set<String> seen = new LinkedHashSet<>();
        List<InputStream> streams = new ArrayList<>();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = TranslationTextComponent.class.getClassLoader();
            for (URL url : Collections.list(loader.getResources("assets"))) scanUrl(url, seen, streams);
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) scanPath(new File(entry), seen, streams, 0);
            }
        } catch (IOException ignored) {
            // whatever was found so far is used
        }
        for (InputStream in : streams) {
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) result.putIfAbsent(e.getKey(), e.getValue().getAsString());
                }
            } catch (IOException | RuntimeException ignored) {
                // a broken lang file is skipped
            }
        }
        return result;
    }

    private static void scanUrl(URL url, Set<String> seen, List<InputStream> streams) throws IOException {
        if ("file".equals(url.getProtocol())) {
            try {
                scanPath(new File(url.toURI()).getParentFile(), seen, streams, 0);
            } catch (java.net.URISyntaxException ignored) {
                // not a usable file URL
            }
        } else if ("jar".equals(url.getProtocol())) {
            String spec = url.getPath();
            int bang = spec.indexOf("!/");
            if (spec.startsWith("file:") && bang > 0) {
                try {
                    scanPath(new File(new URL(spec.substring(0, bang)).toURI()), seen, streams, 0);
                } catch (java.net.URISyntaxException ignored) {
                    // not a usable jar URL
                }
            }
        }
    }

    private static void scanPath(File file, Set<String> seen, List<InputStream> streams, int depth) throws IOException {
        if (!file.exists() || !seen.add(file.getCanonicalPath())) return;
        if (file.isDirectory()) {
            Path assets = file.toPath().resolve("assets");
            if (!Files.isDirectory(assets)) return;
            try (Stream<Path> dirs = Files.list(assets)) {
                for (Path dir : (Iterable<Path>) dirs::iterator) {
                    Path lang = dir.resolve("lang/en_us.json");
                    if (Files.isRegularFile(lang)) streams.add(Files.newInputStream(lang));
                }
            }
        } else if (file.getName().endsWith(".jar")) {
            try (JarFile jar = new JarFile(file)) {
                for (ZipEntry entry : Collections.list((Enumeration<? extends ZipEntry>) jar.entries())) {
                    if (LANG.matcher(entry.getName()).matches()) {
                        streams.add(new java.io.ByteArrayInputStream(jar.getInputStream(entry).readAllBytes()));
                    }
                }
                Manifest manifest = jar.getManifest();
                String classPath = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
                if (classPath != null && depth < 2) {
                    for (String part : classPath.trim().split("\\s+")) {
                        try {
                            URL ref = new URL(file.toURI().toURL(), part);
                            if ("file".equals(ref.getProtocol())) scanPath(new File(ref.toURI()), seen, streams, depth + 1);
                        } catch (IOException | java.net.URISyntaxException | IllegalArgumentException ignored) {
                            // unusable manifest entry
                        }
                    }
                }
            }
        }
    }
}
