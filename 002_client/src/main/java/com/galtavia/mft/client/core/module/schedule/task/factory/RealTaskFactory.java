/*
 * Turns a stored Task into the runnable RealTask that matches its command string, so the scheduler
 * can start any task through one call. Each recognised command wraps the same Task object in one
 * task class, and any other command is rejected.
 */
package com.galtavia.mft.client.core.module.schedule.task.factory;

import com.galtavia.mft.client.core.model.entity.Task;
import com.galtavia.mft.client.core.module.schedule.task.DeleteTask;
import com.galtavia.mft.client.core.module.schedule.task.GetTask;
import com.galtavia.mft.client.core.module.schedule.task.LDeleteTask;
import com.galtavia.mft.client.core.module.schedule.task.LMkdirTask;
import com.galtavia.mft.client.core.module.schedule.task.LRmdirTask;
import com.galtavia.mft.client.core.module.schedule.task.MGetTask;
import com.galtavia.mft.client.core.module.schedule.task.MPutTask;
import com.galtavia.mft.client.core.module.schedule.task.MkdirTask;
import com.galtavia.mft.client.core.module.schedule.task.PackBoxTask;
import com.galtavia.mft.client.core.module.schedule.task.PutTask;
import com.galtavia.mft.client.core.module.schedule.task.RealTask;
import com.galtavia.mft.client.core.module.schedule.task.RmdirTask;

public class RealTaskFactory {

    public static RealTask create(Task task) {
        // A null task is rejected before its command is read.
        if (task == null) {
            throw new IllegalArgumentException("task is null");
        }

        RealTask realTask = null;

        String command = task.getCommand();
        // Matching is exact and case-sensitive, so "packBox" needs its capital B and "GET" falls
        // through to the default. A null command makes the String switch throw
        // NullPointerException instead of reaching the default.
        switch (command) {
            case "get":
                realTask = new GetTask(task);
                break;
            case "put":
                realTask = new PutTask(task);
                break;
            case "mget":
                realTask = new MGetTask(task);
                break;
            case "mput":
                realTask = new MPutTask(task);
                break;
            case "delete":
                realTask = new DeleteTask(task);
                break;
            case "mkdir":
                realTask = new MkdirTask(task);
                break;
            case "rmdir":
                realTask = new RmdirTask(task);
                break;
            case "ldelete":
                realTask = new LDeleteTask(task);
                break;
            case "lmkdir":
                realTask = new LMkdirTask(task);
                break;
            case "lrmdir":
                realTask = new LRmdirTask(task);
                break;
            case "packBox":
                realTask = new PackBoxTask(task);
                break;
            // Unknown commands fail with IllegalArgumentException, and every case above assigns a
            // task, so create never returns null.
            default:
                throw new IllegalArgumentException("unknown command: " + command);
        }

        return realTask;
    }
}
