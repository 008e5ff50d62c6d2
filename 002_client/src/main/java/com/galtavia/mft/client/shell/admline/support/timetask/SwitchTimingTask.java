/*
 * Implements the admin shell command that turns a timing task on or off. It parses a numeric id
 * and a status word, maps RUNNING to status 1 and STOP to status 0, and sends a
 * SwitchStatusRequest to the RMI core. Each branch returns once its response is handled, so
 * reaching the end of the try means the word matched neither value.
 */
package com.galtavia.mft.client.shell.admline.support.timetask;

import com.galtavia.mft.client.core.model.vo.request.SwitchStatusRequest;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SwitchTimingTask implements Cmd {

    private static final Logger log = LogManager.getLogger(SwitchTimingTask.class);

    @Override
    public String cmdName() {
        return "switchtimingtask";
    }

    @Override
    public String cmdUsage() {
        return "switchtimingtask --timingtaskid=<your timing task id> --status=<RUNNING or STOP>";
    }

    @Override
    public boolean doCmd(String[] params) {
        if (params.length != 3) {
            System.out.println("params count invalid");
            return false;
        }
        if (!params[1].startsWith("--timingtaskid=")) {
            System.out.println("invalid params " + params[1]);
            return false;
        }
        if (!params[2].startsWith("--status=")) {
            System.out.println("invalid params " + params[2]);
            return false;
        }

        try {
            // The id is parsed before the status is checked, so "--timingtaskid=x --status=STOP"
            // fails with a NumberFormatException caught below rather than with an invalid-status
            // message.
            int timingTaskId = Integer.valueOf(params[1].split("=", 2)[1]);
            String status = params[2].split("=", 2)[1];
            // StringUtils.equals is case-sensitive and null-safe, so "running" or "Stop" fall
            // through to the invalid-status message.
            if (StringUtils.equals("RUNNING", status)) {
                SwitchStatusRequest request = new SwitchStatusRequest();
                request.setId(timingTaskId);
                // RUNNING is sent as code 1; the STOP branch below sends 0.
                request.setStatus(1);
                OperateResponse response = RmiAgent.getRmiCore().switchStatus(request);
                if (!response.isSuccess()) {
                    System.out.println("switchtimingtask to RUNNING failed:" + response.getMessage());
                    return false;
                }
                System.out.println("switchtimingtask to RUNNING success");
                return true;
            }
            if (StringUtils.equals("STOP", status)) {
                SwitchStatusRequest request = new SwitchStatusRequest();
                request.setId(timingTaskId);
                request.setStatus(0);
                OperateResponse response = RmiAgent.getRmiCore().switchStatus(request);
                if (!response.isSuccess()) {
                    System.out.println("switchtimingtask to STOP failed:" + response.getMessage());
                    return false;
                }

                System.out.println("switchtimingtask to STOP success");
                return true;

            }
            // Reached for any other word, including the empty value from "--status=".
            System.out.println("invalid status:" + status);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
