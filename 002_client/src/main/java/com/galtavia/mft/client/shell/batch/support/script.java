/*
 * Loads a batch script from a file, or from standard input when the argument is exactly "stdin",
 * reading it as UTF-8. Comments are stripped from each line, and each non-blank line is split into
 * words and parsed by the engine into a command. The parsed list is pushed onto the engine's batch
 * stack as a new context named after the source. Because it is appended at the end, that context
 * becomes the one newjob finds with lastElement.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchContext;
import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;
import com.galtavia.mft.client.shell.batch.ConsoleCommand;
import com.galtavia.mft.client.shell.util.StringSplitter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class script extends Command{

	public void Execute(String[] args,BatchEngine be)
	{
		if(args.length != 1)
		{
			be.ExitWithError(3, "ScriptInvalidSyntax: Need and only need one single argument");
		}
		BufferedReader f=null;
		Vector<ConsoleCommand> cmds = new Vector<ConsoleCommand>();
		try {
			// The comparison is exact and case-sensitive, so only the literal "stdin" selects
			// standard input.
			if (args[0].compareTo("stdin") == 0) {
				f = new BufferedReader(new InputStreamReader(System.in,
						StandardCharsets.UTF_8));
			} else {
				f = new BufferedReader(new InputStreamReader(
						new FileInputStream(new File(args[0])), StandardCharsets.UTF_8));
			}
			String line;
			int srcline = 0;
			while((line=f.readLine()) != null) {
				// srcline counts every physical line, including blank and comment lines, so
				// ParseCmd receives true source line numbers.
				srcline++;
				int co;
				// A '#' at index 0 or 1 drops the whole line. A later '#' cuts the line there, so
				// "put a.txt # x" keeps "put a.txt ".
				if ((co = line.indexOf('#')) != -1) {
					if (co <= 1) {
						continue;
					}
					line = line.substring(0, co);
				}
				if (line.trim().length() != 0) {
					// The splitter is given a space as separator and both quote characters.
					StringSplitter st = new StringSplitter(line, " ", "\"'", false);
					if (st.size() > 0) {
						String[] cmd = new String[st.size()];

						for (int j = 0; j < cmd.length; j++) {
							cmd[j] = st.elementAt(j);
						}
						ConsoleCommand c = be.ParseCmd(cmd, srcline);
						cmds.addElement(c);
					}
				}
			}
		} catch (Exception e) {
			// Any read or parse exception exits with code 3, and the finally block still closes
			// the reader.
			be.ExitWithError(3, "ScriptException");
		} finally {
				try {
					if (f != null)
						f.close();

				} catch (IOException e) {
					// A failure to close only prints an empty line.
					System.out.println();
				}
		}
		// This runs after the reader is closed, pushing the commands gathered so far.
		be.BatchStack.add(new BatchContext(cmds, args[0]));
	}

	public String getCmdName() {
		return "script";
	}

	public String[] getAliases() {
		return new String[]{getCmdName()};
	}
	public String getHelpString()
	{
		return "--";
	}
}
