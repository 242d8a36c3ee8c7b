// Stand-in for the host's SOAP attachment bean: content id, file name and extension, mime type, content.
package com.primeton.ext.infra.wsclient;

import java.io.InputStream;

public class AttachmentObject {
	private String contented;
	private String filename;
	private String fileExt;
	private String mimeType;
	private InputStream value;

	public String getContented() {
		return contented;
	}

	public void setContented(String contented) {
		this.contented = contented;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public InputStream getValue() {
		return value;
	}

	public void setValue(InputStream value) {
		this.value = value;
	}
}
