/*
 * Implements the admin shell command that prints every timing task of one site. The site name is
 * resolved to a Site over the RMI core, and its id is used to fetch the task list, which is
 * printed one task per line. An unknown site or a failed fetch returns false, while a successful
 * fetch with no tasks still returns true after printing "None".
 */
package com.galtavia.mft.client.shell.admline.support.timetask;

import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.model.entity.TimingTask;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ListTimingTask implements Cmd {

    private static final Logger log = LogManager.getLogger(ListTimingTask.class);

    @Override
    public String cmdName() {
        return "listtimingtask";
    }

    @Override
    public String cmdUsage() {
        return "listtimingtask --sitename=<your site name>";
    }

    @Override
    public boolean doCmd(String[] params) {
        if (params.length != 2) {
            System.out.println("params count invalid");
            return false;
        }
        if (!params[1].startsWith("--sitename=")) {
            System.out.println("invalid params " + params[1]);
            return false;
        }
        try {
            // A limit of 2 keeps any later "=" in the name, so "--sitename=a=b" looks up "a=b".
            String siteName = params[1].split("=", 2)[1];
            Site site = RmiAgent.getRmiCore().getSiteByName(siteName);
            // Unlike the add command, here a missing site is signalled by a null Site rather than
            // an id of 0.
            if (site == null) {
                System.out.println("site " + siteName + " not existed");
                return false;
            }
            OperateResponse<List<TimingTask>> response = RmiAgent.getRmiCore().selectTimingTask(site.getId());
            if (!response.isSuccess()) {
                System.out.println("listtimingtask failed: " + response.getMessage());
                return false;
            }
            System.out.println("listtimingtask success");
            List<TimingTask> timingTaskList = response.getData();
            // Null data is handled the same as an empty list, so the success line is always
            // followed by either "None" or the tasks.
            if (timingTaskList == null || timingTaskList.isEmpty()) {
                System.out.println("None");
                return true;
            }
            for (int i = 0; i < timingTaskList.size(); i++) {
                // Each line is the TimingTask's own toString output.
                System.out.println(timingTaskList.get(i));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
