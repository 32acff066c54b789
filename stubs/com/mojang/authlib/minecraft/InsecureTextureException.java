// Stand-in for the sign-in library's failure (no registry serves it): textures that are not securely signed.
package com.mojang.authlib.minecraft;

public class InsecureTextureException extends RuntimeException {
    public InsecureTextureException(String message) {
        super(message);
    }
}
