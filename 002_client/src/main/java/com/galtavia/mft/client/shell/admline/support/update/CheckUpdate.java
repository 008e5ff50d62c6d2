/*
 * Implements the admin shell command that checks a site's client for a newer version and can
 * install it. Options are parsed with Apache Commons CLI, then the site is resolved and logged in
 * over the RMI core and the latest version's details are printed. When updatenow is true, the
 * blocking update call runs while a helper thread prints progress dots. That thread is started
 * just before the call and interrupted in a finally block, so it stops whether the update returns
 * or throws.
 */
package com.galtavia.mft.client.shell.admline.support.update;

import com.galtavia.mft.client.core.model.entity.Site;
import com.galtavia.mft.client.core.model.po.VersionFile;
import com.galtavia.mft.client.core.model.vo.response.OperateResponse;
import com.galtavia.mft.client.shell.admline.Cmd;
import com.galtavia.mft.client.shell.rmi.RmiAgent;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class CheckUpdate implements Cmd {

    /**
     * Both options are required and take one argument; parsing without either throws, which doCmd
     * catches and reports as false.
     */
    private static Options OPTIONS = new Options();
    static {
        OPTIONS.addOption(Option.builder("sitename").hasArg().required().type(String.class).desc("your site name").build());
        OPTIONS.addOption(Option.builder("updatenow").hasArg().required().type(Boolean.class).desc("update to new version immediately").build());
    }

    @Override
    public String cmdName() {
        return "checkupdate";
    }

    @Override
    public String cmdUsage() {
        return "checkupdate -sitename yoursitename -updatenow {true|false}";
    }

    @Override
    public boolean doCmd(String[] params) {
        try {
            CommandLineParser commandLineParser = new DefaultParser();
            CommandLine commandLine = commandLineParser.parse(OPTIONS, params);
            String siteName = commandLine.getOptionValue("sitename");
            // Boolean.valueOf gives true only for "true" in any letter case; any other value, such
            // as "yes", means check only.
            boolean updateNow = Boolean.valueOf(commandLine.getOptionValue("updatenow"));

            Site site = RmiAgent.getRmiCore().getSiteByName(siteName);
            if (site == null) {
                System.out.println("site " + siteName + " not existed");
                return false;
            }
            // The site is logged in before the version query and the update, both of which use its
            // id.
            RmiAgent.getRmiCore().login(site.getId());
            OperateResponse<VersionFile> response = RmiAgent.getRmiCore().getLatestVersion(site.getId());
            // A failed version query prints the core's message but still returns true.
            if (!response.isSuccess()) {
                System.out.println(response.getMessage());
                return true;
            }

            VersionFile versionFile = response.getData();
            System.out.println(String.format("Found new version %s %s", versionFile.getClientType(),
                    versionFile.getClientVersion()));
            System.out.println(String.format("Release Date: %s", versionFile.getReleaseDate()));
            System.out.println(String.format("Release Note: %s", versionFile.getReleaseNote()));
            System.out.println(String.format("Client Size: %s",
                    getFileSizeString(versionFile.getClientSize())));

            // The update call blocks; the dot thread shows progress until it returns or throws and
            // is then interrupted.
            if (updateNow) {
                System.out.println();
                PrintDotThread thread = new PrintDotThread();
                thread.start();
                try {
                    OperateResponse<Void> updateResponse = RmiAgent.getRmiCore().updateVersion(site.getId());
                    System.out.println();
                    if (!updateResponse.isSuccess()) {
                        System.out.println("Update failed: " + updateResponse.getMessage());
                    } else {
                        System.out.println("Update success, MFT Client is stopped, please restart client");
                    }
                } finally {
                    thread.interrupt();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private class PrintDotThread extends Thread {
        public void run() {
            System.out.println("Update start");
            System.out.print("Please wait a few minutes");
            // The flag is checked on each pass, so an interrupt that arrives between sleeps also
            // ends the loop.
            while (!this.isInterrupted()) {
                System.out.print(".");
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // An interrupt during sleep throws and clears the interrupted flag, so without
                    // this break isInterrupted would read false and the loop would keep printing.
                    break;
                }
            }
            System.out.println();
        }
    }

    /**
     * Picks the largest unit the size reaches, stepping by 1024 and showing two decimals: 1023
     * gives "1023B", 1536 gives "1.50KB" and 1048576 gives "1.00MB".
     */
    private static String getFileSizeString(long fileSize) {
        long KB = 1024;
        long MB = KB*1024;
        long GB = MB*1024;
        if (fileSize < KB) {
            return fileSize+"B";
        } else if (fileSize < MB){
            return String.format("%.2fKB", 1.0*fileSize/KB);
        } else if (fileSize < GB) {
            return String.format("%.2fMB", 1.0*fileSize/MB);
        } else {
            return String.format("%.2fGB", 1.0*fileSize/GB);
        }
    }
}
