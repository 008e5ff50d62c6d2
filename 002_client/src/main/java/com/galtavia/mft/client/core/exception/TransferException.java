package com.galtavia.mft.client.core.exception;

/**
 * Raised by a task that fails to transfer or to prepare its work.
 */
public class TransferException extends Exception {
	private static final long serialVersionUID = 1L;

	public TransferException(String s) {
		super(s);
	}

	public TransferException(String s, Throwable cause) {
		super(s, cause);
	}
}
