/*
 * Entry point for batch mode. A single argument starting with "--" is handled here as help,
 * version or an invalid option. Any other argument list, such as a site name plus a script
 * command, goes unchanged to BatchEngine.Execute. With no arguments it prints help and returns.
 */
package com.galtavia.mft.client;

import com.galtavia.mft.client.shell.batch.BatchEngine;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public class BatchCmd {
    private static boolean initAllDone = false;
    private static boolean initLocaleDone = false;


    private static void printVersionString() {
        PrintStream out = null;
        try {
            // Wraps System.out with autoflush in the encoding named by sun.jnu.encoding, or UTF-8
            // when that property is unset, so the text prints in the console's encoding. An
            // unsupported name becomes an unchecked exception.
            out = new PrintStream(System.out, true, System.getProperty("sun.jnu.encoding", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("System encoding " + System.getProperty("sun.jnu.encoding", "UTF-8") + " is not supported!", e);
        }


        out.println("Example Org Secure Transfer Tool");
        out.println("Help.About.Version 1.0.0");
        out.println();
        out.println();
        out.println("Copyright Example Org 2022");
        out.println();
        out.println();
        out.println("Help.About.LicensedTo Example Org");
        out.println("Help.About.ExpiresOn 2032");
    }


    private static void printInvalidString(String strArgs) {


        System.out.println("Invalid argument: " + strArgs);
        System.out.println("Try --help for more information");
    }

    private static void printHelpString() {

        System.out.println("sclient <site name> <script command>");
        System.out.println("\tstart SecureClient in Batch mode, connect to site, execute the script command and exit\n");

        System.out.println("sclient script  <script file>");
        System.out.println("\tstart SecureClient in Batch mode, execute all script commands from script file and exit\n");

        System.out.println("sclient --version");
        System.out.println("\tDisplay version informations\n");


        System.out.println("sclient --help");
        System.out.println("\tDisplay this help\n");
    }

    public static void main(String[] args) {
        if (args.length < 1) {
            printHelpString();
            return;
        }

        // Only a lone dash option is handled here, matched case-insensitively. For example,
        // "--help extra" has two arguments and so reaches the batch engine instead.
        if (args.length == 1 && args[0].startsWith("--")) {
            if (args[0].equalsIgnoreCase("--help")) {
                printHelpString();

            } else if (args[0].equalsIgnoreCase("--version")) {
                printVersionString();
            } else {
                printInvalidString(args[0]);
            }
            return;
        }
        // A new engine is created for each run and receives the raw argument array.
        BatchEngine batchEngine = new BatchEngine();
        batchEngine.Execute(args);

    }
}
