// Stand-in for the sign-in library's UUID helper (no registry serves it).
package com.mojang.util;

import java.util.UUID;

public class UUIDTypeAdapter {
    // Reads a UUID written with or without its dashes.
    public static UUID fromString(String input) {
        if (input.indexOf('-') < 0 && input.length() == 32) {
            input = input.substring(0, 8) + "-" + input.substring(8, 12) + "-" + input.substring(12, 16) + "-"
                    + input.substring(16, 20) + "-" + input.substring(20);
        }
        return UUID.fromString(input);
    }
}
