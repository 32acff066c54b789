/*
 * Base goal that steers a creature onto a solid connecting block once its navigation path is
 * finished. findTarget runs only when the creature is on the ground, its path has no nodes left
 * and it may enter doors. It picks the first cell holding such a block, one above a nearby path
 * node or above the creature itself, and stores it in currentCell and targetPath. start records
 * the horizontal direction to that cell's centre, tick flags moving once the creature has crossed
 * the centre, and canContinue then ends the goal.
 */
package app.strings;

import java.lang.invoke.MethodHandles;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public
abstract
class SteeringTask extends Goal2 {

    private static final long seed;
    private static final String message;
    public static boolean assertionsDisabled;
    protected Creature host;
    protected BlockPos currentCell = BlockPos.DEFAULT;
    protected ConnectingBlock2 targetPath;
    /**
     * Horizontal vector from the host to the centre of currentCell, taken at start; dirY carries
     * the Z component, not Y.
     */
    float dirX, dirY;
    /**
     * Set by tick once the host has passed the cell centre; canContinue reads it to end the goal.
     */
    boolean moving;

    static {
        seed = Bootstrap3.of(0xf116ecc9f6af540dL ^ 0xc3cec3b3b88347afL,
                0x337defb9177980fcL ^ 0xdc357df009a1cf14L, MethodHandles.lookup().lookupClass())
                .key(0xb17a9becbb0a086cL ^ 0xb17af6be0e411aabL);

        try {
            String encrypted = "";
            long keySource = seed ^ (0x6960c0e01aa91fdeL ^ 0x6960aa20b61d4325L);
            Cipher desCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory desKeyFactory = SecretKeyFactory.getInstance("DES");
            byte[] derivedKeyBytes = new byte[8];

            // Unpacks keySource big-endian: byte 0 is the top 8 bits, and byte k first shifts k
            // bytes off the top, so k = 1 yields bits 48 to 55.
            derivedKeyBytes[0] = (byte) (keySource >>> 56);
            for (int k = 1; k < 8; k++) {
                derivedKeyBytes[k] = (byte) (keySource << k * 8 >>> 56);
            }
            SecretKey desKey = desKeyFactory.generateSecret(new DESKeySpec(derivedKeyBytes));
            desCipher.init(Cipher.DECRYPT_MODE, desKey, new IvParameterSpec(new byte[8]));
            byte[] cipherBytes = encrypted.getBytes("ISO-8859-1");
            byte[] plainBytes = desCipher.doFinal(cipherBytes);
            message = SteeringTask.decodeString(plainBytes).intern();
        } catch (Throwable e) {
            // The throw statement lets the compiler see that message is never left unassigned,
            // while rethrow passes checked exceptions through unchanged.
            throw rethrow(e);
        }
    }

    public
    SteeringTask(Creature host) {
        super();
        this.host = host;
        // Checked up front because findTarget casts getNavigation() to NavigatorHolder without
        // testing.
        if (!(host.getNavigation() instanceof NavigatorHolder))
            throw new IllegalArgumentException(message);
    }

    @Override
    public
    void start() {
        moving = false;
        // Adding 0.5 aims at the centre of the cell rather than its corner.
        dirX = (float) (currentCell.getX() + 0.5F - host.posX);
        dirY = (float) (currentCell.getZ() + 0.5F - host.posZ);
    }

    private
    ConnectingBlock2 solidBlockAt(BlockPos cell) {
        long l = seed ^ (0xf7bfb474cdf1bc70L ^ 0xf7bfc825b5d6609eL);
        Block block = host.world.getChunk(cell).getBlock(cell);
        // Both the ConnectingBlock2 type and SOLID material are required; anything else yields
        // null, which findTarget treats as no match.
        if (!(block instanceof ConnectingBlock2)) return null;
        if (!(block.getMaterial() == Material.SOLID)) return null;
        if (assertionsDisabled) throw null;
        ConnectingBlock2 result = (ConnectingBlock2) block;
        if (assertionsDisabled) throw null;
        return result;
    }

