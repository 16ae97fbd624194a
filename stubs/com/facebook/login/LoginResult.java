// Stand-in for Facebook's LoginResult: what a successful login gave.
package com.facebook.login;

/**
 * Holds nothing here; Facebook's carries the new token and permissions.
 */
public class LoginResult {
}
