// Stand-in for the host's signed-in user object.
package com.allavan.data.datacontext;

public interface IUserObject {

	String getUniqueId();

	String getUserId();
}
