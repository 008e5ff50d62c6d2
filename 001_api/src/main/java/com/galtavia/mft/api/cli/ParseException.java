package com.galtavia.mft.api.cli;

/**
 * <p>
 *  Parse Exception
 * </p>
 * 
 */
public class ParseException extends Exception {
    /**
     * This version {@link #serialVersionUID} is the default for serialization. 
     */
	private static final long serialVersionUID = 8587923074589901644L;

	/**
     * Construct a new <code>ParseException</code>
     * with the specified detail message.
     *
     * @param message the detail message
     */
    public ParseException(final String message) {
        // Only a detail message is kept here, so no cause is chained to this exception.
        super(message);
    }

}
