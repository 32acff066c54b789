/*
 * Keeps PathNode objects in an array-backed binary min-heap ordered by cost, so poll returns the
 * cheapest node. Each node's state field mirrors its current array index while it is in the heap
 * and is set to -1 once polled. That lets add reject nodes that are already queued and lets
 * updateKey find a node's slot without searching. siftUp and siftDown move a hole through the
 * array and record each displaced node's new index as they go. The static initializer prepares the
 * message that add uses when it is given a node that is still queued.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class NodeHeap {

    /**
     * Starts with 1024 slots and add doubles the length when it is full; only the first size
     * entries are live.
     */
    private PathNode[] nodes = new PathNode[1024];
    private int size;

    /**
     * Only resets the count, so later adds overwrite the old slots.
     */
    public void clear() {
         size = 0x0;
    }

    public boolean isEmpty() {
        return size == 0x0;
    }

    /**
     * The node must currently be in the heap, since its state is used as its index. A lower cost
     * can only break the order toward the root, so it sifts up. An equal or higher cost sifts
     * down, which stops at once if no child is cheaper.
     */
    public void updateKey(PathNode node, float newCost) {
        float oldCost = node.cost;
        node.cost = newCost;
        if (newCost < oldCost) {
            siftUp(node.state);
        } else {
            siftDown(node.state);
        }
    }

    /**
     * Callers must check isEmpty first, because on an empty heap the decrement reaches -1 and the
     * array access throws.
     */
    public PathNode poll() {
        PathNode top = nodes[0x0];
        // The last element fills the root, and its old slot is cleared so the array keeps no stale
        // reference.
        nodes[0x0] = nodes[--size];
        nodes[size] = null;
        if (size > 0x0) {
            siftDown(0x0);
        }
        top.state = -1;
        return top;
    }

    /**
     * The children of index i sit at 2i+1 and 2i+2; for example, index 2 has children 5 and 6. A
     * missing right child counts as infinite cost, and on a tie the right child is chosen.
     */
    private void siftDown(int index) {
        PathNode node = nodes[index];
        float cost = node.cost;
        while (true) {
            int leftIndex  = (index << 1) + 1;
            int rightIndex = leftIndex + 1;
            if (leftIndex >= size) {
                break;
            }

            PathNode leftNode = nodes[leftIndex];
            float leftCost  = leftNode.cost;
            PathNode rightNode = null;
            float rightCost = Float.POSITIVE_INFINITY;
            if (rightIndex < size) {
                rightNode = nodes[rightIndex];
                rightCost = rightNode.cost;
            }

            if (leftCost < rightCost) {
                // Stops when the smaller child is not cheaper, so equal costs leave the node in
                // place.
                if (leftCost >= cost) { break; }
                nodes[index] = leftNode;
                leftNode.state = index;
                index = leftIndex;
            } else {
                if (rightCost >= cost) { break; }
                nodes[index] =  rightNode;
                rightNode.state = index;
                index = rightIndex;
            }
        }
        nodes[index] = node;
        node.state = index;
    }

    /**
     * Static initializers run in textual order, so this field must stay above the block that reads
     * it.
     */
    private final static long seed = Bootstrap3.create(0xe36ea721fdca3099L ^ 0x4fb63c3dda6ab252L,
            0x309398eee569917L ^ 0xe9402e126509931fL, MethodHandles.lookup().lookupClass())
            .scale(0x3b5470782c75c47eL ^ 0x3b54407a24ccbac3L);

    private static final String errorMessage;
    static {
        try {

            byte[] encData;
            long seed = NodeHeap.seed ^ (0x77adb078092d70f5L ^ 0x77adf4c857caa5ddL);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int mode = Cipher.DECRYPT_MODE;

            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            byte[] arr = new byte[8];
            // The eight key bytes are taken from the 64-bit value, from the most significant byte
            // to the least significant.
            arr[0]=(byte)(seed>>>56);
            for (int i=1; i < 8; i++) {
                arr[i]=(byte)(seed<<(i * 8) >>> 56);
            }
            SecretKey secretKey = factory.generateSecret(new DESKeySpec(arr));

            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);

            cipher.init(mode, secretKey, ivSpec);
            encData=cipher.doFinal("".getBytes("ISO-8859-1"));

            errorMessage = decodeBytes(encData).intern();

        } catch (Throwable paramException) {
            // rethrow lets any failure, checked ones included, escape the initializer, which makes
            // class initialization fail.
            throw rethrow(paramException);
        }
    }

    /**
     * Decodes a UTF-8 style byte sequence into chars. Lead bytes below 0xC0, stray continuation
     * bytes included, map directly; 0xC0-0xDF start two-byte sequences and higher values start
     * three-byte ones. For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9. A three-byte lead
     * byte with fewer than two bytes after it is skipped.
     */
    private static String decodeBytes(byte[] decData) {
        int outIndex = 0x0;
        int length = decData.length;
        char[] outArr = new char[length];
        int pos = 0x0;
        while(pos<length){
            int value = decData[pos] & 0xFF;
            if(value < 0xC0) {
                // 1바이트 문자
                outArr[outIndex++] = (char) value;
            } else if (value < 0xE0) {
                // 110xxxxx 10xxxxxx: 2바이트 문자
                int part1 = (value & 0x1F) << 6;
                part1 |= (decData[++pos] & 0x3F);
                outArr[outIndex++] = (char)(part1);
            } else if ((pos < length - 0x2)) {
                // 1110xxxx 10xxxxxx 10xxxxxx: 3바이트 문자
                int part1 = (value & 0x0F) << 12;
                int part2 = (decData[++pos] & 0x3F) << 6;
                int part3 = (decData[++pos] & 0x3F);
                outArr[outIndex] = (char)(part1 | part2 | part3);
                outIndex++;
            }
            pos++;
        }

        // length 대신 outIndex를 사용해야 사용한 문자만큼 잘라서 가져갈 수 있다.
        return new String(outArr,0x0,outIndex);
    }

    public PathNode add(PathNode node) {
        // A non-negative state means the node is already in the heap.
        if (node.state >= 0x0) {
            throw new IllegalStateException(errorMessage);
        }
        if (size == nodes.length) {
            // Doubles capacity, for example from 1024 to 2048 slots, and copies only the live
            // entries.
            PathNode[] newArr = new PathNode[size << 1];
            System.arraycopy(nodes, 0x0, newArr, 0x0, size);
            nodes = newArr;
        }
        nodes[size] = node;
        node.state = size;
        siftUp(size++);
        return node;
    }

    /**
     * The parent of index i is (i - 1) >> 1, so 5 and 6 both map to 2. Parents are moved down into
     * the hole until one is no more expensive, and the node itself is written once at the end.
     */
    private void siftUp(int index) {
        PathNode node = nodes[index];
        float cost = node.cost;

        while (index > 0x0) {
            int parent = (index - 0x1) >> 1;
            PathNode parentNode = nodes[parent];
            if (cost >= parentNode.cost) {
                break;
            }
            nodes[index] =  parentNode;
            parentNode.state = index;
            index = parent;
        }

        nodes[index] = node;
        node.state = index;
    }

    /**
     * Casting to the type parameter makes the compiler treat the throw as unchecked, so checked
     * exceptions pass through undeclared. The return type lets callers write throw rethrow(...) to
     * end a code path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
