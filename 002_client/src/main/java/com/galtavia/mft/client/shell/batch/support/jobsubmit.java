/*
 * Implements the batch "jobsubmit" command, which sends the tasks collected in the current job
 * context as one Job named and described by that context. It submits without waiting for
 * completion and prints the returned job id. Tasks reach the context through other commands'
 * packer calls while it is open.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.shell.batch.BatchContext;
import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

public class jobsubmit extends Command {
    @Override
    public void Execute(String[] cmdargs, BatchEngine be) {
        be.DisplayCommand("jobsubmit", cmdargs);
        BatchContext bc = be.getContextWithJobFromStack();
        // Without a job context there is nothing to send, so it only prints a notice and returns.
        if(bc == null){
            System.out.println("jobsubmit without newjob");
            return;
        }
        long jobId = 0;
        // The context's task collection is copied into an array in its stored order, because Job
        // takes a Task[].
        Task[] tasks = new Task[bc.getJob().size()];
        bc.getJob().toArray(tasks);
        try{
            Job job = new Job();
            job.setName(bc.getJobName());
            job.setDescription(bc.getJobDescription());
            job.setSiteId(be.siteId);
            job.setTasks(tasks);
            jobId = RmiAgent.getRmiCore().submit(job);
        }catch(Exception ex){
            System.out.println("Job submit failed");
            be.ExitWithError(4, "ScriptException " + ex);
            return;
        }
        // The job is cleared only after a successful submit. On failure the collected tasks remain
        // in the context.
        bc.setJob(null);
        System.out.println("Job submitted: " + jobId);
    }

    public String getCmdName() {
        return "jobsubmit";
    }

    public String[] getAliases() {
        String[] alias={"jobsubmit"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }
}
