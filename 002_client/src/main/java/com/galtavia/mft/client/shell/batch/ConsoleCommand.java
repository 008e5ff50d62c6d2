package com.galtavia.mft.client.shell.batch;

public class ConsoleCommand {
    /**
     * Printed by ExitWithError as the line of the failing command.
     */
    int srcline;    //Source line number. Which line this command is at.
    /**
     * Index into BatchEngine's command array, or 255 when no alias matched.
     */
    int cmd;        //command index
    String[] cmdargs;//command arguments

    ConsoleCommand(int cmd, String[] cmdargs, int srcline){
        this.cmd        = cmd;
        this.cmdargs    = cmdargs;
        this.srcline    = srcline;
    }
}
