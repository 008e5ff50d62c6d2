/*
 * Removes local files or directories named in a batch command. When a job is open, it queues one
 * task per path into that job. Otherwise it deletes each path at once and prints whether that path
 * was removed.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchContext;
import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

import java.io.File;
import java.util.Iterator;

public class lrmdir extends Command{
	public void Execute(String[] cmdargs,BatchEngine be)
	{
		be.DisplayCommand(getCmdName(), cmdargs);
		if(cmdargs.length<1)
		{
			be.ExitWithError(3, "ScriptInvalidSyntax: At least one argument is needed");
			return;
		}
		// The engine turns every argument into an absolute File before either branch runs, so both
		// branches see the same resolved paths.
		Iterator<File> iterator=be.getAbsPathListIterator(cmdargs);
		BatchContext bc=be.getContextWithJobFromStack();
		// A non-null context means a job is being built, so removals are deferred into that job
		// instead of run now.
		if(bc!=null)
		{
			while(iterator.hasNext())
			{
				be.SyncJobTaskPacker(bc, getCmdName(), iterator.next().getAbsolutePath());
			}
		}
		else
		{
			try{
				File f;
				while(iterator.hasNext())
				{
					f=iterator.next();
					// File.delete returns false rather than throwing when it cannot remove a path,
					// so each path gets its own message and the loop moves on.
					if(f.delete())
					{
						System.out.println(f.getName()+" removed");
					}
					else
					{
						System.out.println(f.getName()+" NOT removed");
					}
				}
			}
			catch(Exception e)
			{
				be.ExitWithError(3, "ScriptException "+e.toString());
			}
		}

	}

	public String getCmdName() {
		return "lrmdir";
	}

	public String[] getAliases() {
		return new String[]{getCmdName(),"lrd","!rmdir","!rd"};
	}
	public String getHelpString()
	{
		return "--";
	}
}
