/*
 * Implements the batch "close" command. It requires a connection and no arguments, prints
 * "Disconnected", and ends the script through be.exitWithCode(0).
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

public class close extends Command {
    public void Execute(String[] cmdargs, BatchEngine be) {
        be.DisplayCommand("Close", cmdargs);
        if(be.siteId < 0){
            be.ExitWithError(3, "NotConnected");
        }else{
            if(cmdargs.length > 0){
                be.ExitWithError(3, "ScriptInvalidSyntax: Redundant arguments");
            }else{
                // Only a message and an exit code 0 are produced here; no remote call is made in
                // this method.
                System.out.println("Disconnected");
                be.exitWithCode(0);
            }
        }
    }

    public String getCmdName() {
        return "close";
    }

    public String[] getAliases() {
        String[] alias={"close"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }
}
