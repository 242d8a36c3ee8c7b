// Stand-in for the host's web-service fault: the fault element QName (the message) and its detail.
package com.primeton.ext.sca.wsdl;

import commonj.sdo.DataObject;

public class WebServiceException extends Exception {
	private final DataObject faultDetail;

	public WebServiceException(String elementQName, DataObject faultDetail) {
		super(elementQName);
		this.faultDetail = faultDetail;
	}

	public DataObject getFaultDetail() {
		return faultDetail;
	}
}
