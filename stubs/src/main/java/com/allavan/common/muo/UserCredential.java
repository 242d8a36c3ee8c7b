// Stand-in for the host's user credential: who signs in (the sign-in service checks nothing more).
package com.allavan.common.muo;

public class UserCredential {
	private final String userId;

	public UserCredential(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
