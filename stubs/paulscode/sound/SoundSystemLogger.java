// Stand-in for the sound library (not served by any registry): keeps what its callers set and read back; no audio device is driven.
package paulscode.sound;

public class SoundSystemLogger {
    public void message(String message, int indent) {
        System.out.println(message);
    }

    public void importantMessage(String message, int indent) {
        System.out.println(message);
    }

    public void errorMessage(String source, String message, int indent) {
        System.err.println("Error in " + source + ": " + message);
    }
}
