/*
 * Defines the API's error codes, each a five-digit string whose leading digits group it: 9XXXX
 * runtime, 10XXX init, 20XXX transfer client, 30XXX script and 40XXX transfer. A static map, built
 * once at class load, ties each code to an English message template. Both getErrorMessage methods
 * look up that template and prefix it with "Error Code: <code> - ", and the second also fills
 * numbered placeholders such as {0} from its arguments.
 */
package com.galtavia.mft.api.common;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * <p>
 * MFT-United-API specific error codes are defined here
 * </p>
 * 
 */
public class MftUnitedApiErrorCode {

    /* Error Code: 9XXXX RunTimeException General Error */
    public final static String ERR_RT_PARAM_NULL = "90001";

    /* Error Code: 10XXX Init Error */
    public final static String ERR_IO_LOAD_CONFIG = "10001";

    public final static String ERR_CLASSLOAD_ERROR = "10002";

    public final static String ERR_XFER_LIST_ADD = "10003";

    public final static String ERR_FILE_EXISTS = "10004";

    public final static String ERR_REMOTE_FILE_NOT_EXISTS = "10005";

    /* Error Code: 20XXX TransferClient General Error */
    public final static String ERR_XFER_TIMEOUT = "20001";

    public final static String ERR_XFER_UNSUPPORTED_OPT = "20002";

    public final static String ERR_XFER_OBJ_NULL = "20003";

    public final static String ERR_XFER_LIST_NULL = "20004";

    public final static String ERR_XFER_OPT = "20005";

    public final static String ERR_XFER_INIT = "20006";

    /* Error Code: 30XXX SecureClient General Error */
    public final static String ERR_SC_SCRIPT_CREATE = "30001";

    public final static String ERR_SC_SCRIPT_EXEC = "30002";

    /* Error Code: 40XXX AxwayTransfer General Error */
    public final static String ERR_TRANSFER_BATCH_UNSUPPORTED = "40001";

    public final static String ERR_FACTORY_LOAD_ERROR = "40002";

    public final static String ERR_SECURECLIENT_THREAD_ERROR = "40003";

    public final static String ERR_TRANSFER_EXEC = "40004";

    /**
     * Keyed by the code strings above; every constant declared here has an entry, and the shown
     * code only reads the map after the static block fills it.
     */
    private static Map<String, String> errorCodeMap = new HashMap<String, String>();

    static {
        /* Error Code: 9XXXX RunTimeException General Error */
        errorCodeMap.put(ERR_RT_PARAM_NULL,
                "Check whether the Parameter[{0}] is correct.");

        /* Error Code: 10XXX Init Error */
        errorCodeMap.put(ERR_IO_LOAD_CONFIG,
                "Error to load configurations of the transfer tool, Check whether the Parameter[configPath] is correct.");
        errorCodeMap.put(ERR_CLASSLOAD_ERROR, "Class load error.");
        errorCodeMap.put(ERR_XFER_LIST_ADD,
                "Transfer Object Parameter Error, when the operation is [{0}], [{1}] of the Transfer Object is nessesary.");
        errorCodeMap.put(ERR_FILE_EXISTS,
                "Download targetFile (cover: false) [{0}] is existing");
        errorCodeMap.put(ERR_REMOTE_FILE_NOT_EXISTS,
                "Remote file [{0}] is not exists");
        /* Error Code: 20XXX TransferClient General Error */
        errorCodeMap.put(ERR_XFER_TIMEOUT,
                "Transfer timeout. Please retry.");
        errorCodeMap.put(ERR_XFER_UNSUPPORTED_OPT,
                "This operation is unsupported.");
        errorCodeMap.put(ERR_XFER_OBJ_NULL,
                "Transfer object is EMPTY or transfer direction is NOT specified.");
        errorCodeMap.put(ERR_XFER_LIST_NULL, "Transfer list is EMPTY.");
        errorCodeMap.put(ERR_XFER_INIT,
                "TransferClient init error. CANNOT create tmp file for download!");

        /* Error Code: 30XXX SecureClient General Error */
        errorCodeMap.put(ERR_SC_SCRIPT_CREATE, "SecureClient script create ERROR.");
        errorCodeMap
                .put(ERR_SC_SCRIPT_EXEC,
                        "SecureClient script execute ERROR, nested exception is: [{0}]");
        // ERR_XFER_OPT is a 20XXX code registered among the 30XXX entries; HashMap ignores
        // insertion order, so its position here has no effect.
        errorCodeMap
        .put(ERR_XFER_OPT,
                "Transfer execute [{0}] error, nested exception is: [{1}]");
        /* Error Code: 40XXX AxwayTransfer General Error */
        errorCodeMap
                .put(ERR_TRANSFER_BATCH_UNSUPPORTED,
                        "Batch Transfer is unsupported by Axway Transfer.");
        errorCodeMap.put(ERR_FACTORY_LOAD_ERROR,
                "Transfer Factory load error, please check whether the config file is correct.");
        errorCodeMap
                .put(ERR_SECURECLIENT_THREAD_ERROR,
                        "Process Thread Get Unexpected Code [{0}], nested exception is: [{1}]");
        errorCodeMap
                .put(ERR_TRANSFER_EXEC,
                        "AxwayTransfer execute error, error message is: [{0}]");

    }

    /**
     * Returns the template verbatim with any placeholders left in, e.g. ERR_CLASSLOAD_ERROR gives
     * "Error Code: 10002 - Class load error.". A code with no entry appends the text null, because
     * StringBuffer.append(null) writes it.
     */
    public static String getErrorMessage(String errorCode) {
        StringBuffer sb = new StringBuffer("Error Code: ");
        sb.append(errorCode);
        sb.append(" - ");
        sb.append(errorCodeMap.get(errorCode));
        return sb.toString();
    }

    /**
     * Fills the placeholders {0}, {1}, ... of the message with the given
     * parameters in order.
     */
    public static String getErrorMessage(String errorCode, String... parameter) {
        StringBuffer sb = new StringBuffer("Error Code: ");
        sb.append(errorCode);
        sb.append(" - ");
        // Parameters are matched by position: parameter[0] replaces every {0} and parameter[1]
        // every {1}. Extra parameters with no placeholder change nothing, and placeholders without
        // a parameter stay as written.
        int paramsCount = parameter.length;
        String errorMsg = errorCodeMap.get(errorCode);
        for (int i = 0; i < paramsCount; i++) {
            // The braces are escaped because { is a regex metacharacter, and
            // Matcher.quoteReplacement keeps any $ or \ in a parameter literal instead of treating
            // it as a group reference. Example: ERR_XFER_LIST_ADD with ("upload", "localFile")
            // yields "...when the operation is [upload], [localFile] of the Transfer Object is
            // nessesary."
            errorMsg = errorMsg.replaceAll("\\{" + i + "\\}", Matcher.quoteReplacement(parameter[i]));
        }
        sb.append(errorMsg);

        return sb.toString();
    }

}
