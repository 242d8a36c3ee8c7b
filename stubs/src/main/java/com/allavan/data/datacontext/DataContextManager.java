// Stand-in for the host's data context manager: per thread, the context stack, the session, request, MUO
// and default contexts and the current locale, filled by the host's part.
package com.allavan.data.datacontext;

import java.util.Locale;
import java.util.Stack;

public class DataContextManager {

	private static final ThreadLocal<DataContextManager> CURRENT = ThreadLocal.withInitial(DataContextManager::new);

	private final Stack<IDataContext> contextStack = new Stack<IDataContext>();
	private final IDataContext defaultContext = new MapDataContext();
	private ISessionMap sessionCtx;
	private IDataContext requestCtx;
	private IDataContext muoDataContext;
	private Locale currentLocale = Locale.getDefault();

	public static DataContextManager current() {
		return CURRENT.get();
	}

	public Stack<IDataContext> getContextStack() {
		return contextStack;
	}

	public IDataContext getDefaultContext() {
		return defaultContext;
	}

	public ISessionMap getSessionCtx() {
		return sessionCtx;
	}

	public void setSessionCtx(ISessionMap sessionCtx) {
		this.sessionCtx = sessionCtx;
	}

	public IDataContext getRequestCtx() {
		return requestCtx;
	}

	public void setRequestCtx(IDataContext requestCtx) {
		this.requestCtx = requestCtx;
	}

	public IDataContext getMUODataContext() {
		return muoDataContext;
	}

	public void setMUODataContext(IDataContext muoDataContext) {
		this.muoDataContext = muoDataContext;
	}

	public Locale getCurrentLocale() {
		return currentLocale;
	}

	public void setCurrentLocale(Locale currentLocale) {
		this.currentLocale = currentLocale;
	}
}
