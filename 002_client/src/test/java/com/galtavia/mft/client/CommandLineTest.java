/*
 * Runs the two command-line entry classes as child JVMs and checks their exit codes and combined
 * output. The run helper gives each process the test home as user.home and returns the exit code
 * and the output as one string, so tests can compare whole transcripts with assertEquals; write
 * puts script files under that home.
 */
package com.galtavia.mft.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** sclient (BatchCmd) and sclientadm (AdmCmd) run as their own processes, as the launchers do. */
public class CommandLineTest {

    static File home;

    @BeforeClass
    public static void setUp() throws Exception {
        home = TestSupport.home();
    }

    /** Runs the class in a new JVM from dir; returns the exit code and then the output. */
    static String run(File dir, String mainClass, String... args) throws Exception {
        // Uses the java binary of the running JVM and the surefire test class path, falling back
        // to java.class.path when that property is unset, so the child sees the same classes.
        List<String> cmd = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-Duser.home=" + TestSupport.home,
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "com.galtavia.mft.client." + mainClass));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets the assertions see error messages in order with the
        // normal output.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // The output is read to the end before waitFor, so a child that writes a lot cannot block
        // on a full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        // Example: exit code 1 with output "Unknown Command: nope\n" becomes "1\nUnknown Command:
        // nope\n".
        return p.waitFor() + "\n" + out;
    }

    static File write(String name, String text) throws Exception {
        File f = new File(home, name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void adminHelpListsEveryCommandAndAnUnknownOneExits1() throws Exception {
        String help = run(home, "AdmCmd");
        assertTrue(help.startsWith("0\nThese are all commands:"));
        for (String c : new String[] {"addsite", "listloginsite", "switchtimingtask", "purgejob", "checkupdate -sitename"}) {
            assertTrue(c, help.contains("\n" + c));
        }
        // AdmCmd must print the same help for --help as it does with no arguments.
        assertEquals(help, run(home, "AdmCmd", "--help"));
        assertEquals("1\nUnknown Command: nope\n", run(home, "AdmCmd", "nope"));
    }

    @Test
    public void batchHelpVersionAndInvalidOption() throws Exception {
        assertTrue(run(home, "BatchCmd", "--help").contains("sclient script  <script file>"));
        assertTrue(run(home, "BatchCmd", "--version").contains("Help.About.Version 1.0.0"));
        // The test expects an invalid option to end with exit code 0.
        assertEquals("0\nInvalid argument: --x\nTry --help for more information\n", run(home, "BatchCmd", "--x"));
    }

    @Test
    public void scriptRunsLocalCommandsAndNestedScripts() throws Exception {
        File dir = new File(home, "work");
        dir.mkdirs();
        write("work/a.txt", "a");
        File inner = write("inner.txt", "# nested\necho inner\nlmkdir made\n");
        // The current directory goes from dir to dir/sub and back to dir through lcdup. The nested
        // script's lmkdir then creates dir/made, because the nested script shares the outer
        // current directory.
        File script = write("s.txt", "# comment\necho hello\nlcd " + dir + "\nlmkdir sub\nlcd sub\nlpwd\nlcdup\n"
                + "lrename a.txt b.txt\nsetdateformat yyyy-MM-dd\nllist\nldelete b.txt\nlrmdir sub\n"
                + "rename x y\nquote x\noutput x\necho \"a b\"c x\"y z\"w\necho 'open end\necho x'open end\nscript " + inner + "\nlpwd # trailing\n");
        String out = run(home, "BatchCmd", "script", script.getPath());
        assertTrue(out, out.startsWith("0\n hello\n"));
        assertTrue(out.contains("lpwd\n" + dir + File.separator + "sub\n"));
        assertTrue(out.contains("RW- 1 " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " b.txt"));
        assertTrue(out.contains("rename Now Unsupported!\nquote Now Unsupported!\noutput Now Unsupported!"));
        assertTrue(out.contains(" inner\n"));
        // Quoted parts join the text next to them, so "a b"c becomes a bc, and an unclosed quote
        // runs to the end of the line.
        assertTrue(out.contains("\n a bc xy zw\n open end\n xopen end\n"));
        // The trailing # comment is dropped, so the last lpwd prints dir.
        assertTrue(out.endsWith("lpwd\n" + dir + "\n"));
        assertFalse(new File(dir, "b.txt").exists());
        assertFalse(new File(dir, "sub").exists());
        assertTrue(new File(dir, "made").isDirectory());
    }

    @Test
    public void scriptErrorsNameTheFileAndLine() throws Exception {
        File syntax = write("syntax.txt", "echo one\n\nlpwd extra\necho never\n");
        assertEquals("3\n one\nlpwd extra\nScriptInvalidSyntax: Redundant arguments\nin file '" + syntax
                + "' at line 3\nBatch execution failed with error code = 3\n",
                run(home, "BatchCmd", "script", syntax.getPath()));
        File unknown = write("unknown.txt", "bogus\n");
        assertEquals("2\nInvalid Command!\nin file '" + unknown + "' at line 1\nBatch execution failed with error code = 2\n",
                run(home, "BatchCmd", "script", unknown.getPath()));
    }
}
