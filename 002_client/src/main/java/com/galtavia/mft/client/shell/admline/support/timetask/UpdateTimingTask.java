/*
 * Implements the admin shell command that updates a timing task from a JSON file. The file content
 * is parsed into a plain key/value map and passed to the RMI core as is. Unlike the add command,
 * no site lookup is done and nothing is added to the map, so the request carries only what the
 * file contains.
 */
package com.galtavia.mft.client.shell.admline.support.timetask;

import com.alibaba.fastjson.JSON;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.core.util.FileUtil;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateTimingTask implements Cmd {

    private static final Logger log = LogManager.getLogger(UpdateTimingTask.class);

    @Override
    public String cmdName() {
        return "updatetimingtask";
    }

    @Override
    public String cmdUsage() {
        return "updatetimingtask --timingtaskfile=<your timing task info file>";
    }

    @Override
    public boolean doCmd(String[] params) {
        if (params.length != 2) {
            System.out.println("params count invalid");
            return false;
        }
        if (!params[1].startsWith("--timingtaskfile=")) {
            System.out.println("invalid params " + params[1]);
            return false;
        }

        String timingTaskFile = params[1].split("=", 2)[1];
        try {
            // Parsing into a raw Map rather than a TimingTask means keys absent from the file are
            // also absent from the map, instead of appearing as default field values.
            Map<String, Object> timingTask = JSON.parseObject(FileUtil.readFile(timingTaskFile), Map.class);
            // Covers the case where parsing yields null instead of throwing, and reports it as a
            // parse failure rather than a stack trace.
            if (timingTask == null) {
                System.out.println("parse timing task file failed");
                return false;
            }
            OperateResponse response = RmiAgent.getRmiCore().updateTimingTask(timingTask);
            if (!response.isSuccess()) {
                System.out.println(response.getMessage());
                return false;
            }
            System.out.println("updatetimingtask success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
