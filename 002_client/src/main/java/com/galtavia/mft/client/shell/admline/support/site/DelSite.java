/*
 * Implements the delsite command. It resolves --sitename to a site through the RMI core and then
 * deletes it by id, so the name lookup must come before the delete. An unknown name, a refusal by
 * the core, bad arguments or an exception each print a message or stack trace and return false.
 */
package com.galtavia.mft.client.shell.admline.support.site;

import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DelSite implements Cmd {

    private static final Logger log = LogManager.getLogger(DelSite.class);

    @Override
    public String cmdName() {
        return "delsite";
    }

    @Override
    public String cmdUsage() {
        return "delsite --sitename=<your site name>" ;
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
        // Everything after the first '=' is the name; '--sitename=' gives an empty name, which
        // then goes to the lookup.
        String siteName = params[1].split("=",2)[1];
        try {
            Site site = RmiAgent.getRmiCore().getSiteByName(siteName);
            if (site == null) {
                System.out.println("site " +  siteName + " not existed");
                return false;
            }
            // The delete is addressed by the id from the lookup, not by the name.
            OperateResponse response = RmiAgent.getRmiCore().deleteSite(site.getId());
            if (!response.isSuccess()) {
                System.out.println("delsite failed:" + response.getMessage());
                return false;
            }

            System.out.println("delsite success");
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
