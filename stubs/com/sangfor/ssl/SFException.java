// Stand-in for the VPN SDK's exception, which no registry serves.
package com.sangfor.ssl;

public class SFException extends Exception {

	private static final long serialVersionUID = 1L;

	public SFException(String message) {
		super(message);
	}
}
