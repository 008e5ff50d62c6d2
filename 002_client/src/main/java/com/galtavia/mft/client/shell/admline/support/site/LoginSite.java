/*
 * Implements the loginsite command. It resolves --sitename to a site through the RMI core and
 * calls login with the site's id, printing success once that call returns without throwing.
 */
package com.galtavia.mft.client.shell.admline.support.site;

import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

public class LoginSite implements Cmd {
    @Override
    public String cmdName() {
        return "loginsite";
    }

    @Override
    public String cmdUsage() {
        return "loginsite --sitename=<your site name>";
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

            // No result from login is checked here; only an exception from it leads to false.
            RmiAgent.getRmiCore().login(site.getId());
            System.out.println("loginsite " + siteName + " success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
