/*
 * Holds a task's title, current step and percentage as the task writes them through TextWriter,
 * and draws them centred on each frame. It closes itself on the first frame after flush marks the
 * task done.
 */
package app.strings;

/**
 * A screen that shows a task's title, its current step and how far it is, and closes when the task is done.
 */
public class DownloadProgress extends Screen implements TextWriter {
    private String title = "";
    private String text = "";
    private int progress;
    private boolean done;

    @Override
    public void writeName(String name) {
        this.title = name;
        // A new title resets the step to a placeholder and the percentage to 0.
        this.writeLine("Working...");
    }

    @Override
    public void writeText(String text) {
        this.text = text;
    }

    @Override
    public void writeIndent(int percent) {
        this.progress = percent;
    }

    @Override
    public void writeLine(String line) {
        this.text = line;
        this.progress = 0;
    }

    @Override
    public void flush() {
        this.done = true;
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        if (this.done) {
            // Closing takes the place of drawing, so the finished screen draws nothing more.
            this.client.setScreen(null);
            return;
        }
        this.drawDefaultBackground();
        this.drawCenteredString(this.fontRenderer, this.title, this.width / 2, 70.0F, 0xFFFFFF);
        this.drawCenteredString(this.fontRenderer, this.text + " " + this.progress + "%", this.width / 2, 90.0F, 0xFFFFFF);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
