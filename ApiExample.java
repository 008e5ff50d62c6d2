/*
 * Runs the client calls in a fixed order, each needing what the one before left. It builds a
 * client from args[0], uploads a.txt and b.txt from the local folder as one job, prints that job's
 * status, and lists the remote folder. It then downloads both files back through an executor,
 * tries a file named missing.txt, deletes b.txt and renames a.txt to c.txt. Every TransferObject
 * comes from file(). An MftUnitedApiException from the missing-file download or the rename is
 * printed, and main carries on; any other failure ends main.
 */
import com.galtavia.mft.api.common.RemoteFile;
import com.galtavia.mft.api.exception.MftUnitedApiException;
import com.galtavia.mft.api.xfer.TransferAsynExecutor;
import com.galtavia.mft.api.xfer.TransferClient;
import com.galtavia.mft.api.xfer.TransferObject;
import com.galtavia.mft.api.xfer.factory.TransferClientFactory;

import java.util.Arrays;

/**
 * The transfer API's library calls: ApiExample CONFIG LOCALDIR REMOTEDIR, where LOCALDIR holds
 * a.txt and b.txt. See the README.
 */
public class ApiExample {

    /**
     * A null name is passed through as it is: the remote name on upload, the local name for
     * missing.txt. Download cover is set to true on every entry.
     */
    static TransferObject file(String localDir, String localFile, String remoteDir, String remoteFile) {
        TransferObject o = new TransferObject();
        o.setLocalDir(localDir);
        o.setLocalFile(localFile);
        o.setRemoteDir(remoteDir);
        o.setRemoteFile(remoteFile);
        o.setDownloadCover(true);
        return o;
    }

    public static void main(String[] args) throws Exception {
        // With fewer than three arguments, main stops with an ArrayIndexOutOfBoundsException
        // before any transfer.
        TransferClient client = TransferClientFactory.getInstance(args[0]).createTransferClient();
        String local = args[1];
        String remote = args[2];

        // several files in one job, then its status
        String id = client.upload(Arrays.asList(file(local, "a.txt", remote, null), file(local, "b.txt", remote, null)));
        System.out.println("upload job " + id + ": " + client.status(id));

        for (RemoteFile f : client.list(remote)) {
            System.out.println(f.getType() + " " + f.getName());
        }

        // an upload or download that waits for its end, retried once
        TransferAsynExecutor executor = new TransferAsynExecutor(1, 600);
        System.out.println("download: " + executor.getExecutor(client).download(
                Arrays.asList(file(local, "a.txt", remote, "a.txt"), file(local, "b.txt", remote, "b.txt"))));
        try {
            executor.getExecutor(client).download(file(local, null, remote, "missing.txt"));
        } catch (MftUnitedApiException e) {
            System.out.println(e.getMessage());
        }

        // The delete runs before the rename, so only a.txt is left to rename; exceptions from
        // delete are not caught and end main.
        client.delete(remote, "b.txt");
        System.out.println("b.txt deleted");
        try {
            client.rename(remote, "a.txt", "c.txt");
        } catch (MftUnitedApiException e) {
            System.out.println(e.getMessage());
        }
    }
}
