/*
 * Selects which token path LoginManager.login takes: native temp-token login or autologin.
 */
package app.account2;

public enum LoginType {
    NATIVE, AUTOLOGIN,
}
