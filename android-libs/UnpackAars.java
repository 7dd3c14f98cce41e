/*
 * Flattens the class jars of every .aar in the folder args[0] into one tree under args[1]. main
 * lists the folder, opens each AAR as a zip and hands each matching inner jar stream to unpackJar,
 * which writes that jar's entries out as files. A later jar overwrites an earlier file with the
 * same path.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Writes the classes of each AAR in args[0] (classes.jar and libs/*.jar) into the folder args[1]. */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path out = Path.of(args[1]);
        try (Stream<Path> aars = Files.list(Path.of(args[0]))) {
            for (Path aar : aars.filter(p -> p.toString().endsWith(".aar")).toList()) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry entry : zip.stream().toList()) {
                        String name = entry.getName();
                        // Only the AAR's top-level classes.jar and jars anywhere under libs/ are
                        // unpacked; every other AAR entry is skipped.
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                            unpackJar(zip.getInputStream(entry), out);
                        }
                    }
                }
            }
        }
    }

    private static void unpackJar(InputStream jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Normalizing first lets the startsWith check below skip any entry whose path
                // leaves out, such as one starting with "../".
                Path target = out.resolve(entry.getName()).normalize();
                if (entry.isDirectory() || !target.startsWith(out) || entry.getName().equals("META-INF/MANIFEST.MF")) {
                    continue;
                }
                Files.createDirectories(target.getParent());
                // Files.copy reads only the current entry from in, because a ZipInputStream
                // reports end of stream at the end of each entry.
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
