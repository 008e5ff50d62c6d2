/*
 * Fetches the remote core object bound as "rmiCore" in the RMI registry on localhost at the
 * configured port, reporting any lookup failure as a plain exception.
 */
package com.galtavia.mft.client.shell.rmi;

import com.galtavia.mft.client.core.constant.Constant;
import com.galtavia.mft.client.core.rmi.IRmiCore;

import java.rmi.Naming;

public class RmiAgent {
    public static IRmiCore getRmiCore() throws Exception {
        try {
            return (IRmiCore) Naming.lookup(String.format("rmi://localhost:%d/rmiCore", Constant.RMI_PORT));
        } catch (Exception e) {
            // Only the cause's message is carried over; the cause itself is not attached.
            throw new Exception("can't communicate with rmi core: " + e.getMessage());
        }
    }
}
