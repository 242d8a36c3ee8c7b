// Stand-in for the host's runtime exception: an error code with its message params; the message is the code's text
// in the exception bundle of the config folder (current context locale), filled with the params, else the code and params.
package com.allavan.system.exception;

import com.allavan.data.datacontext.DataContextManager;
import com.allavan.system.utility.StringUtil;
import com.primeton.ext.system.utility.international.ResourceMessageUtil;

import java.util.Arrays;

public class EOSRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final String code;

	private final Object[] params;

	public EOSRuntimeException(String code) {
		this(code, (Object[]) null, null);
	}

	public EOSRuntimeException(String code, Throwable cause) {
		this(code, (Object[]) null, cause);
	}

	public EOSRuntimeException(String code, Object[] params) {
		this(code, params, null);
	}

	public EOSRuntimeException(String code, String param, Throwable cause) {
		this(code, new Object[] { param }, cause);
	}

	public EOSRuntimeException(String code, Object[] params, Throwable cause) {
		super(cause);
		this.code = code;
		this.params = params;
	}

	public String getCode() {
		return code;
	}

	public Object[] getParams() {
		return params;
	}

	@Override
	public String getMessage() {
		String text = ResourceMessageUtil.getExceptionResourceMessage(code, DataContextManager.current().getCurrentLocale());
		if (text == null) {
			return code + (params == null ? "" : Arrays.toString(params));
		}
		return StringUtil.format(text, params);
	}
}
