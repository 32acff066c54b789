/*
 * Runs a server command that changes a Tween taken from the server's first element, and offers tab
 * completion for that command. execute reads the first argument to pick an action: set an absolute
 * target, apply a relative change, set an offset from the sender's block, set scale or easing, set
 * level or step, or report the current progress. Each of these can take an optional extra time.
 * Every piece of user-facing text is held as DES ciphertext in encoded and is read through one of
 * the stringSiteN methods. Each such method links a MutableCallSite whose first call runs
 * linkConstant, which decrypts the text through decrypt and caches it in decoded; the site then
 * returns that text as a constant. Static initialisers run in textual order, so baseKey is set
 * before the static block uses it, and encoded and decoded must be filled before any string site
 * is called.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The command methods below all get their text from string sites keyed by a per-method value
 * derived from baseKey. Changing baseKey or any of the paired constants therefore changes which
 * ciphertext slot is read and with which DES key.
 */
public class TeleportCommand extends BaseCommand {

    /**
     * Per-thread DES objects used by decrypt, keyed by the id of the calling thread. It is created
     * in the static block and filled lazily, one entry for each thread that decrypts a string.
     */
    private static final Map cache;
    /**
     * Plaintext slots that match encoded one for one. Each slot stays null until decrypt fills it
     * on first use, and after that the same String is returned.
     */
    private static final String[] decoded;
    /**
     * Root value from which every string key in this class is derived: each method XORs it with
     * its own constant. It is declared before the static block, so it is already computed when the
     * block derives the bulk-decryption key from it.
     */
    private static final long baseKey = Bootstrap3.create(0xc44e590e73748c26L ^ 0x6803bdc24f8b5ab3L, 0xbf40c040002a34dbL ^ 0xeb3492aff5b0691dL, MethodHandles.lookup().lookupClass()).scale(0x87cd832ba229c9e7L ^ 0x87cdc2141bb39f12L);
    /**
     * Public mutable flag tested at many points. Whenever it is true, those points execute throw
     * null, which raises a NullPointerException.
     */
    public static boolean checkDisabled;
    /**
     * Ciphertext for every string, one entry per slot, stored as ISO-8859-1 text so that each char
     * stands for exactly one byte.
     */
    private static final String[] encoded;
    static {
        // Decrypts the packed source text into encoded and allocates decoded. Any failure, checked
        // or not, is rethrown unchanged through rethrow, which fails class initialisation.
        try {
            // Initial capacity of the per-thread resource map. It only affects how soon the map
            // resizes.
            cache = new HashMap<>((int)((long)1459925400 ^ 1459925397));
            // Key for the one-time bulk decryption, taken from baseKey so it changes whenever
            // baseKey does.
            final long keyValue = baseKey ^ (0xe9cc6c54bfc1f025L ^ 0xe9cc261dc762b930L);
            final Cipher desCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DESKeySpec reads the first eight bytes of the array it is given. The array therefore
            // has to be at least that long, and the loop below fills every slot it uses.
            final byte[] keyBytes = new byte[(int)((long)837759623 ^ 837759631)];
            // The first key byte comes from the top bits of keyValue via an unsigned right shift.
            keyBytes[(int)((long)-925495710 ^ -925495710)] = (byte)(keyValue >>> (int)((long)1987181462 ^ 1987181486));
            // Each later byte i moves a different byte of keyValue to the top with a left shift of
            // i times a fixed step, then takes it with the same unsigned right shift. The effect
            // is to lay the long out byte by byte into the key.
            for (int i = (int)((long)-48737250 ^ -48737249); i < (int)((long)-620548512 ^ -620548504); ++i) {
                keyBytes[i] = (byte)(keyValue << i * (int)((long)342937377 ^ 342937385) >>> (int)((long)-2020420766 ^ -2020420774));
                if (TeleportCommand.checkDisabled) {
                    throw null;
                }
            }
            // The key material goes through the standard DES factory so the Cipher gets a proper
            // SecretKey rather than raw bytes.
            final DESKeySpec keySpec = new DESKeySpec(keyBytes);
            final SecretKey key = keyFactory.generateSecret(keySpec);
            // The cipher is set up once with the derived key and a new IV array and is reused for
            // every record below. Because PKCS5 padding is used, each doFinal call handles one
            // complete record.
            desCipher.init((int)((long)-1314264239 ^ -1314264237), key, new IvParameterSpec(new byte[(int)((long)-1420337620 ^ -1420337628)]));
            // Collects the decrypted records in the order they are read. Its size must equal the
            // total number of records, or the index++ stores overflow.
            final String[] temp = new String[(int)((long)660914071 ^ 660914086)];
            // Next free slot in temp. It starts at zero because the XOR of identical operands is
            // zero.
            int index = (int)((long)1976115379 ^ 1976115379);
            // Source text currently being split into records. The default branch below swaps in a
            // second source when the first is used up.
            String str = "";
            int length = "".length();
            // Length of the next record. The first length is given here; every later length is
            // read as a single char directly in front of its record.
            int count2 = (int)((long)-1166186553 ^ -1166186617);
            // Read position. It is pre-incremented at the top of the loop, so it starts one place
            // before the first record.
            int n2 = (int)((long)1308311205 ^ -1308311206);
            outer:
            while (true) {
                ++n2;
                String str2 = str.substring(n2, n2 + count2);
                // State that picks the switch branch: case 0 handles records of the final source
                // and any other value handles the first source.
                int state = (int)((long)1793916241 ^ -1793916242);
                if (TeleportCommand.checkDisabled) {
                    throw null;
                }
                // Decrypts one record, turns its bytes into text with decodeBytes and interns it
                // so that equal strings share one instance. The switch then decides whether
                // another record follows.
                do {
                    final String decrypted = decodeBytes(desCipher.doFinal(str2.getBytes("ISO-8859-1"))).intern();
                    switch (state) {
                        // Final source: stores the record, then either reads the next length char
                        // and goes around again, or, once the position passes the end, publishes
                        // temp as encoded and allocates decoded before leaving both loops.
                        case 0: {
                            temp[index++] = decrypted;
                            // The position jumps past the record just read. If it is still inside
                            // the text, the char found there is the length of the next record.
                            if ((n2 += count2) < length) {
                                count2 = str.charAt(n2);
                                if (TeleportCommand.checkDisabled) {
                                    throw null;
                                }
                                break;
                            }
                            // encoded and decoded are final statics and are assigned only on this
                            // path. The class is usable only after this point runs.
                            encoded = temp;
                            decoded = new String[(int)((long)270953331 ^ 270953282)];
                            if (TeleportCommand.checkDisabled) {
                                throw null;
                            }
                            break outer;
                        }
                        // First source: stores the record and, while records remain, reads the
                        // next length and restarts the outer loop. When the source is used up it
                        // switches to the second source and resets the length and position.
                        default: {
                            temp[index++] = decrypted;
                            if ((n2 += count2) < length) {
                                count2 = str.charAt(n2);
                                if (TeleportCommand.checkDisabled) {
                                    throw null;
                                }
                                continue outer;
                            }
                            // The second source and its first record length replace the first
                            // source's. The lines after the switch then read its first record.
                            str = "";
                            length = "".length();
                            count2 = (int)((long)-285830216 ^ -285830248);
                            n2 = (int)((long)353117043 ^ -353117044);
                            break;
                        }
                    }
                    // Reads the first record of the newly selected source. State is set to zero
                    // (identical XOR operands), so that source is handled by case 0 from now on.
                    ++n2;
                    str2 = str.substring(n2, n2 + count2);
                    state = (int)((long)844367720 ^ 844367720);
                } while (!TeleportCommand.checkDisabled);
                throw null;
            }
        }
        catch (Throwable t) {
            // rethrow lets a checked Throwable leave the static block without being wrapped, so
            // callers see the original exception type.
            throw rethrow(t);
        }
    }
    /**
     * Returns its argument unchanged. execute uses it to rethrow a caught CommandException as it
     * is.
     */
    private static Exception passThrough(final Exception exception) {
        return exception;
    }
    /**
     * Turns decrypted bytes back into chars. Each lead byte is masked to an unsigned value and
     * compared with two limits: below the first it is a char on its own; below the second it is
     * combined with the next byte; otherwise it is combined with the next two. In the multi-byte
     * forms each byte is masked and the lead byte's bits are shifted above the rest.
     */
    private static String decodeBytes(final byte[] bytes) {
        // i counts chars written and j counts bytes read. Both start at zero because the XOR
        // operands are identical.
        int i = (int)((long)-1266291597 ^ -1266291597);
        final int length = bytes.length;
        final char[] chars = new char[length];
        int j = (int)((long)1384309018 ^ 1384309018);
        while (j < length) {
            int value;
            // Masking first makes negative Java bytes compare as their unsigned value.
            if ((value = ((int)((long)-686683965 ^ -686684100) & bytes[j])) < (int)((long)800544218 ^ 800544026)) {
                chars[i++] = (char)value;
                if (TeleportCommand.checkDisabled) {
                    throw null;
                }
            }
            else if (value < (int)((long)1682647747 ^ 1682647587)) {
                // Two-byte form: the masked low bits of the lead byte are shifted left and ORed
                // with the masked continuation byte. Pre-incrementing j consumes that byte so the
                // shared ++j below moves past the whole pair.
                chars[i++] = (char)((char)(value & (int)((long)1375561716 ^ 1375561707)) << (int)((long)642244443 ^ 642244445) | (char)(bytes[++j] & (int)((long)-2122189567 ^ -2122189506)));
                if (TeleportCommand.checkDisabled) {
                    throw null;
                }
            }
            else if (j < length - (int)((long)527950497 ^ 527950499)) {
                chars[i++] = (char)((char)(value & (int)((long)-1622514092 ^ -1622514085)) << (int)((long)1459108815 ^ 1459108803) | (char)(bytes[++j] & (int)((long)903293177 ^ 903293126)) << (int)((long)-1618750713 ^ -1618750719) | (char)(bytes[++j] & (int)((long)-705672553 ^ -705672536)));
            }
            ++j;
            if (TeleportCommand.checkDisabled) {
                throw null;
            }
        }
        // Only the first i chars are used, since multi-byte sequences yield fewer chars than bytes
        // and the array was sized by the byte count.
        return new String(chars, (int)((long)-65597792 ^ -65597792), i);
    }

