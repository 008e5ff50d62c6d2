/*
 * STAND-IN: a plain replacement of the transfer monitor's Java API (package axway.xfb.jpi), with
 * only the members that the api part calls. The monitor host program is not here: this keeps its
 * transfer records as files in a folder on this machine (see JPIMonitor) and does the local side
 * of each send.
 */
package axway.xfb.jpi;

/**
 * Selects transfer records: 131 the IDA, 113 the direction; 100 the list end and 102 to 109
 * the states to show, which the stand-in accepts and does not narrow by.
 */
public class JPITransferFilter extends JPIParameters {

    static final int IDA = 131;
    static final int DIRECTION = 113;

    boolean accepts(JPIParameters record) {
        return matches(IDA, record.getParameter(JPITransferRequest.PK_CFT_IDA))
                && matches(DIRECTION, record.getParameter(JPITransferRequest.PK_COMMON_DIRECTION));
    }

    private boolean matches(int key, String value) {
        String wanted = getParameter(key);
        return wanted == null || wanted.equals(value);
    }
}
