/*
 * Implements the batch "lcdup" command, which moves the local working directory to its parent. It
 * appends ".." and takes the canonical path.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

import java.io.File;

public class lcdup extends Command {
    public void Execute(String[] cmdargs, BatchEngine be) {
        be.DisplayCommand("lcdup", cmdargs);
        if(cmdargs.length > 0){
            be.ExitWithError(3, "ScriptInvalidSyntax: Redundant arguments");
        }else{
            try{
                // For example, "/home/u/work" becomes "/home/u/work/..", which canonicalizes to
                // "/home/u". At "/" the ".." resolves back to "/".
                File f = new File(be.localWorkDir + File.separator + "..");
                // getCanonicalPath can throw IOException, which the catch below turns into exit
                // code 3.
                be.localWorkDir = f.getCanonicalPath();
                System.out.println("current working directory: " + be.localWorkDir );
            }catch(Exception ex){
                be.ExitWithError(3, "ScriptException " + ex.toString());
            }
        }
    }

    public String getCmdName() {
        return "lcdup";
    }

    public String[] getAliases() {
        String[] alias={"lcdup","!cdup"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }
}
