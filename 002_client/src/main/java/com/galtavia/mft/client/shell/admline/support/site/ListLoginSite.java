/*
 * Admin command that fetches the logged-in sites from the daemon over RMI and prints each one with
 * toString, or prints "None" when the list is null or empty.
 */
package com.galtavia.mft.client.shell.admline.support.site;

import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.util.List;

/**
 * Lists the sites that are logged in now.
 */
public class ListLoginSite implements Cmd {
    @Override
    public String cmdName() {
        return "listloginsite";
    }

    @Override
    public String cmdUsage() {
        return "listloginsite";
    }

    /**
     * params is not read, because the command takes no arguments. The success line is printed
     * before the list, and any exception, an RMI failure included, prints a stack trace and
     * returns false.
     */
    @Override
    public boolean doCmd(String[] params) {
        try {
            List<Site> siteList = RmiAgent.getRmiCore().listLoginSite();
            System.out.println("listloginsite success");
            if (siteList == null || siteList.isEmpty()) {
                System.out.println("None");
                return true;
            }
            for (Site site : siteList) {
                System.out.println(site);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
