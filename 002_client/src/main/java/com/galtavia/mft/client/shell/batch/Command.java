/*
 * Batch command base: runs with arguments on BatchEngine; matched by its aliases.
 */
package com.galtavia.mft.client.shell.batch;

public abstract class Command {
    protected abstract void Execute(String[] arg, BatchEngine bat);
    protected abstract String getCmdName();
    protected abstract String[] getAliases();
    protected abstract String getHelpString();
}
