/*
 * Implements the changekeypair command. It fetches the named site from the RMI core, decrypts the
 * site's stored password with Crypto and compares it with the given one. Only on a match does it
 * ask the core to change the key pair, by site id. Bad arguments, an unknown site, a wrong
 * password, a refusal by the core or an exception each print a message and return false.
 */
package com.galtavia.mft.client.shell.admline.support.site;

import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.core.util.Crypto;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import org.apache.commons.lang3.StringUtils;

public class ChangeKeyPair implements Cmd {
    @Override
    public String cmdName() {
        return "changekeypair";
    }

    @Override
    public String cmdUsage() {
        return "changekeypair --sitename=<your site name> --password=<your password>";
    }

    @Override
    public boolean doCmd(String[] params) {
        // Options are read by position, so --sitename must come before --password.
        if (params.length != 3) {
            System.out.println("params count invalid");
            return false;
        }
        if (!params[1].startsWith("--sitename=")) {
            System.out.println("invalid params " + params[1]);
            return false;
        }
        if (!params[2].startsWith("--password=")) {
            System.out.println("invalid params " + params[2]);
            return false;
        }
        String siteName = params[1].split("=",2)[1];
        // An empty value such as '--password=' yields an empty string, which is then compared like
        // any other.
        String password = params[2].split("=",2)[1];

        try {
            Site site = RmiAgent.getRmiCore().getSiteByName(siteName);
            if (site == null) {
                System.out.println(String.format("site %s not existed", siteName));
                return false;
            }
            // StringUtils.equals tolerates null, so a null decrypted value fails the check instead
            // of throwing.
            if (!StringUtils.equals(Crypto.Decrypt(site.getPassword()), password)) {
                System.out.println("password is invalid");
                return false;
            }

            OperateResponse response =  RmiAgent.getRmiCore().changeKeyPair(site.getId());
            if (!response.isSuccess()) {
                System.out.println("changekeypair failed: " + response.getMessage());
                return false;
            }

            System.out.println("change key pair success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
