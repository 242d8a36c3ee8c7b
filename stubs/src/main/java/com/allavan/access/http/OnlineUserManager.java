// Stand-in for the host's online user manager: the signed-in users, kept in memory by unique id.
package com.allavan.access.http;

import com.allavan.common.muo.UserCredential;
import com.allavan.data.datacontext.IUserObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OnlineUserManager {
	private static final Map<String, IUserObject> USERS = new LinkedHashMap<String, IUserObject>();

	/** Signs the credential's user in under a new unique id. */
	public static IUserObject login(UserCredential credential) {
		IUserObject user = new UserObject(UUID.randomUUID().toString(), credential.getUserId());
		login(user);
		return user;
	}

	public static synchronized void login(IUserObject userObject) {
		USERS.put(userObject.getUniqueId(), userObject);
	}

	public static synchronized IUserObject logoutByUniqueId(String uniqueId) {
		return USERS.remove(uniqueId);
	}

	public static synchronized IUserObject[] kickOffByUserId(String userId) {
		IUserObject[] found = getUserObjectsByUserId(userId);
		for (IUserObject user : found) {
			USERS.remove(user.getUniqueId());
		}
		return found;
	}

	public static synchronized IUserObject[] getUserObjects() {
		return USERS.values().toArray(new IUserObject[USERS.size()]);
	}

	public static synchronized IUserObject getUserObjectsByUniqueId(String uniqueId) {
		return USERS.get(uniqueId);
	}

	public static synchronized IUserObject[] getUserObjectsByUserId(String userId) {
		List<IUserObject> found = new ArrayList<IUserObject>();
		for (IUserObject user : USERS.values()) {
			if (userId.equals(user.getUserId())) {
				found.add(user);
			}
		}
		return found.toArray(new IUserObject[found.size()]);
	}

	private static class UserObject implements IUserObject {
		private final String uniqueId;

		private final String userId;

		UserObject(String uniqueId, String userId) {
			this.uniqueId = uniqueId;
			this.userId = userId;
		}

		public String getUniqueId() {
			return uniqueId;
		}

		public String getUserId() {
			return userId;
		}
	}
}
