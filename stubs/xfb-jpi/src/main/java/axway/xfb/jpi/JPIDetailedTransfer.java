/*
 * STAND-IN: a plain replacement of the transfer monitor's Java API (package axway.xfb.jpi), with
 * only the members that the api part calls. The monitor host program is not here: this keeps its
 * transfer records as files in a folder on this machine (see JPIMonitor) and does the local side
 * of each send.
 */
package axway.xfb.jpi;

/** All that the monitor records of one transfer. */
public class JPIDetailedTransfer extends JPIParameters {

    public static final int PK_COMMON_LOCAL_ID = JPITransferRequest.PK_COMMON_LOCAL_ID;
    public static final int PK_COMMON_STATE = JPITransferRequest.PK_COMMON_STATE;
}
