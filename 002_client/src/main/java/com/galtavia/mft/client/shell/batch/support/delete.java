/*
 * Implements the batch "delete" command (alias "rm") for one remote path. When a job context is
 * open on the engine's stack, the packed delete task joins that job and nothing runs yet.
 * Otherwise it builds a one-task-set Job, submits it over RMI, waits on its id and checks its
 * status code.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.shell.batch.BatchContext;
import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

public class delete extends Command {
    public void Execute(String[] args, BatchEngine be) {
        be.DisplayCommand("delete", args);
        if(be.siteId < 0){
            be.ExitWithError(3, "NotConnected");
        }else{
            if(args.length != 1){
                be.ExitWithError(3, "ScriptInvalidSyntax: Need and only need one single argument");
            }else{
                // A null result means no job is being built. That null is still passed to
                // AsyncJobTaskPacker, whose returned tasks are then used for the immediate job
                // below.
                BatchContext bc = be.getContextWithJobFromStack();
                Task[] tasks = be.AsyncJobTaskPacker(bc, "delete", be.getAbsPath(args[0], true));
                // In job-building mode the task stays queued in the context until jobsubmit sends
                // it.
                if(bc != null){
                    System.out.println("inserted in current job");
                    return;
                }
                try{
                    Job j = new Job();
                    j.setName("Batch delete");
                    j.setDescription("Batch delete");
                    j.setSiteId(be.siteId);
                    j.setTasks(tasks);
                    // submit returns the job id, and that same id is passed to waitComplete and
                    // then to checkJobStatusCode in that order.
                    long jobId = RmiAgent.getRmiCore().submit(j);
                    RmiAgent.getRmiCore().waitComplete(jobId);
                    be.checkJobStatusCode(jobId);
                }catch(Exception ex){
                    System.out.println("delete failed!");
                    // Job-path failures use code 4, while connection and syntax problems use code
                    // 3.
                    be.ExitWithError(4, "ScriptException " + ex.getMessage());
                    return;
                }
                System.out.println("File deleted");
            }
        }
    }

    public String getCmdName() {
        return "delete";
    }

    public String[] getAliases() {
        String[] alias={"delete", "rm"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }
}
