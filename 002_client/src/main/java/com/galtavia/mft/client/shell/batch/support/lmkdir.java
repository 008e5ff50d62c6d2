/*
 * Implements the batch "lmkdir" command, which creates local directories for one or more
 * arguments. The paths come resolved from be.getAbsPathListIterator. They are either queued as one
 * "lmkdir" task each into an open job context or created immediately.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchContext;
import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

import java.io.File;
import java.util.Iterator;

public class lmkdir extends Command {
    public void Execute(String[] cmdargs, BatchEngine be) {
        be.DisplayCommand("lmkdir", cmdargs);
        if(cmdargs.length < 1){
            be.ExitWithError(3, "ScriptInvalidSyntax: At least one argument is needed");
        }else{
            Iterator<File> pathIterator = be.getAbsPathListIterator(cmdargs);
            BatchContext bc = be.getContextWithJobFromStack();
            if(bc != null){
                while(pathIterator.hasNext()){
                    be.SyncJobTaskPacker(bc, "lmkdir", pathIterator.next().getAbsolutePath());
                }
                return;
            }
            try{
                while(pathIterator.hasNext()){
                    File f = pathIterator.next();
                    // mkdirs also creates missing parents. It returns false when the directory
                    // already exists or cannot be made, and both cases print "NOT created".
                    if(f.mkdirs() == true){
                        // Only the last path element is printed, not the full path.
                        System.out.println(f.getName() + " created");
                    }else{
                        System.out.println(f.getName() + " NOT created");
                    }
                }
            }catch(Exception ex){
                be.ExitWithError(3, "ScriptException " + ex.toString());
            }
        }
    }

    public String getCmdName() {
        return "lmkdir";
    }

    public String[] getAliases() {
        String[] alias={"lmkdir", "lmd", "!mkdir", "!md"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }
}
