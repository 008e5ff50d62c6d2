/*
 * Implements the batch "chdir" command (alias "cd"), which sets the remote working directory to
 * one argument after resolving it through be.getAbsPath. The server listing doubles as an
 * existence probe for the target.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

public class chdir extends Command {
    public void Execute(String[] cmdargs, BatchEngine be) {
        be.DisplayCommand("chdir", cmdargs);
        if(be.siteId < 0){
            be.ExitWithError(3, "NotConnected");
        }else{
            if(cmdargs.length != 1){
                be.ExitWithError(3, "ScriptInvalidSyntax: Need and only need one single argument");
            }else{
                String path = be.getAbsPath(cmdargs[0], true);
                try {
                    // The listing result is discarded. Only whether listFile throws matters, so
                    // remoteWorkDir is assigned only when the server could list the path.
                    RmiAgent.getRmiCore().listFile(be.siteId, path);
                    be.remoteWorkDir = path;
                } catch (Exception e) {
                    be.ExitWithError(3, "Input remote directory may not exist: " + e.getMessage());
                }
                System.out.println("Directory changed");
            }
        }
    }

    public String getCmdName() {
        return "chdir";
    }

    public String[] getAliases() {
        String[] alias={"chdir", "cd"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }
}
