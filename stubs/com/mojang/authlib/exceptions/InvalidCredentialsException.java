// Stand-in for the sign-in library's failure (no registry serves it): the credentials were refused.
package com.mojang.authlib.exceptions;

public class InvalidCredentialsException extends AuthenticationException {
    public InvalidCredentialsException(String message) {
        super(message);
    }
}
