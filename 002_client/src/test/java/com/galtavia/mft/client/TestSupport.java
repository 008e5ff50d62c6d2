package com.galtavia.mft.client;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** A fresh home folder under target/ for the daemon and the commands of one test class. */
public class TestSupport {

    public static File newHome(String name) throws Exception {
        File home = new File("target/home-" + name).getAbsoluteFile();
        if (home.exists()) {
            try (Stream<Path> paths = Files.walk(home.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        return home;
    }
}
