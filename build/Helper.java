/*
 * Builds one aapt command step by step while unpacking the libraries. The command starts from a
 * fixed base, and each aar adds its res folder as a further -S. The package names read from the
 * aar manifests are collected and passed after the loop as one --extra-packages argument. The
 * output flags come last. aapt must exit with 0 before the properties file is written, so a failed
 * resource build leaves no configuration for the tests.
 */
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step for the aar libraries: unpacks each aar, puts its classes into target/classes, runs
 * aapt over the app's and the libraries' resources (R classes and target/resources.ap_) and tells
 * Robolectric where the compiled resources are.
 * Arguments: the folder of copied aars, the build folder (target), the folder for R sources.
 */
public class Helper {

    /**
     * Needs exactly the three folder arguments; fewer throw ArrayIndexOutOfBoundsException. The
     * manifest and res paths are relative, so the working directory must be the project root.
     */
    public static void main(String[] args) throws Exception {
        File aarDir = new File(args[0]);
        File target = new File(args[1]);
        File rDir = new File(args[2]);
        File classes = new File(target, "classes");
        File manifest = new File("src/main/AndroidManifest.xml");
        File resourceApk = new File(target, "resources.ap_");

        // The app's own res comes first. aapt gives the first match from the left precedence, so
        // the app overrides library resources of the same name. --auto-add-overlay lets the later
        // folders add resources the app lacks.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", "src/main/res"));
        // The TreeSet drops duplicate packages and keeps them sorted, so the joined argument is
        // the same whatever order listFiles returns.
        Set<String> packages = new TreeSet<>();
        File[] aars = aarDir.listFiles((dir, name) -> name.endsWith(".aar"));
        // listFiles gives null when the folder is missing or unreadable; aapt then runs over the
        // app's resources alone.
        for (File aar : aars == null ? new File[0] : aars) {
            // For example, libs/foo-1.0.aar is unpacked to target/aar/foo-1.0.
            File out = new File(target, "aar/" + aar.getName().replace(".aar", ""));
            unzip(aar, out);
            // Every jar of every aar lands in the same classes folder, so an entry with the same
            // name from a later jar replaces the earlier one.
            for (File jar : jarsOf(out)) {
                unzip(jar, classes);
            }
            // Only the first package attribute counts. An aar without an AndroidManifest.xml makes
            // readString throw and stops the build.
            Matcher matcher = Pattern.compile("package=\"([^\"]+)\"")
                    .matcher(Files.readString(new File(out, "AndroidManifest.xml").toPath()));
            if (matcher.find()) {
                packages.add(matcher.group(1));
            }
            if (new File(out, "res").isDirectory()) {
                aapt.add("-S");
                aapt.add(new File(out, "res").getPath());
            }
        }
        // For example, packages {a.b, c.d} give "a.b:c.d"; aapt then also writes an R class in
        // each of those packages.
        if (!packages.isEmpty()) {
            aapt.add("--extra-packages");
            aapt.add(String.join(":", packages));
        }
        // The -J folder must exist before aapt writes the R sources into it.
        rDir.mkdirs();
        aapt.addAll(List.of("-J", rDir.getPath(), "-F", resourceApk.getPath()));
        // inheritIO sends aapt's output to this process's console, and waitFor blocks until aapt
        // exits.
        int code = new ProcessBuilder(aapt).inheritIO().start().waitFor();
        if (code != 0) {
            throw new IllegalStateException("aapt failed with exit code " + code);
        }

        // Robolectric looks for this resource on the test classpath to find the compiled resources
        // and the manifest.
        File config = new File(target, "test-classes/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(config)) {
            writer.write("android_resource_apk=" + resourceApk.getAbsolutePath() + "\n");
            writer.write("android_merged_manifest=" + manifest.getAbsolutePath() + "\n");
            writer.write("android_custom_package=com.syvanix.hunterxhuntersongs\n");
        }
    }

    /**
     * classes.jar is added without a check and filtered out with the rest at the end, so the list
     * holds only jars that exist; it may be empty.
     */
    private static List<File> jarsOf(File aarOut) {
        List<File> jars = new ArrayList<>();
        jars.add(new File(aarOut, "classes.jar"));
        File[] libs = new File(aarOut, "libs").listFiles((dir, name) -> name.endsWith(".jar"));
        if (libs != null) {
            jars.addAll(List.of(libs));
        }
        jars.removeIf(jar -> !jar.isFile());
        return jars;
    }

    /**
     * Directory entries are skipped and parents are created per file instead. Entries under
     * META-INF are skipped so that the jars' manifests and signature files are not copied into the
     * classes folder.
     */
    private static void unzip(File zip, File into) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                Path path = into.toPath().resolve(entry.getName()).normalize();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF")) {
                    continue;
                }
                Files.createDirectories(path.getParent());
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
