/*
 * Replaces the engine's shared date format. All arguments, rejoined with single spaces, become the
 * SimpleDateFormat pattern. With no arguments, the default pattern is restored.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

import java.text.SimpleDateFormat;

public class setdateformat extends Command{

	public void Execute(String[] cmdargs,BatchEngine be)
	{
		be.DisplayCommand(getCmdName(), cmdargs);
		String d="yyyy.MM.dd HH:mm:ss";
		if(cmdargs.length>0)
		{
			// Rejoining restores the spaces lost in splitting, so arguments "dd/MM" and "HH:mm"
			// give the pattern "dd/MM HH:mm".
			StringBuffer sb=new StringBuffer(cmdargs[0]);
			for(int i=1;i<cmdargs.length;i++)
			{
				sb.append(' ');
				sb.append(cmdargs[i]);
			}
			// SimpleDateFormat throws IllegalArgumentException for a malformed pattern, and
			// nothing here catches it.
			be.sdf=new SimpleDateFormat(sb.toString());
			System.out.println("date format is now '"+sb.toString()+"'");
		}
		else
		{
			be.sdf=new SimpleDateFormat(d);
			System.out.println("date format is now '"+d+"'");
		}
	}

	public String getCmdName() {
		return "setdateformat";
	}

	public String[] getAliases() {
		return new String[]{getCmdName()};
	}
	public String getHelpString()
	{
		return "--";
	}
}
