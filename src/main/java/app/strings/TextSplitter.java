/*
 * Wraps a styled chat message into lines no wider than a pixel limit, measuring text with the
 * given font renderer. wrapLines treats its input as a work list that grows as it is processed.
 * Each part is cut at its first line break and formatted through normalizeText. The part is then
 * either appended to the current line or split at the width limit, with the leftover inserted as
 * the very next part. A line is closed on a break or an overflow, and the last line is always
 * added.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

public class TextSplitter {
   private static final long key = Bootstrap3.create(0x9deda8af57a4a207L ^ 0x9e5e1e277b8a428cL,
         0x5d59ea74d44d20b8L ^ 0xd5c84e34dfb9ab9cL, MethodHandles.lookup().lookupClass()).lookup(
         0xbe0f4c0c72f3c341L ^ 0xbe0fbf06148d1c1eL);

   /**
    * The text comes back unchanged when either the caller's raw flag or the client's rawText
    * option is set; otherwise formatting is stripped.
    */
   public static String normalizeText(String text, boolean raw) {
      if (raw || GameClient.getSettings().options.rawText) {
         return text;
      }

      return ChatFormat.stripFormatting(text);
   }

   public static List wrapLines(ChatMessage2 message, int maxWidth, FontRenderer3 fontRenderer, boolean trimSpace,
         boolean raw) {
      int lineWidth = 0;
      ChatMessage line = new ChatMessage("");
      List lines = Lists.newArrayList();
      // The list grows while it is walked, so the loop re-reads its size and inserts leftovers at
      // index + 1 to handle them next, in order.
      List parts = Lists.newArrayList(new ChatMessage2[]{message});

      for (int index = 0; index < parts.size(); index++) {
         ChatMessage2 part = (ChatMessage2)parts.get(index);
         String text = part.getText();
         boolean newLine = false;

         // Split at the first line break; the remainder becomes its own part.
         if (text.contains("\n")) {
            // Character code 10 is the newline, and the cut keeps it in text: "ab\ncd" gives text
            // "ab\n" and rest "cd", which carries over only the color.
            int breakIndex = text.indexOf(10);
            String rest = text.substring(breakIndex + 1);
            text = text.substring(0, breakIndex + 1);
            ChatMessage restMessage = new ChatMessage(rest);
            restMessage.setStyle(part.getStyle().getColor());
            parts.add(index + 1, restMessage);
            newLine = true;
         }

         // The style prefix is prepended before normalizing, and the trailing newline is removed
         // before measuring so it adds no width.
         String formatted = normalizeText(part.getStyle().getPrefix() + text, raw);
         String stripped = formatted.endsWith("\n") ? formatted.substring(0, formatted.length() - 1) : formatted;
         int width = fontRenderer.getStringWidth(stripped);
         ChatMessage piece = new ChatMessage(stripped);
         piece.setStyle(part.getStyle().getColor());

         if (lineWidth + width > maxWidth) {
            // The head is the longest prefix that fits the remaining space, and the tail is null
            // when everything fits.
            String head = fontRenderer.trimStringToWidth(formatted, maxWidth - lineWidth, false);
            String tail = head.length() < formatted.length() ? formatted.substring(head.length()) : null;

            if (tail != null && tail.length() > 0) {
               // Prefer breaking at the last space that still fits on the line.
               int spaceIndex = head.lastIndexOf(" ");
               // With "hello world" and only "hello wo" fitting, head becomes "hello", and the
               // tail becomes " world", or "world" when trimSpace skips the space.
               if (spaceIndex >= 0 && fontRenderer.getStringWidth(formatted.substring(0, spaceIndex)) > 0) {
                  head = formatted.substring(0, spaceIndex);
                  if (trimSpace) {
                     spaceIndex++;
                  }

                  tail = formatted.substring(spaceIndex);
               } else if (lineWidth > 0 && !formatted.contains(" ")) {
                  // A single unbreakable word moves entirely to the next line.
                  head = "";
                  tail = formatted;
               }

               ChatMessage tailMessage = new ChatMessage(tail);
               tailMessage.setStyle(part.getStyle().getColor());
               parts.add(index + 1, tailMessage);
            }

            width = fontRenderer.getStringWidth(head);
            piece = new ChatMessage(head);
            piece.setStyle(part.getStyle().getColor());
            newLine = true;
         }

         if (lineWidth + width <= maxWidth) {
            lineWidth += width;
            line.append(piece);
         } else {
            newLine = true;
         }

         // Closing a line resets the running width and starts a fresh empty message.
         if (newLine) {
            lines.add(line);
            lineWidth = 0;
            line = new ChatMessage("");
         }
      }

      // A trailing newline therefore yields a final empty line.
      lines.add(line);
      return lines;
   }
}
