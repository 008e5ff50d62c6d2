/*
 * Uploads one local file to the connected site, taking a local name and an optional remote target.
 * A relative local name is resolved against the local working directory. A missing target defaults
 * to the current remote directory. The local file must exist before any task is packed. The
 * "local->remote" spec is then appended to an open job, or submitted as a standalone job that is
 * awaited and status-checked.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.core.model.entity.Job;
import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.shell.batch.BatchContext;
import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.io.File;

public class put extends Command{
	public void Execute(String[] cmdargs,BatchEngine be)
	{
		be.DisplayCommand(getCmdName(), cmdargs);
		// Syntax is checked before the connection, the reverse of the order used by mput and mget.
		if(cmdargs.length<1||cmdargs.length>2)
		{
			be.ExitWithError(3, "ScriptInvalidSyntax: Need 1 or 2 arguments");
			return;
		}
		if(be.siteId<0)
		{
			be.ExitWithError(3, "NotConnected");
			return;
		}
		String localFileName=cmdargs[0];
		// A relative name is joined to localWorkDir. For example, localWorkDir /data and argument
		// a.txt give /data/a.txt. Absolute names pass through unchanged.
		if(!new File(localFileName).isAbsolute()) localFileName=new File(be.localWorkDir+File.separator+localFileName).getAbsolutePath();
		String remotePath=be.remoteWorkDir;
		// Without a second argument the file goes to remoteWorkDir as it stands.
		if(cmdargs.length==2) remotePath=be.getAbsPath(cmdargs[1], true);
		// Checking existence here keeps a missing local file from ever being queued into a job.
		if(!new File(localFileName).exists())
		{
			be.ExitWithError(3, "LocalFileNotFound: "+localFileName);
			return;
		}
		BatchContext bc=be.getContextWithJobFromStack();
		// With the example above and remote directory /in, the spec is "/data/a.txt->/in".
		Task tasks[]=be.AsyncJobTaskPacker(bc, getCmdName(), localFileName+"->"+remotePath);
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
			System.out.println("Complete");
		}
	}

	public String getCmdName() {
		return "put";
	}

	public String[] getAliases() {
		return new String[]{getCmdName()};
	}
	public String getHelpString()
	{
		return "--";
	}
}
