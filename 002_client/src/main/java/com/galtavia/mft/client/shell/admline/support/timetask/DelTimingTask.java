/*
 * Implements the admin shell command that deletes one timing task by numeric id. It checks for a
 * single "--timingtaskid=" flag, parses the id and asks the RMI core to delete the task, printing
 * the response message and returning false on failure.
 */
package com.galtavia.mft.client.shell.admline.support.timetask;

import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DelTimingTask implements Cmd {

    private static final Logger log = LogManager.getLogger(DelTimingTask.class);

    @Override
    public String cmdName() {
        return "deltimingtask";
    }

    @Override
    public String cmdUsage() {
        return "deltimingtask --timingtaskid=<your timing task id>";
    }

    @Override
    public boolean doCmd(String[] params) {
        if (params.length != 2) {
            System.out.println("params count invalid");
            return false;
        }
        if (!params[1].startsWith("--timingtaskid=")) {
            System.out.println("invalid params " + params[1]);
            return false;
        }

        try {
            // A non-numeric or empty value, such as "--timingtaskid=abc", makes Integer.valueOf
            // throw; the catch turns that into a stack trace and false.
            int timingTaskId = Integer.valueOf(params[1].split("=", 2)[1]);
            OperateResponse response = RmiAgent.getRmiCore().deleteTimingTask(timingTaskId);
            if (!response.isSuccess()) {
                System.out.println(response.getMessage());
                return false;
            }
            System.out.println("deltimingtask success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
