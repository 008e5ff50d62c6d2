/*
 * Logs in to the site named by the single argument over RMI. On success it stores the returned
 * site id in the engine and resets the remote working directory. Opening is refused while a job
 * context is active.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchContext;
import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

public class open extends Command{

	public void Execute(String[] cmdargs,BatchEngine be)
	{
		be.DisplayCommand(getCmdName(), cmdargs);
		if(cmdargs.length!=1)
		{
			be.ExitWithError(3, "ScriptInvalidSyntax: Need and only need one single argument");
			return;
		}

		BatchContext bc=be.getContextWithJobFromStack();
		if(bc!=null)
		{
			// The error asks for the pending job to be submitted before a new site is opened.
			be.ExitWithError(3, "missing jobSubmit");
			return;
		}
		else
		{
			int siteId=-1;
			try
			{
				siteId=RmiAgent.getRmiCore().login(cmdargs[0]);
			}
			catch(Exception e)
			{
				be.ExitWithError(3, "ScriptException: "+e.getMessage());
			}
			// Any id below 1 counts as not found, including the -1 left in place when login
			// throws.
			if(siteId<1) 
			{
				be.ExitWithError(1, "SiteNotFound");
				return;
			}
			else
			{
				be.siteId=siteId;
				// Every new session starts at the remote root "/".
				be.remoteWorkDir="/";
				System.out.println("Connected");
			}
		}
	}

	public String getCmdName() {
		return "open";
	}

	public String[] getAliases() {
		return new String[]{getCmdName()};
	}
	public String getHelpString()
	{
		return "--";
	}
}
