/*
 * Implements the changepassword command. It checks three positional options and resolves the site
 * name to a site through the RMI core. It then passes the site id with the old and new passwords
 * to the core's changePassword and prints the result. The old password is not compared locally
 * here; it is only forwarded. Every failure path returns false.
 */
package com.galtavia.mft.client.shell.admline.support.site;

import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangePassword implements Cmd {
    private static final Logger log = LogManager.getLogger(ChangePassword.class);
    @Override
    public String cmdName() {
        return "changepassword";
    }

    @Override
    public String cmdUsage() {
        return "changepassword --sitename=<your site name> --oldpassword=<your old password> --newpassword=<your new password>" ;
    }

    @Override
    public boolean doCmd(String[] params) {
        // Expects the command token plus --sitename, --oldpassword and --newpassword, in that
        // exact order.
        if (params.length != 4) {
            System.out.println("params count invalid");
            return false;
        }
        if (!params[1].startsWith("--sitename=")) {
            System.out.println("invalid params " + params[1]);
            return false;
        }
        if (!params[2].startsWith("--oldpassword=")) {
            System.out.println("invalid params " + params[2]);
            return false;
        }
        if (!params[3].startsWith("--newpassword=")) {
            System.out.println("invalid params " + params[3]);
            return false;
        }

        String siteName = params[1].split("=",2)[1];
        String oldPassword = params[2].split("=",2)[1];
        // Splitting with limit 2 keeps '=' characters inside a password, so '--newpassword=a=b'
        // yields 'a=b'.
        String newPassword = params[3].split("=",2)[1];
        try {
            Site site = RmiAgent.getRmiCore().getSiteByName(siteName);
            // A null site means the name is unknown, and in that case changePassword is never
            // reached.
            if (site == null) {
                System.out.println(String.format("site %s not existed", siteName));
                return false;
            }
            OperateResponse response = RmiAgent.getRmiCore().changePassword(site.getId(), oldPassword, newPassword);
            if (!response.isSuccess()) {
                System.out.println("changepassword failed:" + response.getMessage());
                return false;
            }
            System.out.println("changepassword success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
