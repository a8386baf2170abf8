package com.quavovo.kushow.pay.util;

/**
 * A billing operation that failed, carrying its IabResult.
 */
public class IabException extends Exception {
	IabResult result;

	public IabException(IabResult result) {
		super(result.getMessage());
		this.result = result;
	}

	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}

	public IabResult getResult() {
		return result;
	}
}
