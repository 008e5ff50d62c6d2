/*
 * Starts a job in the innermost batch context. It gives that context an empty task list and names
 * it from the first argument, or "Batch job" when none is given. A second argument becomes the
 * description. Arguments beyond the second are ignored.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchContext;
import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

import java.util.ArrayList;

public class newjob extends Command{

	public void Execute(String[] cmdargs,BatchEngine be)
	{
		be.DisplayCommand(getCmdName(), cmdargs);
		try
		{
			// lastElement throws on an empty stack, and the catch turns that into an exit with
			// code 4.
			BatchContext bc=be.BatchStack.lastElement();
			bc.setJob(new ArrayList<>());
			
			if(cmdargs.length>0) bc.setJobName(cmdargs[0]);
			else bc.setJobName("Batch job");
			
			if(cmdargs.length>1)  bc.setJobDescription(cmdargs[1]);
		}
		catch(Exception e)
		{
			System.out.println(getCmdName()+" failed!");
			be.ExitWithError(4, "ScriptException "+e.getMessage());
		}
	}

	public String getCmdName() {
		return "newjob";
	}

	public String[] getAliases() {
		return new String[]{getCmdName()};
	}
	public String getHelpString()
	{
		return "--";
	}
}
