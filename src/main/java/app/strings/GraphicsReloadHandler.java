package app.strings;

import java.io.IOException;

final class GraphicsReloadHandler implements Handler {
    @Override
    public void reapply() {
    }

    @Override
    public int getSize() {
        return -32468544 ^ -32468544;
    }

    @Override
    public void updateFiltering(boolean filtering, boolean mipmaps) {

    }

    @Override
    public void load(Application application) throws IOException {

    }

    @Override
    public Result getResult() {
        return null;
    }

    @Override
    public void reload() {
        ImageConfigLoader.reload();
    }

    public static boolean assertionsDisabled;
}
