/*
 * Implements the batch "lchdir" command (aliases "lcd", "!cd" and others), which sets the local
 * working directory to one existing directory. A relative argument is resolved against the current
 * one, and the stored value is canonical.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

import java.io.File;
import java.io.IOException;

public class lchdir extends Command {
    public void Execute(String[] cmdargs, BatchEngine be) {
        be.DisplayCommand("lchdir", cmdargs);
        if(cmdargs.length != 1){
            be.ExitWithError(3, "ScriptInvalidSyntax: Need and only need one single argument");
        }else{
            String path = cmdargs[0];
            // A relative path is joined under localWorkDir. For example, "in/../out" with "/data"
            // becomes "/data/in/../out".
            if(!new File(path).isAbsolute()){
                path = be.localWorkDir + File.separator + path;
            }
            File file = new File(path);
            if(!file.exists() || !file.isDirectory()){
                be.ExitWithError(3, "ScriptInvalidSyntax");
            }
            try{
                // Canonicalizing removes "." and ".." segments, so "/data/in/../out" is stored as
                // "/data/out". Nothing is printed on success.
                be.localWorkDir = file.getCanonicalPath();
            }catch(IOException ex){
                be.ExitWithError(3, "ScriptException " + ex.getMessage());
            }
        }
    }

    public String getCmdName() {
        return "lchdir";
    }

    public String[] getAliases() {
        String[] alias={"lchdir", "lcd", "!chdir", "!cd"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }
}
