/*
 * Checked exception for a failed submit; extending RemoteException lets remote interface methods
 * declare and throw it directly.
 */
package com.galtavia.mft.client.core.exception;

import java.rmi.RemoteException;

public class SubmitFailedException extends RemoteException {
	private static final long serialVersionUID = 1L;

	public SubmitFailedException() {
	}

	public SubmitFailedException(String s) {
		super(s);
	}

	public SubmitFailedException(String s, Throwable cause) {
		super(s, cause);
	}
}
