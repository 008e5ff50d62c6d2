/*
 * Prints the remote working directory. It needs an open session and accepts no arguments.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

public class pwd extends Command{

	public void Execute(String[] cmdargs,BatchEngine be)
	{
		be.DisplayCommand(getCmdName(), cmdargs);
		if(be.siteId<0)
		{
			be.ExitWithError(3, "NotConnected");
			return;
		}
		else
		{
			// Any argument at all is rejected rather than ignored.
			if(cmdargs.length>0)
			{
				be.ExitWithError(3, "ScriptInvalidSyntax: Redundant arguments");
				return;
			}
			else System.out.println(be.remoteWorkDir);
		}
	}

	public String getCmdName() {
		return "pwd";
	}

	public String[] getAliases() {
		return new String[]{getCmdName()};
	}
	public String getHelpString()
	{
		return "--";
	}
}
