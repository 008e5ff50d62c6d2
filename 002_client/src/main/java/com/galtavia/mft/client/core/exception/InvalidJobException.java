/*
 * A checked RemoteException with no state of its own, so RMI interface methods can declare it.
 */
package com.galtavia.mft.client.core.exception;

import java.rmi.RemoteException;

public class InvalidJobException extends RemoteException {
	private static final long serialVersionUID = 1L;

	public InvalidJobException() {
	}

	public InvalidJobException(String s) {
		super(s);
	}

	/**
	 * RemoteException keeps the cause as its detail, and its getMessage appends the cause's text
	 * to s.
	 */
	public InvalidJobException(String s, Throwable cause) {
		super(s, cause);
	}
}
