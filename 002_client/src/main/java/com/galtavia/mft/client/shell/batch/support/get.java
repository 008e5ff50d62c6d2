/*
 * Implements the batch "get" command, which downloads one remote file into a local directory. The
 * local target is be.localWorkDir unless a second argument names another directory. As in delete,
 * the task is either added to an open job context or submitted at once as its own Job, waited on
 * and status-checked.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.shell.batch.BatchContext;
import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.io.File;

public class get extends Command {
    public void Execute(String[] cmdargs, BatchEngine be) {
        be.DisplayCommand("get", cmdargs);
        // Unlike most commands here, the argument count is checked before the connection.
        if(cmdargs.length < 1 || cmdargs.length > 2){
            be.ExitWithError(3, "ScriptInvalidSyntax: Need 1 or 2 arguments");
        }else{
            if(be.siteId < 0){
                be.ExitWithError(3, "NotConnected");
            }else{
                String remoteFileName = be.getAbsPath(cmdargs[0], true);
                // With a single argument the file lands in the current local working directory.
                String localPath = be.localWorkDir;
                if(cmdargs.length == 2){
                    localPath = cmdargs[1];
                    File f = new File(localPath);
                    // A relative second argument is joined under localWorkDir. For example, "dl"
                    // with localWorkDir "/home/u" becomes "/home/u/dl". An absolute argument is
                    // kept exactly as typed.
                    if( f.isAbsolute() == false){
                        f = new File(be.localWorkDir + File.separator + localPath);
                        localPath = f.getAbsolutePath();
                    }
                    // The target must already exist as a directory; get never creates it.
                    if( f.isDirectory() == false || f.exists() == false){
                        be.ExitWithError(3, "ScriptInvalidSyntax: The 2nd arg is not a correct local directory");
                    }
                }
                BatchContext bc = be.getContextWithJobFromStack();
                // The task spec joins local and remote with "<-". For example,
                // "/home/u/dl<-/in/a.txt" is the spec for fetching /in/a.txt into /home/u/dl.
                Task[] tasks = be.AsyncJobTaskPacker(bc, "get", localPath + "<-" + remoteFileName);
                if(bc != null){
                    System.out.println("inserted in current job");
                    return;
                }
                try{
                    Job j = new Job();
                    j.setName("Batch get");
                    j.setDescription("Batch get");
                    j.setSiteId(be.siteId);
                    j.setTasks(tasks);
                    long jobId = RmiAgent.getRmiCore().submit(j);
                    RmiAgent.getRmiCore().waitComplete(jobId);
                    be.checkJobStatusCode(jobId);
                } catch (Exception e) {
                    System.out.println("get failed!");
                    be.ExitWithError(4, "ScriptException " + e.getMessage());
                    return;
                }
                System.out.println("Complete");
            }
        }
    }

    public String getCmdName() {
        return "get";
    }

    public String[] getAliases() {
        String[] alias={"get"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }
}
