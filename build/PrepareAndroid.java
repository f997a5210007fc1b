// Build step (JDK only): unpacks the AAR libraries that Maven copied into target/aars, puts their
// classes on the class path, builds the app's and the AARs' resources with Debian's aapt into
// target/resources.ap_ with R classes, and writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class PrepareAndroid {
    static final Path TARGET = Paths.get("target").toAbsolutePath();

    public static void main(String[] args) throws Exception {
        Path aars = TARGET.resolve("aars"), mainAars = TARGET.resolve("aars-main");
        Set<String> mainNames = new HashSet<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(mainAars, "*.aar")) {
            for (Path p : ds) mainNames.add(p.getFileName().toString());
        }
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        List<Path> all = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.aar")) {
            for (Path p : ds) all.add(p);
        }
        Collections.sort(all);
        for (Path aar : all) {
            String name = aar.getFileName().toString();
            Path classes = TARGET.resolve(mainNames.contains(name) ? "classes" : "test-classes");
            Path res = TARGET.resolve("aar-res").resolve(name.replace(".aar", ""));
            boolean hasRes = false, hasR = false;
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzipClasses(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        hasRes = true;
                        Path out = res.resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) data = aaptCompatible(new String(data, "UTF-8")).getBytes("UTF-8");
                        Files.write(out, data);
                    } else if (n.equals("R.txt")) {
                        hasR = zip.getInputStream(e).readAllBytes().length > 0;
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                        if (m.find()) pkg = m.group(1);
                    }
                }
            }
            if (hasRes) resDirs.add(res.resolve("res").toString());
            if (hasR && pkg != null) packages.add(pkg);
        }
        Path gen = TARGET.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        cmd.addAll(List.of("-I", "/usr/share/android-framework-res/framework-res.apk",
            "-F", TARGET.resolve("resources.ap_").toString(), "-J", gen.toString(),
            "--extra-packages", String.join(":", packages)));
        Process proc = new ProcessBuilder(cmd).inheritIO().start();
        if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
            "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
            + "android_resource_apk=" + TARGET.resolve("resources.ap_") + "\n"
            + "android_custom_package=com.dralalio.runruncampus\n");
    }

    // aapt 1 rejects the <id name="x"/> shorthand and android:lStar (API 31).
    static String aaptCompatible(String xml) {
        return xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
            .replaceAll("\\s+android:lStar=\"[^\"]*\"", "")
            .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
    }

    static void unzipClasses(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
