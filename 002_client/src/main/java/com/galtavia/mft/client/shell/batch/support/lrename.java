/*
 * Implements the batch "lrename" command, which renames or moves one local file to a new path.
 * Relative paths on either side are resolved against the local working directory.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

import java.io.File;

public class lrename extends Command {
    public void Execute(String[] cmdargs, BatchEngine be) {
        be.DisplayCommand("lrename", cmdargs);
        if(cmdargs.length != 2){
            be.ExitWithError(3, "ScriptInvalidSyntax: Need and only need 2 arguments");
        }else{
            try{
                // Source and destination are resolved independently, so one may be absolute and
                // the other relative.
                File f = new File( cmdargs[0] );
                if(f.isAbsolute() == false){
                    f = new File( be.localWorkDir + File.separator + cmdargs[0] );
                }
                File dest = new File( cmdargs[1] );
                if(dest.isAbsolute() == false){
                    dest = new File( be.localWorkDir + File.separator + cmdargs[1] );
                }
                // File.renameTo reports most failures by returning false rather than throwing, for
                // example a missing source. Those cases only print "NOT renamed". The message
                // shows the argument as typed.
                if(f.renameTo(dest)){
                    System.out.println( cmdargs[0] + " renamed");
                }else{
                    System.out.println( cmdargs[0] + " NOT renamed");
                }
            }catch(Exception ex){
                be.ExitWithError(3, "ScriptException " + ex.toString());
            }
        }
    }

    public String getCmdName() {
        return "lrename";
    }

    public String[] getAliases() {
        String[] alias={"lrename", "lren", "!rename", "!ren"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }
}
