/*
 * STAND-IN: a plain replacement of the transfer monitor's Java API (package axway.xfb.jpi), with
 * only the members that the api part calls. The monitor host program is not here: this keeps its
 * transfer records as files in a folder on this machine (see JPIMonitor) and does the local side
 * of each send.
 */
package axway.xfb.jpi;

/** A proxy between client and monitor; the stand-in connects directly, so it holds nothing. */
public class JPIProxyProfile {
}
