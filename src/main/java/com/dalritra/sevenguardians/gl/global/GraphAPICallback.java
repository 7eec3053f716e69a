/*
 * Callback contract for Facebook Graph requests, covering successful responses and errors.
 */
package com.dalritra.sevenguardians.gl.global;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

public interface GraphAPICallback {
	void handleResponse(GraphResponse response);
	
	void handleError(FacebookRequestError error);
}
