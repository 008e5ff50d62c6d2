/*
 * STAND-IN: a plain replacement of the transfer monitor's Java API (package axway.xfb.jpi), with
 * only the members that the api part calls. The monitor host program is not here: this keeps its
 * transfer records as files in a folder on this machine (see JPIMonitor) and does the local side
 * of each send.
 */
package axway.xfb.jpi;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/** Keyed parameters shared by requests, filters and transfer records. */
abstract class JPIParameters {

    final Map<Integer, String> parameters = new TreeMap<Integer, String>();

    final Vector<String> errorStrings = new Vector<String>();

    public void setParameter(int key, String value) {
        parameters.put(key, value);
    }

    public String getParameter(int key) {
        return parameters.get(key);
    }

    /** Checks the parameters and returns the number of errors found; getErrorStrings lists them. */
    public int validate() {
        errorStrings.clear();
        for (Map.Entry<Integer, String> e : parameters.entrySet()) {
            if (e.getValue() == null || e.getValue().isEmpty()) {
                errorStrings.add("Parameter " + e.getKey() + " has no value");
            }
        }
        return errorStrings.size();
    }

    public Vector<String> getErrorStrings() {
        return errorStrings;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + parameters;
    }
}
