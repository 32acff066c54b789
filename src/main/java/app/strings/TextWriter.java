/*
 * Sink for names, text, indents and lines, with a final flush.
 */
package app.strings;

public interface TextWriter {
   void writeName(String name);

   void writeText(String text);

   void writeIndent(int indent);

   void writeLine(String line);

   void flush();
}
