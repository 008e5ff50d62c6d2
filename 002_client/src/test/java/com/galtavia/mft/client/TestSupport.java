package com.galtavia.mft.client;

import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import stub.mft.MftServer;

/**
 * One home folder under target/ for the test JVM, the MFT server stand-in on a free loopback
 * port, and the daemon (started once, as LinuxApplication does, with the stand-in's platform key
 * in its TEST environment).
 */
public class TestSupport {

    public static File home;

    public static MftServer server;

    static boolean started;

    public static synchronized File home() throws Exception {
        if (home == null) {
            home = new File("target/home").getAbsoluteFile();
            if (home.exists()) {
                try (Stream<Path> paths = Files.walk(home.toPath())) {
                    paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
            home.mkdirs();
            System.setProperty("user.home", home.getPath());
        }
        return home;
    }

    /** Starts the daemon as its own process, as sclientd does, from the class path given. */
    public static Process sclientd(String classPath) throws Exception {
        Process daemon = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
                "-Dmft.log=sclientd", "-cp", classPath, "com.galtavia.mft.client.LinuxApplication", "--env.override=true",
                "--env.defaultEnvs[0].envType=TEST", "--env.defaultEnvs[0].platformPublicKey=" + server.platformPublicKey())
                .redirectErrorStream(true).redirectOutput(Redirect.appendTo(new File(home, "sclientd.out"))).start();
        for (int i = 0; ; i++) {
            try {
                RmiAgent.getRmiCore().getRunningJobs(false);
                return daemon;
            } catch (Exception e) {
                if (i == 600 || !daemon.isAlive()) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** The MFT server stand-in on a free loopback port, its data under the home folder. */
    public static synchronized MftServer server() throws Exception {
        if (server == null) {
            server = new MftServer(new File(home(), "server"));
            server.start(0);
        }
        return server;
    }

    public static synchronized MftServer daemon() throws Exception {
        if (!started) {
            started = true;
            LinuxApplication.main(new String[] {"--env.override=true", "--env.defaultEnvs[0].envType=TEST",
                "--env.defaultEnvs[0].platformPublicKey=" + server().platformPublicKey()});
        }
        return server;
    }
}
