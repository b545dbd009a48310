/*
 * Holds an access token and its refresh token. Only the access token is read back here.
 */
package core.schoox.utils;

/**
 * An access token with its refresh token.
 */
public class AuthToken {

    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
