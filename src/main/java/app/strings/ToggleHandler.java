package app.strings;

import com.google.common.eventbus.Subscribe;

import java.lang.invoke.MethodHandles;

public class ToggleHandler extends Feature {
    // When set, the guarded steps abort with a NullPointerException.
    public static boolean guardTripped;
    private static final long keyId = Bootstrap3.of(0x387faf72e1d143aeL ^ 0x48a3e6b7fcacda50L,
            0xbb98b226e52ec9fbL ^ 0x28fc6c31f8bb15bbL, MethodHandles.lookup().lookupClass())
            .scale(0x8c58a4302a4eccc0L ^ 0x8c58849c04a8fe07L);
    private boolean enabled;

    private static PayloadException passThrough(PayloadException e) {
        return e;
    }

    public ToggleHandler(Descriptor descriptor) {
        super(descriptor);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Subscribe
    public void onEvent(TypedHolder event) {
        final int finalizer = Flags.currentFlags();
        int code;
        try {
            code = event.getState() instanceof ItemEntity2 ? 1 : 0;
            if (finalizer == 0) {
                if (code != 0) {
                    if (guardTripped) {
                        throw null;
                    }
                    ModuleController.spawnAt(9, serverContext.session.player.spawnPoint);
                    enabled = true;
                    if (guardTripped) {
                        throw null;
                    }
                }
                code = event.getState() instanceof MobEntity2 ? 1 : 0;
                if (code == 0) {
                    return;
                }
                if (guardTripped) {
                    throw null;
                }
                code = enabled ? 1 : 0;
                if (guardTripped) {
                    throw null;
                }
                if (code == 0) {
                    return;
                }
                if (guardTripped) {
                    throw null;
                }
                enabled = false;
                code = 9;
                if (guardTripped) {
                    throw null;
                }
            }
        } catch (PayloadException finalizr) { throw passThrough(finalizr); }
        ModuleController.spawnAt(code, serverContext.session.player.spawnPoint);
    }

}