    /**
     * Dispatches on args[0] through a chain of exact string comparisons. Each branch checks its
     * own argument count, throws EncryptedMessageVariant with a usage text on a mismatch, and
     * otherwise updates the tween and reports back with logFeedback. Any Throwable is rethrown
     * unchanged.
     */
    @Override
    public void execute(final CommandSender sender, final String[] args) throws CommandException {
        try {
            // Key shared by every string site in this method. Each site's second argument is a
            // constant XORed with it, so the pair of values passed selects the slot and supplies
            // the DES key.
            final long key = baseKey ^ (0x5a9281d51081a131L ^ 0x5a92c8b2adb2edebL);
            // Read once at entry. Its value decides whether the subcommand chain below runs at
            // all.
            final int ctFlag = Flags.flowState();
            try {
                // An empty argument list is rejected before anything reads args[0].
                if (args.length < (int)((long)625814358 ^ 625814359)) {
                    // The message array is empty because the XOR operands are identical, so the
                    // usage text is shown without substitutions.
                    throw new EncryptedMessageVariant(stringSite0((int)((long)502881294 ^ 502889872), 0x6a4f79183a6201c5L ^ 0x432308a90777cdfeL ^ key), new Object[(int)((long)1188895081 ^ 1188895081)]);
                }
            }
            catch (CommandException t) {
                // Catching and rethrowing leaves the CommandException unchanged, so the caller
                // sees the original object.
                throw passThrough(t);
            }
            // The tween is fetched once and used by every branch. getNavigator is overridable, so
            // a subclass can point the command at another target.
            final Tween tween = this.getNavigator();
            // equals carries the result of the last comparison made. When the chain below is
            // skipped it still holds this first comparison, and that value then drives the query
            // block at the end.
            boolean equals = args[(int)((long)1475272990 ^ 1475272990)].equals(stringSite1((int)((long)871661431 ^ 871640321), 0x41669947c5b41014L ^ 0x27d4408331f62ff3L ^ key));
            // a non-zero flow state skips every subcommand and falls through to the final query
            if (ctFlag == 0) {
                // Absolute target: args[1] is the new target and an optional args[2] gives a time.
                // Exactly one of two argument counts is accepted.
                if (equals) {
                    if (TeleportCommand.checkDisabled) {
                        throw null;
                    }
                    if (args.length != (int)((long)-778452042 ^ -778452044) && args.length != (int)((long)1460924551 ^ 1460924548)) {
                        throw new EncryptedMessageVariant(stringSite2((int)((long)-2080592165 ^ -2080588620), 0x7ad112b895a7184eL ^ 0x14fc368ceb3ee7bfL ^ key), new Object[(int)((long)1630734744 ^ 1630734744)]);
                    }
                    // The current value is read before any change so that feedback can show the
                    // old value and so the animation starts from it.
                    final double current = tween.getCurrent();
                    // The target must lie between 1.0 and 6.0E7 inclusive, or the parser rejects
                    // it.
                    final double target = parseDoubleInRange(args[(int)((long)-163845077 ^ -163845078)], 1.0, 6.0E7);
                    long duration;
                    // Without a third argument the time is zero (identical XOR operands), which
                    // leads to an immediate change below.
                    if (args.length <= (int)((long)1461914986 ^ 1461914984)) {
                        duration = 0xef70821c2eaf99L ^ 0xef70821c2eaf99L;
                    }
                    else {
                        if (TeleportCommand.checkDisabled) {
                            throw null;
                        }
                        // The parsed count has a lower bound of zero and an upper bound given by
                        // the second constant. It is multiplied by a fixed factor, and the
                        // feedback divides it by a constant before showing it.
                        duration = parseLongInRange(args[(int)((long)-921068196 ^ -921068194)], 0xbc04d303f615b066L ^ 0xbc04d303f615b066L, 0xdf48b36f476f3a9eL ^ 0xdf6877f4e28c6969L) * (0x243e5c23df9ffcbaL ^ 0x243e5c23df9fff52L);
                        if (TeleportCommand.checkDisabled) {
                            throw null;
                        }
                    }
                    // Only a positive time animates. Zero sets the target at once through
                    // setTarget.
                    if (duration > (0x29d8f04cfea31b34L ^ 0x29d8f04cfea31b34L)) {
                        tween.animateTo(current, target, duration);
                        if (TeleportCommand.checkDisabled) {
                            throw null;
                        }
                        // A different feedback text is chosen when the target is below the current
                        // value. For example, current 500.0 and target 200.0 take this branch,
                        // while 200.0 to 500.0 takes the next one. Both texts receive the target,
                        // the current value and the scaled-down time.
                        if (current > target) {
                            logFeedback(sender, this, stringSite3((int)((long)-1693976289 ^ -1693981535), 0x8d55aeecd3381f79L ^ 0xfe06ddc03c1fef4aL ^ key), new Object[] { String.format(stringSite4((int)((long)-972688453 ^ -972705167), 0x921dbc2e82aaf8feL ^ 0xbcbdeff4b10a54a3L ^ key), target), String.format(stringSite5((int)((long)-1183247547 ^ -1183245512), 0xc8314b60b2bcdf7bL ^ 0xd2057433b209ba80L ^ key), current), Long.toString(duration / (0x15f281cdff86227aL ^ 0x15f281cdff862192L)) });
                            return;
                        }
                        logFeedback(sender, this, stringSite6((int)((long)976334847 ^ 976325655), 0xe17a60176582d2d5L ^ 0x9bd895f65fb89c92L ^ key), new Object[] { String.format(stringSite7((int)((long)601749394 ^ 601751535), 0x5b34e07a8213d9b3L ^ 0x4100df2982a6bc48L ^ key), target), String.format(stringSite8((int)((long)227151421 ^ 227149376), 0x10b19ebc29b946a5L ^ 0xa85a1ef290c235eL ^ key), current), Long.toString(duration / (0x83d56359d01126bL ^ 0x83d56359d011183L)) });
                        if (TeleportCommand.checkDisabled) {
                            throw null;
                        }
                        return;
                    }
                    // Immediate change: no animation is started and the feedback carries only the
                    // target and the old value.
                    tween.setTarget(target);
                    logFeedback(sender, this, stringSite9((int)((long)377873293 ^ 377877073), 0x789725a07611755bL ^ 0x750a3a4e6e82891bL ^ key), new Object[] { String.format(stringSite10((int)((long)-2051963451 ^ -2051961416), 0xf7a3b390bb56690cL ^ 0xed978cc3bbe30cf7L ^ key), target), String.format(stringSite11((int)((long)-155496915 ^ -155498928), 0xc12e93b4795fed83L ^ 0xdb1aace779ea8878L ^ key), current) });
                    if (TeleportCommand.checkDisabled) {
                        throw null;
                    }
                    return;
                }
                // Relative change: args[1] is a delta added to the current progress, and an
                // optional args[2] adds time on top of any animation still running.
                equals = args[(int)((long)628724071 ^ 628724071)].equals(stringSite12((int)((long)-78076250 ^ -78077445), 0x78d8ffc374174049L ^ 0x10517c341d7c2aa1L ^ key));
                if (TeleportCommand.checkDisabled) {
                    throw null;
                }
                if (equals) {
                    if (args.length != (int)((long)-706520686 ^ -706520688) && args.length != (int)((long)703629099 ^ 703629096)) {
                        throw new EncryptedMessageVariant(stringSite13((int)((long)848179541 ^ 848181644), 0x7f2d0f03684293b6L ^ 0x672898d7d8e4f6ffL ^ key), new Object[(int)((long)-288007293 ^ -288007293)]);
                    }
                    // Bounding the delta to the range from minus size to 6.0E7 minus size keeps
                    // the resulting target between 0 and 6.0E7. For example, with size 100.0 the
                    // delta must lie between -100.0 and 59999900.0, so "+50" gives 150.0 and
                    // "-100" gives 0.0.
                    final double size = tween.getProgress();
                    final double target = size + parseDoubleInRange(args[(int)((long)-121657469 ^ -121657470)], -size, 6.0E7 - size);
                    // The time left on the running animation is added to the requested extra time.
                    // A relative change made mid-animation therefore keeps the old end time plus
                    // the new time.
                    final long remaining = tween.getRemainingTime();
                    long extra;
                    // Without a third argument the extra time is zero, so the duration equals
                    // whatever remains.
                    if (args.length <= (int)((long)902061102 ^ 902061100)) {
                        extra = 0x7030a2c7f1c9e2ebL ^ 0x7030a2c7f1c9e2ebL;
                    }
                    else {
                        if (TeleportCommand.checkDisabled) {
                            throw null;
                        }
                        // Parsed with a lower bound of zero and scaled by the same kind of fixed
                        // factor as the absolute branch.
                        extra = parseLongInRange(args[(int)((long)438791363 ^ 438791361)], 0x4bb290c2f6cf3a09L ^ 0x4bb290c2f6cf3a09L, 0x24f7abe2d86e81fbL ^ 0x24d76f797d8dd20cL) * (0xc046a51346321021L ^ 0xc046a513463213c9L);
                        if (TeleportCommand.checkDisabled) {
                            throw null;
                        }
                    }
                    // For example, remaining 3000 plus extra 0 gives 3000, so the change still
                    // animates. Remaining 0 plus extra 0 gives 0, which takes the immediate path
                    // below.
                    final long duration = remaining + extra;
                    if (duration > (0x583223520e8ada6fL ^ 0x583223520e8ada6fL)) {
                        tween.animateTo(size, target, duration);
                        if (TeleportCommand.checkDisabled) {
                            throw null;
                        }
                        // As in the absolute branch, the feedback text depends on the direction of
                        // change, this one for a decrease. The divided duration shown is the
                        // combined time, not just the extra part.
                        if (size > target) {
                            logFeedback(sender, this, stringSite14((int)((long)-427813331 ^ -427810435), 0x99c4b0022da846e0L ^ 0xb2528e244fc81c38L ^ key), new Object[] { String.format(stringSite15((int)((long)1774734642 ^ 1774732623), 0xe512e0315f9bbd6eL ^ 0xff26df625f2ed895L ^ key), target), String.format(stringSite16((int)((long)-1164557946 ^ -1164555781), 0xb6b6415ec16c177aL ^ 0xac827e0dc1d97281L ^ key), size), Long.toString(duration / (0xaa021d13a4a49e27L ^ 0xaa021d13a4a49dcfL)) });
                            return;
                        }
                        logFeedback(sender, this, stringSite17((int)((long)-497980011 ^ -498001529), 0xdb390ca5aadb51d1L ^ 0xc16d1cd8eebfc86eL ^ key), new Object[] { String.format(stringSite18((int)((long)1433987744 ^ 1433985757), 0x9ff6de31e538ecdaL ^ 0x85c2e162e58d8921L ^ key), target), String.format(stringSite19((int)((long)1048217533 ^ 1048219584), 0x7d9b0cf510015401L ^ 0x67af33a610b431faL ^ key), size), Long.toString(duration / (0x32401e07a663750eL ^ 0x32401e07a66376e6L)) });
                        if (TeleportCommand.checkDisabled) {
                            throw null;
                        }
                        return;
                    }
                    // With no time left and none added, the target is applied at once.
                    tween.setTarget(target);
                    logFeedback(sender, this, stringSite20((int)((long)315090900 ^ 315066471), 0xa84648141497ab73L ^ 0xb1d207946d85a956L ^ key), new Object[] { String.format(stringSite21((int)((long)-568127190 ^ -568125097), 0xef0383d524edc3e5L ^ 0xf537bc862458a61eL ^ key), target), String.format(stringSite22((int)((long)-2106431219 ^ -2106433168), 0x97442ca74af67f9dL ^ 0x8d7013f44a431a66L ^ key), size) });
                    if (TeleportCommand.checkDisabled) {
                        throw null;
                    }
                    return;
                }
                // Offset: requires exactly the argument count compared here and reads the two
                // coordinates from args[1] and args[2].
                equals = args[(int)((long)960488062 ^ 960488062)].equals(stringSite23((int)((long)1288133929 ^ 1288118432), 0x30f92703c5e76cacL ^ 0x2b19b6418a527cbfL ^ key));
                if (TeleportCommand.checkDisabled) {
                    throw null;
                }
                if (equals) {
                    if (args.length != (int)((long)-1790094439 ^ -1790094438)) {
                        throw new EncryptedMessageVariant(stringSite24((int)((long)-711213514 ^ -711214551), 0x205e0195a6b364f7L ^ 0x684c174a374f8d6dL ^ key), new Object[(int)((long)-50378229 ^ -50378229)]);
                    }
                    // The sender's block position is the base for relative coordinates. Adding 0.5
                    // makes relative input count from the middle of the block.
                    final BlockPos pos = sender.getOwner();
                    final double x = parseRelativeDouble(pos.getX() + 0.5, args[(int)((long)-1638309338 ^ -1638309337)], (int)((long)1942328266 ^ 1942328267) != 0);
                    final double z = parseRelativeDouble(pos.getZ() + 0.5, args[(int)((long)-748192436 ^ -748192434)], (int)((long)1391590022 ^ 1391590023) != 0);
                    // Both axes are set together, so the feedback reports exactly the pair stored.
                    tween.setOffset(x, z);
                    logFeedback(sender, this, stringSite25((int)((long)1792031013 ^ 1792022443), 0x492d39ea51fa71cfL ^ 0x52d2ac82554b2dcL ^ key), new Object[] { x, z });
                    return;
                }
                // Scale or easing: args[1] names which value to set and args[2] holds the new
                // amount.
                equals = args[(int)((long)-1627010952 ^ -1627010952)].equals(stringSite26((int)((long)-1104495401 ^ -1104504483), 0xd6497b69cc9f32b9L ^ 0x9b9601c7f567fab8L ^ key));
                if (TeleportCommand.checkDisabled) {
                    throw null;
                }
                if (equals) {
                    // The nested word is read from args[1], so fewer arguments than this bound are
                    // rejected before it is indexed.
                    if (args.length < (int)((long)-1168170482 ^ -1168170484)) {
                        throw new EncryptedMessageVariant(stringSite27((int)((long)1206117119 ^ 1206099991), 0x69369524aafc03dL ^ 0x513d658b1f4def56L ^ key), new Object[(int)((long)707833519 ^ 707833519)]);
                    }
                    // Scale: the amount must be at least 0.0. The old scale is read before the set
                    // so the feedback can show both values.
                    if (args[(int)((long)-1994869436 ^ -1994869435)].equals(stringSite28((int)((long)1518727029 ^ 1518718998), 0xb803e38b924c4246L ^ 0xdcc5a4ee477990bcL ^ key))) {
                        if (TeleportCommand.checkDisabled) {
                            throw null;
                        }
                        if (args.length != (int)((long)-1213258747 ^ -1213258746)) {
                            throw new EncryptedMessageVariant(stringSite29((int)((long)297109869 ^ 297135931), 0xebfc31c4dd8273fL ^ 0x59409c5cf91d2ce5L ^ key), new Object[(int)((long)-890014095 ^ -890014095)]);
                        }
                        final double amount = parseDoubleMin(args[(int)((long)-1452016244 ^ -1452016242)], 0.0);
                        final double previous = tween.getScale();
                        tween.setScale(amount);
                        logFeedback(sender, this, stringSite30((int)((long)1343816804 ^ 1343816473), 0x8d1a43c277a0359L ^ 0x4ebb5d668138698cL ^ key), new Object[] { String.format(stringSite31((int)((long)528793142 ^ 528791115), 0xe14d31befb224cc2L ^ 0xfb790eedfb972939L ^ key), amount), String.format(stringSite32((int)((long)-1700937589 ^ -1700935434), 0x1399b8f1c7a9fab7L ^ 0x9ad87a2c71c9f4cL ^ key), previous) });
                        return;
                    }
                    // Easing follows the same pattern as scale.
                    final boolean second = args[(int)((long)-1571313366 ^ -1571313365)].equals(stringSite33((int)((long)1554836368 ^ 1554824651), 0x6c5924a0869dc8b5L ^ 0x354382c394eaf37dL ^ key));
                    if (TeleportCommand.checkDisabled) {
                        throw null;
                    }
                    // Any other nested word ends the command without a message and without any
                    // change.
                    if (!second) {
                        return;
                    }
                    if (args.length != (int)((long)1487680037 ^ 1487680038)) {
                        throw new EncryptedMessageVariant(stringSite34((int)((long)-1319004388 ^ -1319007875), 0x9743b37222dc845fL ^ 0x988235c686abf7beL ^ key), new Object[(int)((long)688110137 ^ 688110137)]);
                    }
                    // Easing amounts are also held at a minimum of 0.0, and the previous easing is
                    // shown alongside the new one.
                    final double amount = parseDoubleMin(args[(int)((long)-202996572 ^ -202996570)], 0.0);
                    final double previous = tween.getEasing();
                    tween.setEasing(amount);
                    logFeedback(sender, this, stringSite35((int)((long)1217444787 ^ 1217445817), 0x4c940d1a6740566aL ^ 0x6fc7758aba773fcbL ^ key), new Object[] { String.format(stringSite36((int)((long)2111679521 ^ 2111684356), 0x78f1c9f8d52d42fL ^ 0x2df068aa4c9faaa8L ^ key), amount), String.format(stringSite37((int)((long)-1065645352 ^ -1065635237), 0x7d5bddc22a345e89L ^ 0x20232c31329b8ba6L ^ key), previous) });
                    return;
                }
                // Level or step: args[1] names which value to set and args[2] is an integer.
                equals = args[(int)((long)1193055110 ^ 1193055110)].equals(stringSite38((int)((long)-311375221 ^ -311391289), 0xf019d79875a3c353L ^ 0xb9cdd8017e44ef80L ^ key));
                if (TeleportCommand.checkDisabled) {
                    throw null;
                }
                if (equals) {
                    // At least three arguments are needed because args[2] is parsed before the
                    // nested word is looked at.
                    if (args.length < 3) {
                        throw new EncryptedMessageVariant(stringSite39((int)((long)-288107296 ^ -288115067), 0x68a2f0685d521b93L ^ 0x28ace07f8fd69462L ^ key), new Object[(int)((long)-1493254243 ^ -1493254243)]);
                    }
                    // The lower bound is zero (identical XOR operands). The number is parsed
                    // before the nested word is checked, so a bad number fails even when the
                    // nested word is not recognised.
                    final int value = parseIntMin(args[(int)((long)1472226395 ^ 1472226393)], (int)((long)-1113838118 ^ -1113838118));
                    // Level: after an exact argument-count check the new level is stored, and both
                    // the new and old levels are reported.
                    if (args[(int)((long)235391987 ^ 235391986)].equals(stringSite40((int)((long)-239561240 ^ -239549609), 0x1e6021b4b3975fefL ^ 0x5726b6f86784e4dfL ^ key))) {
                        if (TeleportCommand.checkDisabled) {
                            throw null;
                        }
                        if (args.length != (int)((long)-1424981603 ^ -1424981602)) {
                            throw new EncryptedMessageVariant(stringSite41((int)((long)-2092985995 ^ -2092962322), 0x15fda34d0093a0c7L ^ 0x2a17d101b45b31c4L ^ key), new Object[(int)((long)20911564 ^ 20911564)]);
                        }
                        final int previous = tween.getLevel();
                        tween.setLevel(value);
                        logFeedback(sender, this, stringSite42((int)((long)1364399047 ^ 1364402874), 0x6fb45285d14f4d28L ^ 0xa2c062b16eb91d4L ^ key), new Object[] { value, previous });
                        return;
                    }
                    // Step works the same way as level, using getStep and setStep.
                    final boolean second = args[(int)((long)-1078983481 ^ -1078983482)].equals(stringSite43((int)((long)1543165522 ^ 1543169094), 0x5062cb7298cc1ca8L ^ 0x98d4910d29dc332L ^ key));
                    if (TeleportCommand.checkDisabled) {
                        throw null;
                    }
                    // An unrecognised nested word returns silently, as in the scale and easing
                    // branch.
                    if (!second) {
                        return;
                    }
                    if (args.length != (int)((long)1472540101 ^ 1472540102)) {
                        throw new EncryptedMessageVariant(stringSite44((int)((long)131257194 ^ 131253061), 0x2542ec210b0e01bbL ^ 0x1c5c0fe70d257c32L ^ key), new Object[(int)((long)2035170285 ^ 2035170285)]);
                    }
                    final int previous = tween.getStep();
                    tween.setStep(value);
                    logFeedback(sender, this, stringSite45((int)((long)-994478177 ^ -994481482), 0x68893d897bfbbf70L ^ 0x1402d4d46edbcfd0L ^ key), new Object[] { value, previous });
                    return;
                }
                // Last comparison of the chain. Its result alone decides whether the query block
                // below runs.
                equals = args[(int)((long)2044621688 ^ 2044621688)].equals(stringSite46((int)((long)-707858845 ^ -707884433), 0xdd9b3a8a62a82f31L ^ 0xe05b2197fa71a694L ^ key));
                if (TeleportCommand.checkDisabled) {
                    throw null;
                }
            }
            // Query: reports the current progress without changing anything.
            if (equals) {
                final double size = tween.getProgress();
                // Adding 0.5 before floor rounds to the nearest whole number, with halves going
                // up. For example, 12.5 becomes 13 and 12.49 becomes 12. The rounded value is
                // stored in the sender's query-result slot.
                sender.setSlot(ChangeKind.QUERY_RESULT, MathUtil.floor(size + 0.5));
                // The chat reply shows the unrounded progress, formatted by the site's pattern,
                // while the slot holds the rounded one.
                sender.setHandler(new ChatMessage(stringSite47((int)((long)2079369631 ^ 2079377198), 0xacc93bd26a2adaa9L ^ 0xf3314e06d3f059bcL ^ key), new Object[] { String.format(stringSite48((int)((long)-71513847 ^ -71502607), 0x6856dacbecc169d6L ^ 0x940243957a53980L ^ key), size) }));
            }
        }
        catch (Throwable exception) {
            // Rethrows CommandException and any other failure unchanged, so the caller sees the
            // original exception type.
            throw rethrow(exception);
        }
    }
    /**
     * Target of every string site until its first call completes. The call's int and long arrive
     * collected in args. The text is decrypted, wrapped in a constant handle and installed as the
     * site's new target, so later calls return the same String without running decrypt again.
     */
    private static Object linkConstant(final MethodHandles.Lookup lookup, final MutableCallSite site, final String name, final Object[] args) {
        // The two collected arguments are unboxed in call order, the int first and then the long.
        final String value = decrypt(((Integer) args[(int)((long)1841917834 ^ 1841917834)]).intValue(), ((Long) args[(int)((long)1246263700 ^ 1246263701)]).longValue());
        final MethodHandle handle = MethodHandles.constant(String.class, value);
        // The constant handle takes no arguments. Dropping an int and a long at position zero
        // gives it the (int, long) String type the site was created with; setTarget requires that
        // exact type.
        final Class[] dropped = new Class[(int)((long)-1062081587 ^ -1062081585)];
        dropped[(int)((long)-1714949467 ^ -1714949467)] = int.class;
        dropped[(int)((long)908803473 ^ 908803472)] = long.class;
        site.setTarget(MethodHandles.dropArguments(handle, (int)((long)122150810 ^ 122150810), dropped));
        // The first call gets its value here directly. Every later call goes through the constant
        // handle.
        return value;
    }
    /**
     * Finds a ciphertext slot from the int and the low bits of the long, decrypts it once with a
     * key made from the whole long, and caches the result in decoded. The long therefore has to be
     * the exact value the text was encrypted with, or the wrong key is built.
     */
    private static String decrypt(final int integer, final long longer) {
        try {
            // Both arguments and a fixed constant take part in the index, so a site cannot name
            // its slot with the int alone.
            final int index = integer ^ (int)(longer & (0xb44e330221a17d85L ^ 0xb44e330221a1027aL)) ^ (int)((long)-396511911 ^ -396495254);
            // Only the first request for a slot decrypts. Later ones, from any site, return the
            // cached String.
            if (TeleportCommand.decoded[index] == null) {
                Object[] desResources;
                resources: {
                    try {
                        // Cipher objects hold state while they are initialised. Keying the
                        // resources by thread id gives each calling thread its own cipher, factory
                        // and IV.
                        final Long threadId = Thread.currentThread().getId();
                        desResources = (Object[])TeleportCommand.cache.get(threadId);
                        if (desResources != null) {
                            break resources;
                        }
                        // Three slots: the cipher, the key factory and the IV spec, looked up
                        // below by the same indices.
                        desResources = new Object[(int)((long)2061637085 ^ 2061637086)];
                        desResources[(int)((long)-1563190032 ^ -1563190032)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        desResources[(int)((long)-664514222 ^ -664514221)] = SecretKeyFactory.getInstance("DES");
                        desResources[(int)((long)216231816 ^ 216231818)] = new IvParameterSpec(new byte[(int)((long)1684958808 ^ 1684958800)]);
                        TeleportCommand.cache.put(threadId, desResources);
                    }
                    catch (Exception e) {
                        // A missing algorithm or provider becomes an unchecked RuntimeException
                        // with an empty message that keeps the cause.
                        throw new RuntimeException("", e);
                    }
                    if (TeleportCommand.checkDisabled) {
                        throw null;
                    }
                }
                // Key bytes are unpacked from the long exactly as the static block unpacks
                // keyValue: a top-bits shift for the first byte, then per-byte left shifts.
                final byte[] keyBytes = new byte[(int)((long)1448076982 ^ 1448076990)];
                keyBytes[(int)((long)2036265050 ^ 2036265050)] = (byte)(longer >>> (int)((long)177386193 ^ 177386217));
                for (int i = (int)((long)141969428 ^ 141969429); i < (int)((long)-525214385 ^ -525214393); ++i) {
                    keyBytes[i] = (byte)(longer << i * (int)((long)-20486861 ^ -20486853) >>> (int)((long)-394957462 ^ -394957486));
                    if (TeleportCommand.checkDisabled) {
                        throw null;
                    }
                }
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                // A new SecretKey is built for each string from its own long. The thread's cipher
                // is then re-initialised with that key before decrypting, so a cipher reused for
                // another slot never keeps an older key.
                final SecretKey key = ((SecretKeyFactory)desResources[(int)((long)2111734079 ^ 2111734078)]).generateSecret(keySpec);
                ((Cipher)desResources[(int)((long)-746626549 ^ -746626549)]).init((int)((long)-1935840874 ^ -1935840876), key, (IvParameterSpec)desResources[(int)((long)-1992073796 ^ -1992073794)]);
                // ISO-8859-1 turns each stored char back into the single byte it stands for, which
                // is the exact ciphertext.
                final byte[] encryptedBytes = TeleportCommand.encoded[index].getBytes("ISO-8859-1");
                // The PKCS5 padding is removed by doFinal, and decodeBytes turns the plain bytes
                // into the final text.
                TeleportCommand.decoded[index] = decodeBytes(((Cipher)desResources[(int)((long)-802878337 ^ -802878337)]).doFinal(encryptedBytes));
            }
            return TeleportCommand.decoded[index];
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Uses the tween of the server's first element (index zero from identical XOR operands).
     * Subclasses can override this to send the command to another target.
     */
    protected Tween getNavigator() {
        return Server.getInstance().elements[(int)((long)-1684186922 ^ -1684186922)].getTween();
    }
    /**
     * Builds the call site used by each string site. The site starts out pointing at linkConstant,
     * with the lookup, the site itself and the name bound as its first three arguments, and with
     * the caller's own arguments collected into an Object array.
     */
    private static CallSite bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        final MutableCallSite site = new MutableCallSite(type);
        try {
            // asCollector gathers as many trailing arguments as the requested type has (two for
            // the int and long) into the Object[] parameter of linkConstant.
            final MethodHandle handle = constantHandle().asCollector(Object[].class, type.parameterCount());
            // Three leading values are bound, in the order linkConstant declares them: lookup,
            // site, name.
            final Object[] leading = new Object[(int)((long)1532657256 ^ 1532657259)];
            leading[(int)((long)1950377388 ^ 1950377388)] = lookup;
            leading[(int)((long)-400777638 ^ -400777637)] = site;
            leading[(int)((long)-33006571 ^ -33006569)] = name;
            // explicitCastArguments adapts linkConstant's Object result to the String return type,
            // so the site keeps exactly the type it was created with.
            site.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(handle, (int)((long)1452221198 ^ 1452221198), leading), type));
        }
        catch (Exception e) {
            // The error message includes the site name and the requested type, which helps tell
            // apart which link failed.
            throw new RuntimeException(new StringBuilder().append("").append("").append(name).append("").append(type.toString()).toString(), e);
        }
        if (TeleportCommand.checkDisabled) {
            throw null;
        }
        return site;
    }