    @Override
    public
    boolean findTarget() {
        long l = seed ^ (0xefe9743e88f31681L ^ 0xefe96ebb57aec420L);

        if (!host.onGround) {
            if (assertionsDisabled) throw null;
            return false;
        }
        NavigatorHolder navigator = (NavigatorHolder) host.getNavigation();
        Path path = navigator.getPath();
        if (path == null) return false;
        if (assertionsDisabled) throw null;
        boolean more = path.hasMore();
        // Only a path with no nodes left qualifies; a path still in progress rejects the goal.
        if (more) return false;
        if (assertionsDisabled) throw null;
        boolean canEnterDoors = navigator.getCanEnterDoors();
        if (assertionsDisabled) throw null;
        if (!canEnterDoors) return false;
        if (assertionsDisabled) throw null;
        // Looks at the next path nodes for a matching block close to the host.
        for (int index = 0; index < Math.min(path.getVersion() + 2, path.getCount()); ++index) {
            PathNode node = path.get(index);
            currentCell = new BlockPos(node.x, node.y + 1, node.z);
            // Passing the host's own Y means only the horizontal offset counts; 2.25 is 1.5
            // squared.
            double distance = host.getDistanceSq(currentCell.getX(), host.posY, currentCell.getZ());
            if (assertionsDisabled) throw null;
            if (!(distance <= 2.25)) continue;
            if (assertionsDisabled) throw null;
            targetPath = solidBlockAt(currentCell);
            if (assertionsDisabled) throw null;
            if (targetPath == null) continue;
            if (assertionsDisabled) throw null;
            return true;
        }
        // Fallback when no node matches: the cell directly above the host's block position.
        // currentCell keeps the last tried cell even when the method returns false.
        currentCell = new BlockPos(host).up();
        targetPath = solidBlockAt(currentCell);
        if (targetPath != null) {
            if (assertionsDisabled) throw null;
            return true;
        }
        return false;
    }

    @Override
    public
    boolean canContinue() {
        long l = seed ^ (0xff48bebd0151fe1dL ^ 0xff4886b4d91d2a1dL);
        if (!moving) {
            if (assertionsDisabled) throw null;
            return true;
        }
        // Once moving is set this is always false: the shift count 93 is masked to 29, and 2 >> 29
        // is 0.
        return 2 == 2 >> 93;
    }

    @Override
    public
    void tick() {
        long l = seed ^ (0x4b3d2e3c3235603aL ^ 0x4b3d56648ec42321L);
        float dx = (float) (currentCell.getX() + 0.5F - host.posX);
        float dz = (float) (currentCell.getZ() + 0.5F - host.posZ);
        // A negative dot product means the current vector points against the one taken at start,
        // so the host has crossed the centre; a perpendicular or same-way vector leaves moving
        // unchanged.
        float dot = dirX * dx + dirY * dz;
        if (!(dot < 0.0F)) return;
        moving = true;
        if (assertionsDisabled) throw null;
    }

    private static
    <P extends Throwable> RuntimeException rethrow(Throwable vIllegalArgumentException) throws P {
        throw (P) vIllegalArgumentException;
    }

    // Decodes modified UTF-8 bytes into a string.
    private static
    String decodeString(byte[] vArray) {
        int dstIdx = 0;
        int length = vArray.length;
        // Each byte yields at most one char, so the byte count bounds the output; dstIdx gives the
        // real length.
        char[] outBuf = new char[length];
        int bytePos = 0;
        while (bytePos < length) {
            int unsigned = 255 & vArray[bytePos];
            // Values below 192 are copied as one char, which also covers stray continuation bytes
            // 128 to 191.
            if (unsigned < 192) {
                outBuf[dstIdx++] = (char) unsigned;
                if (assertionsDisabled) throw null;
            } else if (unsigned < 224) {
                // Two-byte form takes 5 bits from the lead and 6 from the next byte, e.g. 0xC3
                // 0xA9 gives (3 << 6) | 0x29 = 233.
                char built = (char) ((char) (unsigned & 31) << 6);
                bytePos++;
                char nextB = (char) (vArray[bytePos] & 63);
                outBuf[dstIdx++] = (char) (built | nextB);
                if (assertionsDisabled) throw null;
            } else if (bytePos < length - 2) {
                char comp = (char) ((char) (unsigned & 15) << 12);
                bytePos++;
                comp = (char) (comp | (char) (vArray[bytePos] & 63) << 6);
                bytePos++;
                char resLetter = (char) (comp | (char) (vArray[bytePos] & 63));
                outBuf[dstIdx++] = resLetter;
            }
            // Moves past the last byte consumed by whichever branch ran.
            bytePos++;
            if (assertionsDisabled) throw null;
        }
        return new String(outBuf, 0, dstIdx);
    }
}
