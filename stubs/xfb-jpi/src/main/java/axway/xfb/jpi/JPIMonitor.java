/*
 * STAND-IN: a plain replacement of the transfer monitor's Java API (package axway.xfb.jpi), with
 * only the members that the api part calls. The monitor host program is not here: this keeps its
 * transfer records as files in a folder on this machine (see JPIMonitor) and does the local side
 * of each send.
 */
package axway.xfb.jpi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * A session with the monitor named by host and port. Its records live in the folder
 * {@code <xfb.jpi.home>/<host>_<port>} (system property xfb.jpi.home, default
 * {@code <java.io.tmpdir>/xfb-jpi}): one properties file per transfer under transfers/, named by
 * its IDA, and the bytes each send took from its local item under sent/. A later session on the
 * same host and port sees the same records. Once the local side of a send is done the record is
 * ACKED; editing the state in its file shows the other states.
 */
public class JPIMonitor {

    private String host;
    private String port;
    private String profile;
    private JPIProxyProfile proxyProfile;
    private boolean secured;
    private String baseURL;
    private final Vector<String> errorStrings = new Vector<String>();
    private File folder;

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPort() {
        return port;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setProxyProfile(JPIProxyProfile proxyProfile) {
        this.proxyProfile = proxyProfile;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    /** Host and a numeric port are needed; returns the number of errors. */
    public int validate() {
        errorStrings.clear();
        if (host == null || host.trim().isEmpty()) {
            errorStrings.add("Monitor host is not set");
        }
        try {
            Integer.parseInt(port);
        } catch (NumberFormatException e) {
            errorStrings.add("Monitor port [" + port + "] is not a number");
        }
        return errorStrings.size();
    }

    public Vector<String> getErrorStrings() {
        return errorStrings;
    }

    public void connect(String user, String group, String pwd, int sessions, boolean trace)
            throws JPIMonitorException {
        if (validate() != 0) {
            throw new JPIMonitorException(errorStrings.toString());
        }
        if (user == null || user.isEmpty()) {
            throw new JPIMonitorException("Connection refused: no user");
        }
        File home = new File(System.getProperty("xfb.jpi.home",
                new File(System.getProperty("java.io.tmpdir"), "xfb-jpi").getPath()));
        File monitor = new File(home, host + "_" + port);
        if (!new File(monitor, "transfers").isDirectory() && !new File(monitor, "transfers").mkdirs()
                || !new File(monitor, "sent").isDirectory() && !new File(monitor, "sent").mkdirs()) {
            throw new JPIMonitorException("Cannot reach monitor " + host + ":" + port);
        }
        folder = monitor;
    }

    public void disconnect() throws JPIMonitorException {
        if (folder == null) {
            throw new JPIMonitorException("Not connected");
        }
        folder = null;
    }

    /** Records the request under its IDA and does the local side of a send. */
    public synchronized void createNewTransfer(JPITransferRequest request) throws JPIRequestException {
        checkConnected();
        String ida = request.getParameter(JPITransferRequest.PK_CFT_IDA);
        if (ida == null || ida.isEmpty() || !ida.matches("[A-Za-z0-9_-]+")) {
            throw new JPIRequestException("Invalid IDA [" + ida + "]");
        }
        File record = recordFile(ida);
        if (record.exists()) {
            throw new JPIRequestException("Transfer " + ida + " already exists");
        }
        if ("SEND".equals(request.getParameter(JPITransferRequest.PK_COMMON_DIRECTION))) {
            String item = request.getParameter(JPITransferRequest.PK_COMMON_LOCAL_ITEM);
            if (item == null || !new File(item).isFile()) {
                throw new JPIRequestException("Local item [" + item + "] not found");
            }
            try {
                Files.copy(new File(item).toPath(), new File(new File(folder, "sent"), ida).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new JPIRequestException("Cannot read local item [" + item + "]: " + e.getMessage());
            }
        }
        Properties p = new Properties();
        for (Map.Entry<Integer, String> e : request.parameters.entrySet()) {
            p.setProperty(String.valueOf(e.getKey()), e.getValue());
        }
        String[] ids = new File(folder, "transfers").list();
        p.setProperty(String.valueOf(JPITransferRequest.PK_COMMON_LOCAL_ID), String.valueOf(ids.length + 1));
        p.setProperty(String.valueOf(JPITransferRequest.PK_COMMON_STATE), "ACKED");
        try {
            OutputStream os = new FileOutputStream(record);
            try {
                p.store(os, "transfer " + ida);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            throw new JPIRequestException("Cannot record transfer " + ida + ": " + e.getMessage());
        }
    }

    /** The transfers that the filter accepts, each as a JPITransfer. */
    public synchronized Vector<JPITransfer> getTransferRecords(JPITransferFilter filter)
            throws JPIRequestException {
        checkConnected();
        Vector<JPITransfer> result = new Vector<JPITransfer>();
        File[] records = new File(folder, "transfers").listFiles();
        for (int i = 0; records != null && i < records.length; i++) {
            JPITransfer t = new JPITransfer();
            load(records[i], t);
            if (filter.accepts(t)) {
                result.add(t);
            }
        }
        return result;
    }

    public synchronized JPIDetailedTransfer getDetailedTransfer(JPITransfer transfer) throws JPIRequestException {
        checkConnected();
        String ida = transfer.getParameter(JPITransferRequest.PK_CFT_IDA);
        File record = recordFile(ida);
        if (ida == null || !record.isFile()) {
            throw new JPIRequestException("Transfer " + ida + " not found");
        }
        JPIDetailedTransfer detail = new JPIDetailedTransfer();
        load(record, detail);
        return detail;
    }

    private File recordFile(String ida) {
        return new File(new File(folder, "transfers"), ida + ".properties");
    }

    private void checkConnected() throws JPIRequestException {
        if (folder == null) {
            throw new JPIRequestException("Not connected to the monitor");
        }
    }

    private static void load(File record, JPIParameters target) throws JPIRequestException {
        Properties p = new Properties();
        try {
            InputStream is = new FileInputStream(record);
            try {
                p.load(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            throw new JPIRequestException("Cannot read " + record + ": " + e.getMessage());
        }
        for (String key : p.stringPropertyNames()) {
            target.setParameter(Integer.parseInt(key), p.getProperty(key));
        }
    }
}
