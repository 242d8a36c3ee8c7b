/*
 * Exercises OnlineUserManagerUtil's registry of signed-in users: one test signs users in, looks
 * them up by user id and unique id, then removes them by logout and by eviction, and the other
 * logs out whoever the current session names. That session user is read first through the data
 * context's session and then, with no session set, through the MUO map context factory. The
 * asserted counts assume no user is signed in when each test starts, so each test ends with the
 * registry empty and restores the session and factory in a finally block.
 */
package com.allavan.foundation.eoscommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.allavan.common.muo.UserCredential;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.IUserObject;
import com.allavan.data.datacontext.SessionMap;
import com.primeton.ext.common.muo.MUODataContextHelper;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class OnlineUserManagerUtilTest {
	@Test
	public void loginListAndLogout() {
		// Two sign-ins with the same credential give two distinct user objects, so the user-id
		// lookup below expects both, in sign-in order.
		IUserObject ann1 = OnlineUserManagerUtil.login(new UserCredential("ann"));
		IUserObject ann2 = OnlineUserManagerUtil.login(new UserCredential("ann"));
		IUserObject bob = OnlineUserManagerUtil.login(new UserCredential("bob"));
		assertEquals(3, OnlineUserManagerUtil.getUserObjects().length);
		assertArrayEquals(new IUserObject[] { ann1, ann2 }, OnlineUserManagerUtil.getUserObjectsByUserId("ann"));
		assertSame(bob, OnlineUserManagerUtil.getUserObjectsByUniqueId(bob.getUniqueId()));
		// Logout by unique id returns the removed object; logout by user id then returns only
		// ann2, since ann1 is already gone.
		assertSame(ann1, OnlineUserManagerUtil.logoutByUniqueId(ann1.getUniqueId()));
		assertArrayEquals(new IUserObject[] { ann2 }, OnlineUserManagerUtil.logoutByUserId("ann"));
		assertArrayEquals(new IUserObject[] { bob }, OnlineUserManagerUtil.getUserObjects());
		// A null user id is expected to give an empty array rather than an exception.
		assertEquals(0, OnlineUserManagerUtil.getUserObjectsByUserId(null).length);
		// Signing the same object in again reuses its unique id, so eviction by that id finds it.
		OnlineUserManagerUtil.login(ann1);
		assertSame(ann1, OnlineUserManagerUtil.evictByUniqueId(ann1.getUniqueId()));
		assertArrayEquals(new IUserObject[] { bob }, OnlineUserManagerUtil.evictByUserId("bob"));
		assertEquals(0, OnlineUserManagerUtil.getUserObjects().length);
	}

	@Test
	public void currentUserLogsOutThroughTheSession() {
		// With no session user set yet, the no-argument logouts are expected to return null and an
		// empty array.
		assertNull(OnlineUserManagerUtil.logoutByUniqueId());
		assertEquals(0, OnlineUserManagerUtil.logoutByUserId().length);
		IUserObject ann1 = OnlineUserManagerUtil.login(new UserCredential("ann"));
		IUserObject ann2 = OnlineUserManagerUtil.login(new UserCredential("ann"));
		MockHttpSession http = new MockHttpSession();
		// ann1 is stored under the userObject attribute, which the no-argument logout below is
		// expected to treat as the current user.
		http.setAttribute("userObject", ann1);
		DataContextManager.current().setSessionCtx(new SessionMap(http));
		try {
			assertSame(ann1, OnlineUserManagerUtil.logoutByUniqueId());
			// ann1 is signed back in so that the user-id logout below has both ann objects to
			// remove.
			OnlineUserManagerUtil.login(ann1);
			// outside a web request the session comes from the MUO map context factory
			DataContextManager.current().setSessionCtx(null);
			MUODataContextHelper.setMapContextFactory(() -> new SessionMap(http));
			// ann1 is expected after ann2 because it was signed in again after ann2.
			assertArrayEquals(new IUserObject[] { ann2, ann1 }, OnlineUserManagerUtil.logoutByUserId());
			assertEquals(0, OnlineUserManagerUtil.getUserObjects().length);
		} finally {
			// Runs even when an assertion fails, so later tests do not see this session or
			// factory.
			DataContextManager.current().setSessionCtx(null);
			MUODataContextHelper.setMapContextFactory(null);
		}
	}
}
