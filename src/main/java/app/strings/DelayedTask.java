package app.strings;

public class DelayedTask extends Thread {
    private FrameHandler task;
    private static boolean guardTripped;
    private long delayMillis;

    @Override
    public void run() {
        try {
            sleep(delayMillis);
            GameClient.getInstance().getNetHandler().getChannel().send(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return;
        }
        if (guardTripped) {
            throw null;
        }
    }

    public DelayedTask(FrameHandler task, long delayMillis) {
        this.task = task;
        this.delayMillis = delayMillis;
    }
}
