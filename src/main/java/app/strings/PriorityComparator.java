/*
 * Orders texture specs by ascending frame count, then descending frame time, then directory, then
 * file name.
 */
package app.strings;

import java.util.Comparator;

/**
 * TextureSpec 用の比較器。
 * frameCount → frameTime → ディレクトリ名 → ファイル名の順で比較します。
 */
final class PriorityComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so any argument that is not a TextureSpec fails here with
        // ClassCastException.
        TextureSpec left = (TextureSpec) o1;
        TextureSpec right = (TextureSpec) o2;

        // frameCount 優先
        if (left.frameCount != right.frameCount) {
            return left.frameCount - right.frameCount;
        } else if (left.frameTime != right.frameTime) {
            // The operands are reversed: a left frameTime of 10 against a right of 5 returns 5 -
            // 10 = -5, so the larger frame time comes first.
            return right.frameTime - left.frameTime;
        } else {
            // File names are compared only when directories are equal, which keeps entries grouped
            // by directory.
            return (left.directory.equals(right.directory)
                    ? left.fileName.compareTo(right.fileName)
                    : left.directory.compareTo(right.directory));
        }
    }

    private static boolean assertionsOff;

    private static PayloadException rethrow(PayloadException e) {
        return e;
    }

    private static final long key = app.strings.Bootstrap3
            .keysFor(0x10a5857b648b223dL ^ 0xa16f45ad85c27a70L,
                    0x5faf4ea8dfdb495aL ^ 0x7f47960593921fb4L,
                    java.lang.invoke.MethodHandles.lookup().lookupClass())
            .deriveKey(0xe43f3598a6fc9ffbL ^ 0xe43f411090b621c3L);
}
