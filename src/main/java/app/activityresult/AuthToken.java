/*
 * Wraps one token string, which is set at construction and read through getToken.
 */
package app.activityresult;

public class AuthToken {
    private String token;

    public AuthToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
