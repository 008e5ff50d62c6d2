/*
 * Implements the updateprivatekey command. It takes a site name and a private key file path, looks
 * the site up through the RMI core, and passes the site id and the path to updatePrivateKey. The
 * path is forwarded as text, and this class never opens the file. Bad arguments, an unknown site,
 * a refusal by the core or an exception each return false.
 */
package com.galtavia.mft.client.shell.admline.support.site;

import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdatePrivateKey implements Cmd {
    private static final Logger log = LogManager.getLogger(UpdatePrivateKey.class);

    @Override
    public String cmdName() {
        return "updateprivatekey";
    }

    @Override
    public String cmdUsage() {
        return "updateprivatekey --sitename=<your site name> --privatekeypath=<your private key file path>";
    }

    @Override
    public boolean doCmd(String[] params) {
        // Expects the command token, then --sitename, then --privatekeypath, in that order.
        if (params.length != 3) {
            System.out.println("params count invalid");
            return false;
        }
        if (!params[1].startsWith("--sitename=")) {
            System.out.println("invalid params " + params[1]);
            return false;
        }
        if (!params[2].startsWith("--privatekeypath=")) {
            System.out.println("invalid params " + params[2]);
            return false;
        }

        try {
            String siteName = params[1].split("=",2)[1];
            // The split limit of 2 keeps '=' inside the path, so '--privatekeypath=/k=1.pem' gives
            // '/k=1.pem'.
            String privateKeyPath = params[2].split("=",2)[1];
            Site site = RmiAgent.getRmiCore().getSiteByName(siteName);

            if (site == null) {
                System.out.println("site " + siteName + " not existed");
                return false;
            }
            // The site id from the lookup, not the name, identifies the site to update.
            OperateResponse response = RmiAgent.getRmiCore().updatePrivateKey(site.getId(), privateKeyPath);
            if (!response.isSuccess()) {
                System.out.println("updateprivatekey failed:" + response.getMessage());
                return false;
            }
            System.out.println("updateprivatekey success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
