/*
 * Implements the batch "lpwd" command, which prints the current local working directory and takes
 * no arguments.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

public class lpwd extends Command {

    public void Execute(String[] cmdargs, BatchEngine be) {
        be.DisplayCommand("lpwd", cmdargs);
        if(cmdargs.length > 0){
            be.ExitWithError(3, "ScriptInvalidSyntax: Redundant arguments");
        }else{
            System.out.println( be.localWorkDir );
        }
    }

    public String getCmdName() {
        return "lpwd";
    }

    public String[] getAliases() {
        String[] alias={"lpwd", "!pwd"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }
}
