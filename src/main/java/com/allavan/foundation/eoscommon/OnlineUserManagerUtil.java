/*
 * Wraps OnlineUserManager for login, logout, eviction and lookup of online users. The no-argument
 * logout variants find the current user object in the HttpSession held by the current data
 * context's session. When that session is null, they use the session map from
 * MUODataContextHelper's map context factory. They then log out by that user's unique id or user
 * id. The evict methods call the same OnlineUserManager operations as the matching logout methods.
 */
package com.allavan.foundation.eoscommon;

import com.allavan.access.http.OnlineUserManager;
import com.allavan.common.muo.UserCredential;
import com.allavan.data.datacontext.DataContextManager;
import com.allavan.data.datacontext.ISessionMap;
import com.allavan.data.datacontext.IUserObject;
import com.allavan.system.annotation.Bizlet;
import com.primeton.ext.common.muo.MUODataContextHelper;

import javax.servlet.http.HttpSession;

/*
 * 功能: OnlineUserManagerUtil.
 */
@Bizlet("Online user manage")
public class OnlineUserManagerUtil {
	@Bizlet("login")
	public static IUserObject login(UserCredential credential) {
		return OnlineUserManager.login(credential);
	}

	@Bizlet("login")
	public static void login(IUserObject userObject) {
		OnlineUserManager.login(userObject);
	}

	@Bizlet("logoutByUniqueId")
	public static IUserObject logoutByUniqueId(String uniqueId) {
		return OnlineUserManager.logoutByUniqueId(uniqueId);
	}

	/**
	 * Returns null when no session map is found, when the map's root object is not an HttpSession,
	 * or when the "userObject" attribute is absent. The attribute is cast to IUserObject.
	 */
	private static IUserObject getUserObject(){

		ISessionMap session = DataContextManager.current()
		.getSessionCtx();

		if((session == null) && (MUODataContextHelper.getMapContextFactory() != null)){
			session = MUODataContextHelper.getMapContextFactory()
			.getSessionMap();
		}
		IUserObject userObject = null;

		if(session != null){
			Object rootObject = session.getRootObject();
			if(rootObject instanceof HttpSession){
				userObject = (IUserObject)((HttpSession)rootObject).getAttribute("userObject");

			}
		}


		return userObject;

	}
	
	
	
	@Bizlet("logoutByUniqueId")
	public static IUserObject logoutByUniqueId() {
		
		IUserObject userObject=getUserObject();
		
		// With no current user, nothing is logged out and null is returned.
		if(userObject==null)return null;
		
		return OnlineUserManager.logoutByUniqueId(userObject.getUniqueId());
		
	}

	@Bizlet("logoutByUserId")
	public static IUserObject[] logoutByUserId(String userId) {
		return OnlineUserManager.kickOffByUserId(userId);
	}

	@Bizlet("logoutByUserId")
	public static IUserObject[] logoutByUserId() {

		IUserObject userObject=getUserObject();
		
		// Returns an empty array rather than null when there is no current user, matching how
		// getUserObjectsByUserId treats a null id.
		if(userObject==null){
			
			return new IUserObject[0];
			
		}
		
		return OnlineUserManager.kickOffByUserId(userObject.getUserId());

	}

	@Bizlet("evict by uniqueId")
	public static IUserObject evictByUniqueId(String uniqueId) {
		return OnlineUserManager.logoutByUniqueId(uniqueId);
	}

	@Bizlet("Evict by userId")
	public static IUserObject[] evictByUserId(String userId) {
		return OnlineUserManager.kickOffByUserId(userId);
	}

	@Bizlet("getUserObjects")
	public static IUserObject[] getUserObjects() {
		return OnlineUserManager.getUserObjects();
	}

	@Bizlet("getUserObjectsByUniqueId")
	public static IUserObject getUserObjectsByUniqueId(String uniqueId) {
		return OnlineUserManager.getUserObjectsByUniqueId(uniqueId);
	}

	@Bizlet("getUserObjectsByUserId")
	public static IUserObject[] getUserObjectsByUserId(String userId) {
		// A null userId returns an empty array without calling OnlineUserManager.
		if (userId == null) return new IUserObject[0];
		return OnlineUserManager.getUserObjectsByUserId(userId);
	}
}
