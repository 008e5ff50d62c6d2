/*
 * Placeholder, also reachable through the "ren" alias, that prints that "rename" is unsupported
 * and returns without using its arguments.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

public class rename extends Command{
	public void Execute(String[] cmdargs,BatchEngine be)
	{
		System.out.println(getCmdName()+" Now Unsupported!");
		return;
	}

	public String getCmdName() {
		return "rename";
	}

	public String[] getAliases() {
		return new String[]{getCmdName(),"ren"};
	}
	public String getHelpString()
	{
		return "--";
	}
}
