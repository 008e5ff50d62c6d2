/*
 * Implements the updatesite command. It parses the JSON file named by --sitefile into a key-value
 * map and sends that map to the RMI core's updateSite, so only the fields present in the file are
 * passed on. When the map has no id, the siteName entry is first resolved to an id and added to
 * the map. Argument errors, an unknown name, a failed parse, a refusal by the core or an exception
 * each return false.
 */
package com.galtavia.mft.client.shell.admline.support.site;

import com.alibaba.fastjson.JSON;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.core.util.FileUtil;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateSite implements Cmd {

    private static final Logger log = LogManager.getLogger(UpdateSite.class);

    @Override
    public String cmdName() {
        return "updatesite";
    }

    @Override
    public String cmdUsage() {
        return "updatesite --sitefile=<your site file absolute path>" ;
    }

    @Override
    public boolean doCmd(String[] params) {
        if (params.length != 2) {
            System.out.println("params count invalid");
            return false;
        }
        if (!params[1].startsWith("--sitefile=")) {
            System.out.println("invalid params " + params[1]);
            return false;
        }
        String siteFile = params[1].split("=",2)[1];
        try {
            // Parsed as a map rather than a Site, so the file may hold only the fields to change.
            Map<String, Object> updateParams = JSON.parseObject(FileUtil.readFile(siteFile), Map.class);
            // 参数包含id，直接更新站点
            if (updateParams == null) {
                System.out.println("parse sitefile failed");
                return false;
            }
            if (!updateParams.containsKey("id")) {
                // 参数不包含id，通过站点名查询到站点id，再通过站点id关联更新站点
                int id = RmiAgent.getRmiCore().getSiteIdByName(String.valueOf(updateParams.get("siteName")));
                // An id of 0 is taken to mean that no site has that name.
                if (id == 0) {
                    System.out.println("site " + updateParams.get("siteName") + " not existed");
                    return false;
                }
                // After this step the map carries the site's id in every case before updateSite is
                // called.
                updateParams.put("id", id);
            }

            OperateResponse response = RmiAgent.getRmiCore().updateSite(updateParams);
            if (!response.isSuccess()) {
                System.out.println("updatesite failed:" + response.getMessage());
                return false;
            }

            System.out.println("updatesite success");
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
