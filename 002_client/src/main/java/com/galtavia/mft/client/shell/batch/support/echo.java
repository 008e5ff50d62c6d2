/*
 * Implements the batch "echo" command, which only displays its arguments through
 * be.DisplayCommand.
 */
package com.galtavia.mft.client.shell.batch.support;

import com.galtavia.mft.client.shell.batch.BatchEngine;
import com.galtavia.mft.client.shell.batch.Command;

public class echo extends Command {
    public void Execute(String[] cmdargs, BatchEngine be) {
        // An empty command name is passed, so only the arguments are shown.
        be.DisplayCommand("", cmdargs);
    }

    public String getCmdName() {
        return "echo";
    }

    public String[] getAliases() {
        String[] alias={"echo"};
        return alias;
    }

    public String getHelpString() {
        return "--";
    }
}
