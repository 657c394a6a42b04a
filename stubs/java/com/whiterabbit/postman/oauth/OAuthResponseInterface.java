/* Stand-in for the PostMan OAuth library (Path's sign-in, not served): see OAuthHelper. */
package com.whiterabbit.postman.oauth;

public interface OAuthResponseInterface {
	void onServiceAuthenticated(String serviceName);

	void onServiceAuthenticationFailed(String serviceName, String message);
}
