// Stand-in for the realms library's text formatting (no registry serves it; realms are not rebuilt).
package com.mojang.realmsclient.gui;

import java.util.regex.Pattern;

public class ChatFormatting {
    private static final Pattern FORMATTING_CODE = Pattern.compile("(?i)\u00a7[0-9A-FK-OR]");

    public static String stripFormatting(String text) {
        return text == null ? null : FORMATTING_CODE.matcher(text).replaceAll("");
    }
}
