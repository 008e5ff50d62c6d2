package com.galtavia.mft.client.shell.admline.support.job;

import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Admin command taking no options that asks the remote core to purge jobs, passing an empty
 * criteria map, and prints how many were cleared.
 */
public class PurgeJob implements Cmd {
	private static final Logger log = LogManager.getLogger(PurgeJob.class);
	@Override
	public String cmdName() {
		return "purgejob";
	}

	@Override
	public String cmdUsage() {
		return "purgejob";
	}

	@Override
	public boolean doCmd(String[] params) {
		try {
			// Any arguments passed are ignored; a remote failure prints the stack trace and
			// returns false.
			int res = RmiAgent.getRmiCore().purge(new HashMap<>());
			System.out.println(String.format("purge job success\uff0c total clear %d jobs",res));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
