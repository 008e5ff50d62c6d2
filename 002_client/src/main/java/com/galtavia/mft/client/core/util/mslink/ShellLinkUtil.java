package com.galtavia.mft.client.core.util.mslink;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import mslinks.ShellLink;

/**
 * Windows shortcuts (.lnk) and the link to the current client folder.
 */
public class ShellLinkUtil {

    /**
     * Writes a shortcut file at linkPath that opens targetPath.
     */
    public static void createShortcut(String linkPath, String targetPath) throws IOException {
        ShellLink.createLink(targetPath, linkPath);
    }

    /**
     * Makes link a symbolic link to the directory target.
     */
    public static void createSymbolicLink(String link, String target) throws IOException {
        Files.createSymbolicLink(Paths.get(link), Paths.get(target));
    }
}
