/*
 * Implements the batch "llist" command, which lists a local directory through be.DisplayFilesInfo.
 * The directory is the local working directory or one argument placed under it.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

import java.io.File;

public class llist extends Command {

    public void Execute(String[] cmdargs, BatchEngine be) {
        be.DisplayCommand("llist", cmdargs);
        if(cmdargs.length > 1){
            be.ExitWithError(3, "ScriptInvalidSyntax: Need 0 or 1 argument");
        }else{
            try{
                File f = null;
                if(cmdargs.length == 0){
                    f = new File(be.localWorkDir);
                }else{
                    // The argument is always joined under localWorkDir without an absolute-path
                    // check. For example, "sub" with "/w" becomes "/w/sub".
                    f = new File(be.localWorkDir + File.separator + cmdargs[0]);
                }
                // A missing path or a non-directory only prints a message; it does not end the
                // script with an error.
                if(!f.exists() || !f.isDirectory()){
                    System.out.println("Path '" + (cmdargs.length == 0 ? be.localWorkDir : cmdargs[0]) + "' does not exist or it`s not a directory");
                }else{
                    be.DisplayFilesInfo(f.listFiles());
                }
            }catch(Exception ex){
                be.ExitWithError(3, "ScriptException " + ex.toString());
            }
        }
    }

    public String getCmdName() {
        return "llist";
    }

    public String[] getAliases() {
        String[] alias={"llist","ldir","lls","!list","!dir","!ls"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }
}
