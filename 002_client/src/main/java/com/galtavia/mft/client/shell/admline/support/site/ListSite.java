/*
 * Implements the listsite command. It asks the RMI core for all sites and prints each one with its
 * toString, or 'None' when there are none. Any arguments passed in are ignored.
 */
package com.galtavia.mft.client.shell.admline.support.site;

import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ListSite implements Cmd {
    private static final Logger log = LogManager.getLogger(ListSite.class);

    @Override
    public String cmdName() {
        return "listsite";
    }

    @Override
    public String cmdUsage() {
        return "listsite" ;
    }

    @Override
    public boolean doCmd(String[] params) {
        try {
            OperateResponse<List<Site>> response = RmiAgent.getRmiCore().listSites();
            if (!response.isSuccess()) {
                System.out.println("listsite failed:" + response.getMessage());
                return false;
            }

            List<Site> siteList = response.getData();
            // Printed before the list, so an empty but successful result still reports success.
            System.out.println("listsite success");
            // A null data payload is treated the same as an empty list.
            if (siteList == null || siteList.isEmpty()) {
                System.out.println("None");
                return true;
            }

            for (Site e: siteList) {
                System.out.println(e);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
