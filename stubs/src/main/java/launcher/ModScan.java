// The launcher's mod discovery: reads the built mod (jar or classes folder holding META-INF/mods.toml) with ASM, loading nothing.
package launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/** What the host learns about the mod before loading any of its classes. */
final class ModScan {
    /** An @Mod.EventBusSubscriber class: bus "MOD" or "FORGE", sides its value() names (empty = both). */
    record Subscriber(String className, String bus, List<String> sides) {}

    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    final Path root;
    String modId;
    String version;
    String modClass;
    final List<String> mixinConfigs = new ArrayList<>();
    final List<Subscriber> subscribers = new ArrayList<>();

    private ModScan(Path root) {
        this.root = root;
    }

    /** Scans the class path entry that holds META-INF/mods.toml. */
    static ModScan find() {
        try {
            URL url = ModScan.class.getClassLoader().getResource("META-INF/mods.toml");
            if (url == null) throw new IllegalStateException("no META-INF/mods.toml on the class path: the mod is not there");
            if (url.getProtocol().equals("jar")) {
                String jar = url.getPath().substring(0, url.getPath().indexOf("!/"));
                FileSystem zip = FileSystems.newFileSystem(Paths.get(new URI(jar)));
                return scan(zip.getPath("/"));
            }
            return scan(Paths.get(url.toURI()).getParent().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ModScan scan(Path root) throws IOException {
        ModScan scan = new ModScan(root);
        String toml = Files.readString(root.resolve("META-INF/mods.toml"), StandardCharsets.UTF_8);
        scan.modId = value(toml, "modId");
        scan.version = value(toml, "version");
        Path manifest = root.resolve("META-INF/MANIFEST.MF");
        String configs = null;
        if (Files.exists(manifest)) {
            try (InputStream in = Files.newInputStream(manifest)) {
                Manifest parsed = new Manifest(in);
                configs = parsed.getMainAttributes().getValue("MixinConfigs");
                if (scan.version == null || scan.version.startsWith("${")) {
                    scan.version = parsed.getMainAttributes().getValue("Implementation-Version");
                }
            }
        }
        if (configs != null) {
            Arrays.stream(configs.split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(scan.mixinConfigs::add);
        } else {
            // A classes folder (tests) has no manifest: take the mixin configs lying at the mod's root.
            try (Stream<Path> files = Files.list(root)) {
                files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".mixins.json")).sorted().forEach(scan.mixinConfigs::add);
            }
        }
        if (scan.version == null || scan.version.startsWith("${")) scan.version = "0.0.0";
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                scan.read(Files.readAllBytes(file));
            }
        }
        if (scan.modClass == null) throw new IllegalStateException("no @Mod class in " + root);
        return scan;
    }

    private static String value(String toml, String key) {
        // Only the first line of the form key = "..." counts, so a mods.toml with several [[mods]]
        // entries gives the first mod alone, whereas Forge loads each entry.
        Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        return m.find() ? m.group(1) : null;
    }

    private void read(byte[] bytes) {
        ClassReader reader = new ClassReader(bytes);
        String name = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(MOD)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String key, Object value) {
                            if (key.equals("value") && value.equals(modId)) modClass = name;
                        }
                    };
                }
                if (!descriptor.equals(SUBSCRIBER)) return null;
                String[] bus = {"FORGE"};
                String[] owner = {modId};
                List<String> sides = new ArrayList<>();
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String key, Object value) {
                        if (key.equals("modid")) owner[0] = (String) value;
                    }

                    @Override
                    public void visitEnum(String key, String enumDescriptor, String value) {
                        if (key.equals("bus")) bus[0] = value;
                    }

                    @Override
                    public AnnotationVisitor visitArray(String key) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String k, String enumDescriptor, String value) {
                                sides.add(value);
                            }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        if (modId.equals(owner[0])) subscribers.add(new Subscriber(name, bus[0], Collections.unmodifiableList(sides)));
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
