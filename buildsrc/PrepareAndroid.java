// Build helper, run by exec-maven-plugin at generate-sources as a single-file Java program (JDK only).
// Unpacks the AARs that dependency:build-classpath listed, puts their classes on the class paths,
// runs aapt over the app's res and the AARs' res (final ids, R for every package that has resources),
// writes the Kotlin compiler's arguments (the files not excluded in pom.xml) and Robolectric's test config.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * A single-file build program. main must set base and target before any other method runs, because
 * every path in the program is resolved against them.
 */
public class PrepareAndroid {
    /**
     * base is the project folder given as args[0], and target is its target folder.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        List<Path> mainAars = readList(target.resolve("aars-main.txt"));
        // Only AARs in the test list are visited. An AAR counts as test-only when the test list
        // has it but the main list does not.
        List<Path> allAars = readList(target.resolve("aars-test.txt"));
        List<Path> resDirs = new ArrayList<>();
        // The LinkedHashSet keeps packages in the order they are found and drops duplicates, so
        // aapt gets each package once in --extra-packages.
        Set<String> packages = new LinkedHashSet<>(List.of("com.draratro.songpal.dsappli"));
        List<Path> assetDirs = new ArrayList<>();
        for (Path aar : allAars) {
            boolean test = !mainAars.contains(aar);
            Path dir = unpack(aar);
            // Classes from test-only AARs go to test-classes, and all others go to classes.
            Path out = target.resolve(test ? "test-classes" : "classes");
            List<Path> jars = new ArrayList<>();
            jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            // Once per AAR and class folder: the marker goes with the folder when it is cleaned.
            Path extracted = out.resolve(".aar").resolve(dir.getFileName().toString());
            if (!Files.exists(extracted)) {
                // classes.jar comes first and the libs jars after it. A missing jar is skipped.
                for (Path jar : jars) if (Files.exists(jar)) extractJar(jar, out);
                Files.createDirectories(extracted.getParent());
                Files.writeString(extracted, "");
            }
            // Test-only AARs add only classes; their res and assets are not given to aapt.
            if (test) continue;
            Path res = dir.resolve("res");
            // A res folder that holds only empty subfolders is skipped.
            if (Files.isDirectory(res) && hasFiles(res)) {
                resDirs.add(res);
                Path rtxt = dir.resolve("R.txt");
                // A package gets an R class only when the AAR's R.txt is present and non-empty. A
                // manifest without a package attribute throws and stops the build.
                if (Files.exists(rtxt) && Files.size(rtxt) > 0) packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
            if (Files.isDirectory(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets"));
        }
        // This package is dropped from --extra-packages even if an AAR declared it. The test
        // config below names it as android_custom_package.
        packages.remove("com.draratro.songpal");
        // aapt must run before writeKotlinArgs, because that method walks generated-sources/r for
        // the R sources aapt writes.
        runAapt(resDirs, packages, assetDirs);
        writeKotlinArgs();
        Files.createDirectories(target.resolve("tmp"));
        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Robolectric reads these keys: the app manifest, the resources.apk that aapt wrote, and
        // the custom package.
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.apk") + "\n"
                + "android_custom_package=com.draratro.songpal\n");
    }

    /**
     * The file holds paths joined by the path separator, for example "a.aar:b.aar" on Unix, which
     * gives two paths. trim drops the trailing newline. A missing or blank file gives an empty
     * list.
     */
    static List<Path> readList(Path file) throws IOException {
        if (!Files.exists(file)) return List.of();
        String text = Files.readString(file).trim();
        if (text.isEmpty()) return List.of();
        return Arrays.stream(text.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // anyMatch stops the walk at the first regular file it finds.
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static Path unpack(Path aar) throws IOException {
        // Only a trailing ".aar" is removed, so core-1.2.aar unpacks into target/aar/core-1.2.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aar").resolve(name);
        Path done = dir.resolve(".done");
        // The .done marker is written last, so an unpack that was interrupted runs again on the
        // next build.
        if (Files.exists(done)) return dir;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = dir.resolve(e.getName()).normalize();
                // Directory entries and entries whose normalized path leaves dir are skipped.
                if (e.isDirectory() || !p.startsWith(dir)) continue;
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path values = dir.resolve("res");
        if (Files.isDirectory(values)) {
            try (Stream<Path> s = Files.walk(values)) {
                // Only .xml files directly inside a folder whose name starts with "values" are
                // processed, such as values or values-v21.
                for (Path p : s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                        && f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String original = Files.readString(p, StandardCharsets.UTF_8);
                    // A self-closing element such as <id name="foo" /> becomes <item type="id"
                    // name="foo"/>. A file is written back only when something changed.
                    String rewritten = original.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    if (!original.equals(rewritten)) Files.writeString(p, rewritten, StandardCharsets.UTF_8);
                }
            }
        }
        // Creates dir when the AAR had no file entries, so the marker can still be written.
        Files.createDirectories(dir);
        Files.writeString(done, "");
        return dir;
    }

    static void extractJar(Path jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // META-INF entries and directory entries are skipped. Because files are replaced,
                // a class in a later jar overwrites a class with the same name from an earlier
                // jar.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path p = out.resolve(e.getName()).normalize();
                if (!p.startsWith(out)) continue;
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        // The value is taken from the first package="..." attribute in the file's text, matched
        // with a regex rather than parsed as XML.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    static void runAapt(List<Path> resDirs, Set<String> packages, List<Path> assetDirs) throws Exception {
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -f overwrites existing output, and -m writes R under package folders in -J.
        // --auto-add-overlay lets the later -S folders add new resources as well as override
        // existing ones.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--extra-packages", String.join(":", packages),
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        // The AAR res folders follow the app's res in the order the AARs were listed.
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        Path assets = target.resolve("merged-assets");
        Files.createDirectories(assets);
        List<Path> all = new ArrayList<>();
        if (Files.isDirectory(base.resolve("src/main/assets"))) all.add(base.resolve("src/main/assets"));
        all.addAll(assetDirs);
        // Copies in reverse order, so earlier folders overwrite later ones. For [app, A, B], B is
        // copied first and app last, so a file present in both app and B keeps app's copy.
        for (int i = all.size() - 1; i >= 0; i--) copyTree(all.get(i), assets);
        cmd.addAll(List.of("-A", assets.toString(), "-J", gen.toString(), "-F", target.resolve("resources.apk").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO shows aapt's output in the build log. A non-zero exit stops the build.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Turning the relative path into a string lets it be resolved against a different
                // file system.
                Path d = to.resolve(from.relativize(f).toString());
                Files.createDirectories(d.getParent());
                Files.copy(f, d, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Writes the Kotlin compiler's arguments: the .kt and .java files that pom.xml does not exclude
     *  (so that Kotlin sees just the Java that javac builds), the stubs, the generated R, the class path.
     *  android-all keeps the framework's @android.annotation.Nullable, which the SDK's android.jar gives
     *  Kotlin only as warnings (findViewById and the like): the same here. */
    static void writeKotlinArgs() throws IOException {
        Set<String> excluded = new HashSet<>();
        Matcher m = Pattern.compile("<exclude>([^<]+)</exclude>").matcher(Files.readString(base.resolve("pom.xml")));
        while (m.find()) excluded.add(m.group(1).trim().replace('?', '$'));
        Path src = base.resolve("src/main/java");
        List<String> args = new ArrayList<>();
        // The build fails here if cp-compile.txt is missing.
        String cp = Files.readString(target.resolve("cp-compile.txt")).trim();
        // target/classes comes first on the class path, so classes from the AARs and from javac
        // are visible. Because of -no-stdlib, the Kotlin stdlib must come from cp.
        args.addAll(List.of("-d", target.resolve("classes").toString(), "-jvm-target", "17", "-no-stdlib", "-no-reflect",
                "-nowarn", "-Xnullability-annotations=@android.annotation:warn", "-classpath", target.resolve("classes") + File.pathSeparator + cp));
        for (Path root : List.of(src, base.resolve("stubs"), target.resolve("generated-sources/r"))) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> s = Files.walk(root)) {
                // Files are sorted so the argument order stays the same from run to run. Excludes
                // apply only to src, so stubs and the generated R are always included.
                s.filter(p -> p.toString().endsWith(".kt") || p.toString().endsWith(".java")).sorted()
                        .filter(p -> !root.equals(src) || !excluded.contains(src.relativize(p).toString()))
                        .forEach(p -> args.add(p.toString()));
            }
        }
        // Each argument is written on its own line in double quotes, so a path containing spaces
        // stays a single argument.
        Files.write(target.resolve("kotlin-args.txt"), args.stream().map(a -> "\"" + a + "\"").collect(Collectors.toList()));
    }
}
