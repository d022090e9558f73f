// Stand-in for the Facebook SDK's access token: only the user id is read.
package com.facebook;

public class AccessToken {

    private final String userId;

    /**
     * Takes only the user id, unlike the SDK's AccessToken, whose constructor also takes the token
     * string and app id.
     */
    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
