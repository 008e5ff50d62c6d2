/*
 * Contract for admin shell commands: a name, a usage line, and a run over argument strings that
 * reports success.
 */
package com.galtavia.mft.client.shell.admline;

public interface Cmd {
	public String cmdName();
	public String cmdUsage();
	public boolean doCmd(String[] parameters);
}