    /**
     * Returns the command name from its string site. The key is computed inline from baseKey
     * instead of through a local.
     */
    @Override
    public String getName() {
        return stringSite49((int)((long)1870257042 ^ 1870254387), 0x8aec8e24cc05e320L ^ 0xc9fbf8f9565fcd8dL ^ (baseKey ^ (0x5bb8b2e6adfbb7d0L ^ 0x5bb8c5fb875b32a1L)));
    }

    /**
     * Fixed permission level required to run the command.
     */
    @Override
    public int getPermissionLevel() {
        return (int)((long)1909429860 ^ 1909429862);
    }
    /**
     * Tab completion. With one argument it offers six top-level words; with two or three arguments
     * it offers two words each, but only after a specific first word; every other case returns
     * null.
     */
    @Override
    public List collect(final CommandSender sender, final String[] array, final BlockPos blockPos) {
        try {
            final long key = baseKey ^ (0xf5402787c4464d15L ^ 0xf54030f31c865605L);
            // Suggestions for the first word are filtered by filterSuggestions against what has
            // been typed so far.
            if (array.length == (int)((long)-601952345 ^ -601952346)) {
                final List list = filterSuggestions(array, new String[] { stringSite50((int)((long)5737946 ^ 5747393), 0x1b80d60311289761L ^ 0x69ed471c7fab9222L ^ key), stringSite51((int)((long)-1914145151 ^ -1914152942), 0xdad9410df29748c9L ^ 0x91a957ebd1dc5c14L ^ key), stringSite52((int)((long)722276085 ^ 722301985), 0x4aeadaac0f52ea8cL ^ 0x4c9c8da5af0daa10L ^ key), stringSite53((int)((long)-1767169301 ^ -1767172501), 0xb28a7ba5308ebeb2L ^ 0xd5b317b6a1e4b063L ^ key), stringSite54((int)((long)1136380566 ^ 1136387161), 0xfa1f1c01e67c30feL ^ 0xc0270a30a10f245aL ^ key), stringSite55((int)((long)-427384429 ^ -427361610), 0xbbf3400bae9826f1L ^ 0x9a8281833e35c7bdL ^ key) });
                if (TeleportCommand.checkDisabled) {
                    throw null;
                }
                return list;
            }
            // The length check comes first so that args[0] is only compared once there are at
            // least two words.
            if (array.length == (int)((long)276715661 ^ 276715663) && array[(int)((long)909598719 ^ 909598719)].equals(stringSite56((int)((long)-277828579 ^ -277817655), 0xf71ddf4c51668d75L ^ 0xf16b8845f139cde9L ^ key))) {
                if (TeleportCommand.checkDisabled) {
                    throw null;
                }
                final List list = filterSuggestions(array, new String[] { stringSite57((int)((long)-83535897 ^ -83531779), 0x3c3c4b2ec596c38eL ^ 0x57b82dcc3e3fc9d4L ^ key), stringSite58((int)((long)-1299859293 ^ -1299844283), 0xf2e08022312693c1L ^ 0xdbfddc3cb360e26aL ^ key) });
                if (TeleportCommand.checkDisabled) {
                    throw null;
                }
                return list;
            }
            // Any other length has no suggestions, and the caller receives null rather than an
            // empty list.
            if (array.length != (int)((long)-972554972 ^ -972554970)) {
                return null;
            }
            // Three-word completion is offered only for one particular first word; any other first
            // word gives null.
            if (!array[(int)((long)-331346769 ^ -331346769)].equals(stringSite59((int)((long)1421037804 ^ 1421042796), 0x648e30b7a5d416a9L ^ 0x3b75ca434be1878L ^ key))) {
                return null;
            }
            if (TeleportCommand.checkDisabled) {
                throw null;
            }
            final List list = filterSuggestions(array, new String[] { stringSite60((int)((long)293721526 ^ 293722515), 0x180deaa0bc71a378L ^ 0x210ae9dbb7449502L ^ key), stringSite61((int)((long)-255902282 ^ -255908343), 0x2a2db78fe5e02ba9L ^ 0x26e9f39a67e68a76L ^ key) });
            if (TeleportCommand.checkDisabled) {
                throw null;
            }
            return list;
        }
        catch (Throwable exception) {
            throw rethrow(exception);
        }
    }
    /**
     * Returns the command's description text from its own string site.
     */
    @Override
    public String describe(final CommandSender sender) {
        return stringSite62((int)((long)1941763901 ^ 1941762466), 0x4f1b100724afbfa2L ^ 0x220dc761adc586aL ^ (baseKey ^ (0x343e0edd7622f0c6L ^ 0x343e506c540cb0ebL)));
    }
    /**
     * T is inferred as an unchecked type at each call site, so the compiler asks for no throws
     * clause while the original Throwable, checked or not, is thrown as it is. Callers write throw
     * rethrow(t) only to satisfy flow analysis, since the call never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }
    /**
     * Cell 0. The first call links a site through bootstrapHandle and stores it with keep; a
     * LinkageError is stored instead, and get then throws that same error on every later call.
     * invokeExact needs the exact (int, long) String shape, so the cast and the argument types
     * here must not change. Supplies the too-few-arguments usage text.
     */
    private static String stringSite0(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(0, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 1. Looks up the bootstrap method once. A reflective failure is turned into the matching
     * LinkageError by failure and stored, so every later call fails the same way.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(TeleportCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(1, null, linkageError);
            }
        }

        return (MethodHandle) linked.get();
    }
    /**
     * The usual invokedynamic bootstrap shape, (Lookup, String, MethodType) returning CallSite,
     * which bootstrap declares.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(CallSite.class, parameterTypes);
    }
    /**
     * The type every string site is linked with and invoked under. It must agree with
     * linkConstant's dropped parameters and with each invokeExact call.
     */
    private static MethodType stringType() {
        Class<?>[] parameterTypes = new Class<?>[] { int.class, long.class };
        return MethodType.methodType(String.class, parameterTypes);
    }
    /**
     * Cell 2, since cell 1 holds the bootstrap handle. From here each site's cell is its number
     * plus one until stringSite49, which skips cell 50. Supplies the first subcommand word
     * compared with args[0].
     */
    private static String stringSite1(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(2, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 3. Supplies the usage text thrown when the absolute-target subcommand gets a wrong
     * argument count.
     */
    private static String stringSite2(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(3, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 4. Supplies the feedback text for an animated absolute change that goes down.
     */
    private static String stringSite3(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(4, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 5. Supplies the String.format pattern applied to the target in the animated-decrease
     * feedback.
     */
    private static String stringSite4(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(5, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 6. Supplies the String.format pattern applied to the current value in the
     * animated-decrease feedback.
     */
    private static String stringSite5(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(6, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 7. Supplies the feedback text for an animated absolute change that goes up or stays the
     * same.
     */
    private static String stringSite6(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(7, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 8. Supplies the pattern that formats the target in the animated-increase feedback.
     */
    private static String stringSite7(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(8, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 9. Supplies the pattern that formats the current value in the animated-increase
     * feedback.
     */
    private static String stringSite8(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(9, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 10. Supplies the feedback text for an absolute target applied at once.
     */
    private static String stringSite9(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(10, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 11. Supplies the pattern for the target in the immediate absolute feedback.
     */
    private static String stringSite10(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(11, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 12. Supplies the pattern for the previous value in the immediate absolute feedback.
     */
    private static String stringSite11(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(12, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 13. Supplies the second subcommand word, the one for relative changes.
     */
    private static String stringSite12(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(13, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 14. Supplies the usage text thrown when the relative subcommand gets a wrong argument
     * count.
     */
    private static String stringSite13(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(14, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 15. Supplies the feedback text for an animated relative change that lowers the value.
     */
    private static String stringSite14(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(15, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 16. Supplies the pattern for the new target in the relative-decrease feedback.
     */
    private static String stringSite15(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(16, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 17. Supplies the pattern for the starting progress in the relative-decrease feedback.
     */
    private static String stringSite16(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(17, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(17, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 18. Supplies the feedback text for an animated relative change that raises the value or
     * keeps it.
     */
    private static String stringSite17(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(18, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 19. Supplies the pattern for the new target in the relative-increase feedback.
     */
    private static String stringSite18(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(19, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(19, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 20. Supplies the pattern for the starting progress in the relative-increase feedback.
     */
    private static String stringSite19(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(20, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 21. Supplies the feedback text for a relative change applied at once, when no time
     * remains and none was added.
     */
    private static String stringSite20(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(21, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(21, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 22. Supplies the pattern for the target in the immediate relative feedback.
     */
    private static String stringSite21(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(22, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(22, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 23. Supplies the pattern for the previous progress in the immediate relative feedback.
     */
    private static String stringSite22(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(23, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(23, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 24. Supplies the third subcommand word, the one that sets the offset.
     */
    private static String stringSite23(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(24, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(24, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 25. Supplies the usage text for a wrong argument count in the offset subcommand.
     */
    private static String stringSite24(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(25, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(25, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 26. Supplies the feedback text that receives the resolved x and z coordinates.
     */
    private static String stringSite25(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(26, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(26, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 27. Supplies the fourth subcommand word, the one for scale and easing.
     */
    private static String stringSite26(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(27, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(27, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 28. Supplies the usage text thrown when scale or easing is missing its nested word.
     */
    private static String stringSite27(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(28, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(28, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 29. Supplies the nested word that selects scale.
     */
    private static String stringSite28(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(29, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(29, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 30. Supplies the usage text for a wrong argument count when setting scale.
     */
    private static String stringSite29(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(30, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(30, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 31. Supplies the feedback text sent after the scale changes.
     */
    private static String stringSite30(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(31, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(31, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 32. Supplies the pattern that formats the new scale.
     */
    private static String stringSite31(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(32, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(32, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 33. Supplies the pattern that formats the previous scale.
     */
    private static String stringSite32(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(33, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(33, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 34. Supplies the nested word that selects easing.
     */
    private static String stringSite33(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(34, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(34, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 35. Supplies the usage text for a wrong argument count when setting easing.
     */
    private static String stringSite34(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(35, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(35, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 36. Supplies the feedback text sent after the easing changes.
     */
    private static String stringSite35(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(36, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(36, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 37. Supplies the pattern that formats the new easing.
     */
    private static String stringSite36(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(37, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(37, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 38. Supplies the pattern that formats the previous easing.
     */
    private static String stringSite37(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(38, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(38, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 39. Supplies the fifth subcommand word, the one for level and step.
     */
    private static String stringSite38(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(39, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(39, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 40. Supplies the usage text thrown when level or step has fewer than three arguments.
     */
    private static String stringSite39(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(40, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(40, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 41. Supplies the nested word that selects level.
     */
    private static String stringSite40(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(41, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(41, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 42. Supplies the usage text for a wrong argument count when setting level.
     */
    private static String stringSite41(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(42, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(42, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 43. Supplies the feedback text that receives the new and previous level.
     */
    private static String stringSite42(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(43, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(43, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 44. Supplies the nested word that selects step.
     */
    private static String stringSite43(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(44, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(44, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 45. Supplies the usage text for a wrong argument count when setting step.
     */
    private static String stringSite44(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(45, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(45, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 46. Supplies the feedback text that receives the new and previous step.
     */
    private static String stringSite45(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(46, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(46, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 47. Supplies the word for the read-only query, whose comparison result decides the
     * final block of execute.
     */
    private static String stringSite46(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(47, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(47, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 48. Supplies the chat message sent as the query reply.
     */
    private static String stringSite47(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(48, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(48, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 49. Supplies the pattern that formats the progress inside the query reply.
     */
    private static String stringSite48(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(49, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(49, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 50, placed between the string sites. Looks up linkConstant once by its constantType
     * shape and stores either the handle or the converted LinkageError for good.
     */
    private static MethodHandle constantHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(50, MethodHandles.lookup().findStatic(TeleportCommand.class, "", constantType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linked = CallSiteLinker.keep(50, null, CallSiteLinker.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(50, null, linkageError);
            }
        }

        return (MethodHandle) linked.get();
    }
    /**
     * Must match linkConstant's parameters exactly: Lookup, MutableCallSite, String and the
     * collected Object array, returning Object. bootstrap relies on that order when it binds the
     * leading values.
     */
    private static MethodType constantType() {
        Class<?>[] parameterTypes = new Class<?>[] { MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class };
        return MethodType.methodType(Object.class, parameterTypes);
    }
    /**
     * Cell 51, one past the constant-handle cell, so from here on each site's cell is its number
     * plus two. Supplies the command name returned by getName.
     */
    private static String stringSite49(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(51, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(51, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 52. Supplies the first of the six top-level completion words.
     */
    private static String stringSite50(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(52, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(52, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 53. Supplies the second top-level completion word.
     */
    private static String stringSite51(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(53, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(53, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 54. Supplies the third top-level completion word.
     */
    private static String stringSite52(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(54, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(54, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 55. Supplies the fourth top-level completion word.
     */
    private static String stringSite53(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(55, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(55, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 56. Supplies the fifth top-level completion word.
     */
    private static String stringSite54(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(56, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(56, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 57. Supplies the sixth top-level completion word.
     */
    private static String stringSite55(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(57, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(57, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 58. Supplies the first word that enables two-word completion.
     */
    private static String stringSite56(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(58);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(58, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(58, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 59. Supplies the first suggestion offered after that first word.
     */
    private static String stringSite57(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(59);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(59, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(59, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 60. Supplies the second suggestion offered after that first word.
     */
    private static String stringSite58(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(60);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(60, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(60, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 61. Supplies the first word that enables three-word completion.
     */
    private static String stringSite59(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(61);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(61, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(61, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 62. Supplies the first suggestion for the third word.
     */
    private static String stringSite60(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(62);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(62, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(62, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 63. Supplies the second suggestion for the third word.
     */
    private static String stringSite61(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(63);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(63, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(63, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Cell 64, the last of the 65 cells. Supplies the text returned by describe.
     */
    private static String stringSite62(final int size, final long index) {
        CallSiteLinker linked = CallSiteLinker.cells.get(64);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(64, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteLinker.keep(64, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, index);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }
    /**
     * Holds the result of one lazy link: either a linked object or the LinkageError raised while
     * linking, never replaced once stored. A failed link stays failed for the life of the class.
     */
    private static final class CallSiteLinker {
        /**
         * 65 cells: one per string site, 63 of them, plus the bootstrap handle and the constant
         * handle.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(65);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new holder only if the cell is still empty. When threads
         * race, the losers throw away their own result and all of them return the holder that won,
         * so every caller sees one shared site or error.
         */
        static CallSiteLinker keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinker(value, error));
            return cells.get(index);
        }

        /**
         * Throws the stored error on every call. Callers therefore get the same LinkageError each
         * time rather than a fresh link attempt.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }

            return this.value;
        }

        /**
         * Calls the bootstrap handle with lookup, name and type, and accepts the result only if it
         * is a CallSite whose target type equals the requested type in args[2]. Errors pass
         * through as they are; any other Throwable is wrapped in BootstrapMethodError, which is
         * itself a LinkageError, so the string sites' catch blocks store it.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                final Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective lookup failure into the matching linkage error. A cause that is
         * already a LinkageError is returned as it is. Otherwise illegal access, missing method
         * and missing field map to their Error counterparts, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }

            LinkageError linkageError = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(exception.getMessage());
            }

            // The new error's cause is the original cause when there is one, and otherwise the
            // reflective exception itself, so the stack trace is kept.
            linkageError.initCause((exception.getCause() == null) ? exception : exception.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used by the string sites so that a
         * Throwable from invokeExact leaves without being wrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
