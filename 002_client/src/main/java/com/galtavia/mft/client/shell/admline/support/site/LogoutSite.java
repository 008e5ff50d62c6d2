/*
 * Implements the logoutsite command. It resolves --sitename to a site through the RMI core and
 * calls logout with the site's id, printing success once that call returns without throwing.
 */
package com.galtavia.mft.client.shell.admline.support.site;

import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

public class LogoutSite implements Cmd {
    @Override
    public String cmdName() {
        return "logoutsite";
    }

    @Override
    public String cmdUsage() {
        return "logoutsite --sitename=<your site name>";
    }

    @Override
    public boolean doCmd(String[] params) {
        if (params.length != 2) {
            System.out.println("params count invalid");
            return false;
        }
        // Only the prefix is checked; the value after '=' may be empty.
        if (!params[1].startsWith("--sitename=")) {
            System.out.println("invalid params " + params[1]);
            return false;
        }

        try {
            String siteName = params[1].split("=",2)[1];
            Site site = RmiAgent.getRmiCore().getSiteByName(siteName);
            if (site == null) {
                System.out.println("site " + siteName + " not existed");
                return false;
            }

            // No result from logout is checked here; only an exception from it leads to false.
            RmiAgent.getRmiCore().logout(site.getId());
            System.out.println("logoutsite " + siteName + " success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
