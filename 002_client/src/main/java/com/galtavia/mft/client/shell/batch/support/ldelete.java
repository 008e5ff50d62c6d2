/*
 * Implements the batch "ldelete" command, which deletes local files matched by one or more path
 * arguments. Each argument is split into a last element and parent directory and expanded through
 * be.list. The matches are either queued one task per file into an open job context or deleted
 * immediately with per-file messages.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchContext;
import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ldelete extends Command {
    public void Execute(String[] cmdargs, BatchEngine be) {
        be.DisplayCommand("ldelete", cmdargs);
        if(cmdargs.length < 1){
            be.ExitWithError(3, "ScriptInvalidSyntax: At least one argument is needed");
        }else{
            List<File> matchedFiles = new ArrayList<File>();
            for(String path:cmdargs){
                File f = new File(path);
                if(f.isAbsolute() == false){
                    f = new File(be.localWorkDir + File.separator + path);
                }
                // Matches from all arguments are collected in argument order. A file matched by
                // two arguments appears twice.
                matchedFiles.addAll(be.list(f.getName(), f.getParent()));
            }
            Iterator<File> fileIterator = matchedFiles.iterator();
            BatchContext bc = be.getContextWithJobFromStack();
            // In job mode each matched file becomes a separate "ldelete" task by absolute path,
            // and nothing is deleted now.
            if(bc != null){
                while(fileIterator.hasNext()){
                    be.SyncJobTaskPacker(bc, "ldelete", fileIterator.next().getAbsolutePath());
                }
                return;
            }
            try{
                while(fileIterator.hasNext()){
                    File file = fileIterator.next();
                    // File.delete returns false instead of throwing for a file it cannot remove,
                    // such as a non-empty directory, so that case only prints "NOT deleted".
                    if(file.delete()){
                        System.out.println(file.getAbsolutePath() + " deleted");
                    }else{
                        System.out.println(file.getAbsolutePath() + " NOT deleted");
                    }
                }
            }catch(Exception ex){
                be.ExitWithError(3, "ScriptException " + ex.toString());
            }
        }
    }

    public String getCmdName() {
        return "ldelete";
    }

    public String[] getAliases() {
        String[] alias={"ldelete", "lrm", "!delete", "!rm"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }
}
