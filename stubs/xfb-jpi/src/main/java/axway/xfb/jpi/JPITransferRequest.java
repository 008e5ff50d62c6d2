/*
 * STAND-IN: a plain replacement of the transfer monitor's Java API (package axway.xfb.jpi), with
 * only the members that the api part calls. The monitor host program is not here: this keeps its
 * transfer records as files in a folder on this machine (see JPIMonitor) and does the local side
 * of each send.
 */
package axway.xfb.jpi;

/** A new transfer to create on the monitor. */
public class JPITransferRequest extends JPIParameters {

    public static final int PK_COMMON_LOCAL_ID = 1;
    public static final int PK_COMMON_STATE = 2;
    public static final int PK_COMMON_DIRECTION = 3;
    public static final int PK_COMMON_REMOTE_APPLI = 4;
    public static final int PK_COMMON_PRIORITY = 5;
    public static final int PK_COMMON_FLOW = 6;
    public static final int PK_COMMON_LOCAL_ITEM = 7;
    public static final int PK_CFT_IDA = 20;
    public static final int PK_CFT_NFNAME = 21;
    public static final int PK_CFT_FREE_MSG = 22;
}
