/*
 * Implements the batch "cdup" command, which moves the remote working directory up one level by
 * cutting it at its last slash. It only changes be.remoteWorkDir and makes no remote call, so the
 * parent is never checked on the server.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

public class cdup extends Command {
    public void Execute(String[] cmdargs, BatchEngine be) {
        be.DisplayCommand("cdup", cmdargs);
        // A negative siteId means no site is connected, and the command refuses to run.
        if(be.siteId < 0){
            be.ExitWithError(3, "NotConnected");
        }else{
            if(cmdargs.length > 0){
                be.ExitWithError(3, "ScriptInvalidSyntax: Redundant arguments");
            }else{
                // At "/" there is no parent, so the directory is left unchanged and a message is
                // printed instead.
                if("/".equals(be.remoteWorkDir)){
                    System.out.println("Directory not changed because you are now at root remote path '/'");
                }else{
                    int index = be.remoteWorkDir.lastIndexOf("/");
                    // Index 0 means the only slash is the leading one. For example, "/a" gives 0
                    // and becomes "/", and a path with no slash gives -1 and also becomes "/".
                    // "/a/b" gives 2 and becomes "/a".
                    if( index <= 0 ){
                        be.remoteWorkDir = "/";
                    }else{
                        be.remoteWorkDir = be.remoteWorkDir.substring(0, index);
                    }
                    System.out.println("Directory changed");
                }
            }
        }
    }

    public String getCmdName() {
        return "cdup";
    }

    public String[] getAliases() {
        String[] alias={"cdup"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }
}
