/*
 * Checks by reflection that GraphAPICallback's two handlers take the Facebook SDK's GraphResponse
 * and FacebookRequestError, the error type that GraphResponse.getError returns.
 */
package com.dalritra.sevenguardians.gl.global;

import static org.junit.Assert.assertEquals;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

import org.junit.Test;

public class GraphAPICallbackTest {

	@Test
	public void theCallbackTakesTheFacebookSdksGraphTypes() throws Exception {
		GraphAPICallback.class.getMethod("handleResponse", GraphResponse.class);
		GraphAPICallback.class.getMethod("handleError", FacebookRequestError.class);
		// The SDK's own response, which carries the request's error: no stand-in.
		assertEquals(FacebookRequestError.class, GraphResponse.class.getMethod("getError").getReturnType());
	}
}
