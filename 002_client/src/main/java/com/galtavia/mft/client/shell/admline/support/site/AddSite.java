/*
 * Implements the addsite command. It reads the JSON file named by --sitefile, maps it onto a Site
 * with fastjson, sends it to the RMI core and prints success or the core's message. Argument
 * errors and exceptions return false; a rejection by the core still returns true.
 */
package com.galtavia.mft.client.shell.admline.support.site;

import com.alibaba.fastjson.JSON;
import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.core.util.FileUtil;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddSite implements Cmd {
    private static final Logger log = LogManager.getLogger(AddSite.class);
    @Override
    public String cmdName() {
        return "addsite";
    }

    @Override
    public String cmdUsage() {
        return "addsite --sitefile=<your site file absolute path>" ;
    }

    @Override
    public boolean doCmd(String[] params) {

        // params[0] is not read, and exactly one option must follow it.
        if (params.length != 2) {
            System.out.println("params count invalid");
            return false;
        }
        if (!params[1].startsWith("--sitefile=")) {
            System.out.println("invalid params " + params[1]);
            return false;
        }
        // The split limit of 2 keeps any later '=' inside the path, so '--sitefile=/a=b.json'
        // gives '/a=b.json'.
        String siteFile = params[1].split("=",2)[1];
        try {
            Site site = JSON.parseObject(FileUtil.readFile(siteFile), Site.class);
            OperateResponse response = RmiAgent.getRmiCore().addSite(site);
            if (!response.isSuccess()) {
                System.out.println("addsite failed:" + response.getMessage());
                return true;
            }
            System.out.println("addsite success");
            return true;
        } catch (Exception e) {
           e.printStackTrace();
           return false;
        }
    }
}
