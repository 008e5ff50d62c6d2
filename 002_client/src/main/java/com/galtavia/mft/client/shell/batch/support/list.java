/*
 * Implements the batch "list" command (aliases "dir" and "ls"), which fetches a remote directory
 * listing over RMI and prints it as a table. The path is the remote working directory or one
 * argument resolved through be.getAbsPath. printList orders directories first, and
 * getFileSizeString renders sizes with binary units.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.core.module.communicate.sdk.operation.response.ListDirectoryResponse;
import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class list extends Command {

    public void Execute(String[] cmdargs, BatchEngine be) {
        be.DisplayCommand("list", cmdargs);
        if(be.siteId < 0){
            be.ExitWithError(3, "NotConnected");
        }else if(cmdargs.length > 1){
            be.ExitWithError(3, "ScriptInvalidSyntax: Need 0 or 1 argument");
        }else{
            String path = null;
            if(cmdargs.length == 0)
                path = be.remoteWorkDir;
            else
                path = be.getAbsPath(cmdargs[0], true);
            try {
                // A null or empty list is accepted and prints just the header row.
                List<ListDirectoryResponse.File> list = RmiAgent.getRmiCore().listFile(be.siteId, path);
                printList(list);
            } catch (Exception ex) {
                System.out.println("list failed!");
                be.ExitWithError(4, "ScriptException " + ex.getMessage());
                return;
            }
        }
    }

    public String getCmdName() {
        return "list";
    }

    public String[] getAliases() {
        String[] alias={"list", "dir", "ls"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }

    /**
     * Builds the whole table in one StringBuilder and prints it in a single call. The first three
     * columns are always "-".
     */
    private void printList(List<ListDirectoryResponse.File> files){
        // There are six tab-separated, left-aligned columns with minimum widths. Longer values are
        // not truncated, and each row ends with a tab and a newline.
        String template ="%-6s\t%-6s\t%-6s\t%-20s\t%-12s\t%-20s\t\n";
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(template,"Route State","Local Id","State","Last modified","Size","File name"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if(files == null || files.isEmpty()){
            System.out.println(sb.toString());
            return;
        }
        // directories first
        Collections.sort(files, (ListDirectoryResponse.File a, ListDirectoryResponse.File b) -> {
            // Equal kinds compare as 0. Collections.sort is stable, so entries within each group
            // keep the server's order. The sort reorders the list it was given.
            if(a.isDirectory() == b.isDirectory()){
                return 0;
            }
            // A directory sorts before a file. For example, (file, dir) returns 1, which places b
            // first.
            if(b.isDirectory() == true){
                return 1;
            }
            return -1;
        });
        for(ListDirectoryResponse.File f:files){
            sb.append(
                    String.format(
                            template,
                            "-",
                            "-",
                            "-",
                            sdf.format(new Date(f.getLastModified())),
                            f.isDirectory()?"<DIR>":getFileSizeString(f.getFileSize()),
                            f.getFileName()
                    )
            );
        }
        System.out.println(sb.toString());
    }

    /**
     * Picks the largest unit not exceeding the size, using 1024 steps. For example, 1023 becomes
     * "1023B", 1536 becomes "1.50KB", and 1048576 becomes "1.00MB". Anything from 1 GB up is shown
     * in GB.
     */
    private static String getFileSizeString(long fileSize){
        long KB = 1024L;
        long MB = KB * 1024L;
        long GB = MB * 1024L;
        if(fileSize < KB){
            return fileSize + "B";
        }
        if(fileSize < MB){
            return String.format("%.2fKB", 1.0*fileSize/KB);
        }
        if(fileSize < GB){
            return String.format("%.2fMB", 1.0*fileSize/MB);
        }
        return String.format("%.2fGB", 1.0*fileSize/GB);
    }
}
