/*
 * Implements the admin shell command that registers a timing task. It validates two flag
 * arguments, reads a JSON task definition from a local file, and resolves the site name to an id
 * over the RMI core. It then stamps that id onto the task and submits it. A validation failure, an
 * unknown site or a rejected response prints a message and returns false; any exception prints a
 * stack trace and returns false.
 */
package com.galtavia.mft.client.shell.admline.support.timetask;

import com.alibaba.fastjson.JSON;
import com.galtavia.mft.client.core.model.entity.TimingTask;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.core.util.FileUtil;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddTimingTask implements Cmd {

    private static final Logger log = LogManager.getLogger(AddTimingTask.class);

    @Override
    public String cmdName() {
        return "addtimingtask";
    }

    @Override
    public String cmdUsage() {
        // addtimingtask --sitename=<siteName> --timingtaskfile=<timingTaskFileAbsolutePath>
        return "addtimingtask --sitename=<your site name> --timingtaskfile=<your timing task config file absolute path>";
    }

    @Override
    public boolean doCmd(String[] params) {
        // Index 0 is never read; only indexes 1 and 2 carry the flags, so exactly three elements
        // are required.
        if (params.length != 3) {
            System.out.println("params count invalid");
            return false;
        }
        if (!params[1].startsWith("--sitename=")) {
            System.out.println("invalid params " + params[1]);
            return false;
        }
        if (!params[2].startsWith("--timingtaskfile=")) {
            System.out.println("invalid params " + params[2]);
            return false;
        }

        // A limit of 2 splits on the first "=" only, so "--sitename=a=b" yields "a=b" and
        // "--sitename=" yields an empty name.
        String siteName = params[1].split("=", 2)[1];
        String timingTaskFile = params[2].split("=", 2)[1];
        try {
            // The file is read and parsed before any remote call, so an unreadable or malformed
            // file fails without contacting the core.
            TimingTask timingTask = JSON.parseObject(FileUtil.readFile(timingTaskFile), TimingTask.class);
            int siteId = RmiAgent.getRmiCore().getSiteIdByName(siteName);
            // An id of 0 is treated as the lookup's not-found signal.
            if (siteId == 0) {
                System.out.println("site " + siteName + " not existed");
                return false;
            }
            // The id from the lookup replaces any site id the file supplied.
            timingTask.setSiteId(siteId);
            OperateResponse response = RmiAgent.getRmiCore().addTimingTask(timingTask);
            if (!response.isSuccess()) {
                System.out.println(response.getMessage());
                return false;
            }
            System.out.println("addtimingtask success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
