/*
 * Uploads a local path into the current remote working directory, taking exactly one argument. The
 * spec "localPath->remoteWorkDir" is packed into tasks. The tasks are either appended to the open
 * job or sent as their own job, which is submitted, awaited and status-checked before "completed"
 * is printed.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.shell.batch.BatchContext;
import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

public class mput extends Command{
	public void Execute(String[] cmdargs,BatchEngine be)
	{
		be.DisplayCommand(getCmdName(), cmdargs);
		// Connection is checked before arguments, so an unconnected session reports NotConnected
		// even when the syntax is also wrong.
		if(be.siteId<0)
		{
			be.ExitWithError(3, "NotConnected");
			return;
		}
		if(cmdargs.length!=1)
		{
			be.ExitWithError(3, "ScriptInvalidSyntax: Need and only need one single argument");
			return;
		}
		BatchContext bc=be.getContextWithJobFromStack();
		// The false flag resolves the argument as a local path. The arrow points toward the remote
		// directory, which is always the current remoteWorkDir here.
		Task tasks[]=be.AsyncJobTaskPacker(bc, getCmdName(), be.getAbsPath(cmdargs[0], false)+"->"+be.remoteWorkDir);
		if(bc!=null)
		{
			System.out.println("inserted in current job");
		}
		else
		{
			try
			{
				Job j=new Job();
				j.setName("Batch "+getCmdName());
				j.setDescription("Batch "+getCmdName());
				j.setSiteId(be.siteId);
				j.setTasks(tasks);
				// The job's site is the engine's current siteId, so it targets whichever site the
				// last open connected to.
				long jobId=RmiAgent.getRmiCore().submit(j);
				RmiAgent.getRmiCore().waitComplete(jobId);
				be.checkJobStatusCode(jobId);
			}
			catch(Exception e)
			{
				System.out.println(getCmdName()+" failed!");
				be.ExitWithError(4, "ScriptException "+e.getMessage());
				return;
			}
			System.out.println("completed");
		}
	}

	public String getCmdName() {
		return "mput";
	}

	public String[] getAliases() {
		return new String[]{getCmdName()};
	}
	public String getHelpString()
	{
		return "--";
	}
}
