package app.strings;

import java.util.Comparator;

/**
 * TextureSpec 用の比較ストラテジー。
 * frameTime→ディレクトリ名→ファイル名の優先度でソートする実装。
 */
public class TextureSpecComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be TextureSpec; anything else fails the cast.
        TextureSpec left = (TextureSpec) o1;
        TextureSpec right = (TextureSpec) o2;

        // frameCount is ignored here, unlike in PriorityComparator.
        if (left.frameTime != right.frameTime) {
            // A longer frameTime sorts first.
            return right.frameTime - left.frameTime;
        } else {
            // When directories differ, left.directory is dereferenced for compareTo. fileName is
            // used only when directories are equal.
            return (Config.objectsEqual(left.directory, right.directory)
                    ? left.fileName.compareTo(right.fileName)
                    : left.directory.compareTo(right.directory));
        }
    }

    private static boolean assertionsOff;

    private static PayloadException rethrow(PayloadException e) {
        return e;
    }

    private static final long key = Bootstrap3
            .keysFor(0xf76c25cac7c53dc0L ^ 0xc18573640570b0aeL, 0x4b5b1f4f029b6539L ^ 0xd35006522272c0baL,
                    java.lang.invoke.MethodHandles.lookup().lookupClass())
            .deriveKey(0x160b19a29250f0e9L ^ 0x160ba6a527b53a69L);
}
