/* Stand-in for the PostMan library (com.whiterabbit.postman): see ServerInteractionHelper. */
package com.whiterabbit.postman;

public interface ServerInteractionResponseInterface {
	void onServerResult(String result, String requestId);

	void onServerError(String error, String requestId);
}
