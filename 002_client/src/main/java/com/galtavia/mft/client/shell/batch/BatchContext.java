/*
 * Holds one batch's commands with a cursor to the next, a name used in error reports, and an
 * optional job task list; Lombok generates accessors.
 */
package com.galtavia.mft.client.shell.batch;

import com.galtavia.mft.client.core.model.entity.Task;

import java.util.ArrayList;
import java.util.Vector;

import lombok.Data;

@Data
public class BatchContext {

    private int curCmd;
    private Vector<ConsoleCommand> cmds;
    private String   name;
    private ArrayList<Task> job;
    private String jobName;
    private String jobDescription;

    public BatchContext(Vector<ConsoleCommand> cmds, String name){
        this.curCmd       = 0;
        this.cmds         = cmds;
        this.name         = name;
    }
}
