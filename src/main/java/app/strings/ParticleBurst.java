/*
 * Runs an invisible particle that reads a list of compound entries from a tag and, on every second
 * counted tick, turns the next entry into a spray of coloured trail particles plus one flash. It
 * plays an opening sound on the first tick and, if the tag asked for it, a closing sound when the
 * lifetime runs out. The constructor sizes the lifetime from the entry count. tick advances
 * spawnCounter and chooses a pattern from each entry's type byte, and every spawn helper routes
 * its velocities through spawnParticle into the shared ParticleManager. Each tag key and sound
 * name comes from a stringSite method, which links a MutableCallSite on first use; the bootstrap
 * decrypts one entry from the tables built in the static initializer and then pins the text as a
 * constant.
 */
package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ParticleBurst extends Particle
{

    /**
     * Compound entries read from the tag, or null when the tag was null or its list was empty.
     * tick treats null as nothing to spawn and nothing to announce, and it indexes this list with
     * spawnCounter / 2.
     */
    private NbtList entries;
    /**
     * Per-index cache that decryptString fills lazily; a null slot means that index has not been
     * decrypted yet. The static initializer sizes it to 15, the same size as encryptedStrings.
     */
    private static final String[] decryptedStrings;
    /**
     * Maps a thread id to a three-slot array holding a Cipher, a SecretKeyFactory and a zero IV,
     * so each thread reuses its own DES objects. The map is a plain HashMap created with capacity
     * 13.
     */
    private static final Map threadCiphers;
    /**
     * Receives every child particle and the flash; it is set once by the constructor.
     */
    private final ParticleManager particleManager;
    /**
     * Counts ticks taken while the flag is 0. It starts at 0 and rises by one per such tick; the
     * value 0 triggers the opening sound, and each even value n spawns the entry at n / 2.
     */
    private int spawnCounter;
    /**
     * Ciphertext chunks stored as ISO-8859-1 strings, so each char holds one byte. decryptString
     * turns them back into bytes with the same charset before decrypting.
     */
    private static final String[] encryptedStrings;
    /**
     * Base secret for the class. Each method XORs it with its own constant into a local l, and the
     * longs that tick and the constructor pass to the string sites are built from that l, so every
     * decrypted text depends on this value.
     */
    private static final long key = Bootstrap3.create(0x6bfd02d7af592f9L ^ 0x13c7f177f0b1c529L, 0xfd9a79422762082aL ^ 0xa18221e7c0f483e7L, MethodHandles.lookup().lookupClass()).scale(0x75c19c44b406ae6eL ^ 0x75c1121ffb1d1875L);
    /**
     * Set by the constructor when an entry carries the boolean it checks; when true, the final
     * tick plays the closing sound before removal.
     */
    boolean finished;
    /**
     * Checked throughout the class; wherever it is true, the guarded spot runs throw null, which
     * raises a NullPointerException.
     */
    public static boolean debugGuard;

    /**
     * Builds a DES decryptor from key and splits the encrypted data into encryptedStrings. Any
     * failure goes through rethrow unchanged, so class initialization fails with the original
     * exception.
     */
    static 
    {
        try
        {
            threadCiphers = new HashMap<>((int) ((long) 1239006079 ^ 1239006066));
            // The key bytes come from this derived long, not from key itself.
            long l = key ^ (0xf4a938d2549148cdL ^ 0xf4a92540b0de7d5aL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // Mode 2 is Cipher.DECRYPT_MODE.
            int i = (int) ((long) -212888314 ^ -212888316);
            SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
            // An eight-byte DES key. Byte 0 is l >>> 56, and the loop makes byte j equal to (l <<
            // 8j) >>> 56, the j-th byte counted from the top, so the array is l in big-endian
            // order. For example, j = 1 keeps bits 55 to 48.
            byte abyte0[] = new byte[(int) ((long) -2070466612 ^ -2070466620)];
            abyte0[(int) ((long) -32593821 ^ -32593821)] = (byte)(int)(l >>> (int) ((long) 278714773 ^ 278714797));
            for(int j = (int) ((long) -1029668794 ^ -1029668793); j < (int) ((long) -1796905647 ^ -1796905639); j++)
            {
                abyte0[j] = (byte)(int)(l << j * (int) ((long) -799544348 ^ -799544340) >>> (int) ((long) 1863480398 ^ 1863480438));
                if(debugGuard)
                    throw null;
            }

            // CBC mode with an eight-byte IV of zeros; DESKeySpec takes the first eight bytes of
            // the array as the key.
            cipher.init(i, secretkeyfactory.generateSecret(new DESKeySpec(abyte0)), new IvParameterSpec(new byte[(int) ((long) -1524129200 ^ -1524129192)]));
            // Room for 15 decrypted entries; k counts how many have been stored.
            String as[] = new String[(int) ((long) -1543689011 ^ -1543689022)];
            int k = (int) ((long) -420204221 ^ -420204221);
            String s = "";
            int j1 = "".length();
            // i1 is the length of the next chunk. The first chunk of the first block is 16 long;
            // after each chunk, the char that follows it supplies the next length.
            int i1 = (int) ((long) -459607711 ^ -459607695);
            // x ^ ~x is -1, so l2 starts at -1 and the first l2++ moves it to 0, the offset of the
            // first chunk.
            int l2 = (int) ((long) 515568229 ^ -515568230);
            // two length-prefixed blocks of encrypted strings are decoded in turn
            decode:
            while(true)
            {
                // Steps l2 past the length char, or from -1 to 0 at the start of a block, so the
                // substring begins at the chunk itself.
                l2++;
                String s1 = s.substring(l2, l2 + i1);
                // 1767324 ^ -1767325 is -1, so chunks of the first block go through the default
                // branch; the second block sets stage to 0.
                int stage = (int) ((long) 1767324 ^ -1767325);
                if(debugGuard)
                    throw null;
                do
                {
                    // Each chunk is decrypted, turned into text by bytesToString and interned
                    // before it is stored.
                    String s2 = bytesToString(cipher.doFinal(s1.getBytes("ISO-8859-1"))).intern();
                    switch(stage)
                    {
                    // Second block: store the chunk, then either read the next length and keep
                    // looping or leave both loops once the block is used up.
                    case 0:
                        as[k++] = s2;
                        if((l2 += i1) < j1)
                        {
                            i1 = s.charAt(l2);
                            if(debugGuard)
                                throw null;
                            break;
                        }
                        break decode;
                    // First block: store the chunk. If data remains, read its length char and
                    // restart the outer loop; otherwise reset the data, set the first length to 32
                    // and l2 to -1, and fall through to begin the second block.
                    default:
                        as[k++] = s2;
                        if((l2 += i1) < j1)
                        {
                            i1 = s.charAt(l2);
                            if(debugGuard)
                                throw null;
                            continue decode;
                        }
                        s = "";
                        j1 = "".length();
                        i1 = (int) ((long) -439476005 ^ -439475973);
                        l2 = (int) ((long) 1472589020 ^ -1472589021);
                        break;
                    }
                    // Shared continuation for both branches: move to the chunk start and set stage
                    // to 0, so every later chunk is handled as part of the second block.
                    l2++;
                    s1 = s.substring(l2, l2 + i1);
                    stage = (int) ((long) -1650058411 ^ -1650058411);
                } while(!debugGuard);
                throw null;
            }
            encryptedStrings = as;
            // Same size as encryptedStrings (15), so decryptString can cache each result under the
            // index it decrypted.
            decryptedStrings = new String[(int) ((long) 410392462 ^ 410392449)];
            if(debugGuard)
                throw null;
        }
        catch(Throwable throwable)
        {
            // rethrow lets checked exceptions from the JCE calls leave a static initializer, which
            // cannot declare them.
            throw rethrow(throwable);
        }
    }

    /**
     * Spawns particles from the outer shell of a cube of lattice points running from -radius to
     * radius on each axis, jittering each point and scaling it so that speeds cluster around
     * speed. Radius 4 gives 9³ − 7³ = 386 particles; radius 2 gives 125 − 27 = 98.
     */
    private void spawnGrid(double speed, int radius, int colors[], int fadeColors[], boolean trail, boolean flicker)
    {
        long l = key ^ (0xf5956a217f6f5b2eL ^ 0xf5952c7177bd885bL);
        // The origin is read once, so every particle of this grid starts from the same point.
        double x = posX;
        double y = posY;
        double z = posZ;
        for(int gridY = -radius; gridY <= radius; gridY++)
        {
            for(int gridX = -radius; gridX <= radius; gridX++)
            {
                for(int gridZ = -radius; gridZ <= radius; gridZ++)
                {
                    // The difference of two uniform draws lies in (-1, 1), so the factor 0.5 keeps
                    // each offset within half a cell of its lattice point.
                    double offsetX = gridX + (this.random.nextDouble() - this.random.nextDouble()) * 0.5;
                    double offsetY = gridY + (this.random.nextDouble() - this.random.nextDouble()) * 0.5;
                    double offsetZ = gridZ + (this.random.nextDouble() - this.random.nextDouble()) * 0.5;
                    // Dividing an offset by its length over speed yields a vector of length about
                    // speed, and the Gaussian term adds a small spread. For offset (3, 0, 4),
                    // speed 0.5 and no noise, divisor is 5 / 0.5 = 10 and the velocity is (0.3, 0,
                    // 0.4).
                    double divisor = MathHelper.sqrtDouble(offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ) / speed + this.random.nextGaussian() * 0.05;
                    spawnParticle(x, y, z, offsetX / divisor, offsetY / divisor, offsetZ / divisor, colors, fadeColors, trail, flicker);
                    // only the outer shell is filled: inside the cube jump to the far face of this row
                    if(gridY != -radius && gridY != radius)
                    {
                        if(debugGuard)
                            throw null;
                        if(gridX != -radius)
                        {
                            if(debugGuard)
                                throw null;
                            if(gridX != radius)
                            {
                                if(debugGuard)
                                    throw null;
                                // Adds 2 * radius - 1, so with the loop's own increment gridZ goes
                                // from -radius straight to radius. For radius 4, -4 becomes 3 and
                                // then 4; at 4 the same jump pushes gridZ past the end and closes
                                // the row.
                                gridZ += radius * (int) ((long) -1327268963 ^ -1327268961) - (int) ((long) 1657299295 ^ 1657299294);
                            }
                        }
                    }
                    if(debugGuard)
                        throw null;
                }

                if(debugGuard)
                    throw null;
            }

            if(debugGuard)
                throw null;
        }

    }

    /**
     * Returns the exception it is given, unchanged.
     */
    private static PayloadException passThrough(PayloadException e)
    {
        return e;
    }

    /**
     * Each call with the flag at 0 does three things: on the first tick it plays the opening
     * sound, on even counts it spawns the entry at spawnCounter / 2, and it always advances
     * spawnCounter. Once the count passes maxAge, or at once when the flag is non-zero, it may
     * play the closing sound and then calls setDead. With three entries, maxAge is 5, entries
     * spawn at counts 0, 2 and 4, and the tick that raises the count to 6 removes the particle.
     */
    @Override
    public void tick()
    {
        long l = key ^ (0x12f709fdd7ea3532L ^ 0x12f77170010542a0L);
        // The flag gates the whole tick. At 0, sounds and spawns run; otherwise test keeps
        // spawnCounter and control goes straight to the closing part.
        int flag = Flags.getFlag();
        int test = spawnCounter;
        if(flag == 0)
        {
            if(test == 0)
            {
                if(debugGuard)
                    throw null;
                if(debugGuard)
                    throw null;
                // A null entries list suppresses the opening sound as well as all spawning.
                if(entries != null)
                {
                    if(debugGuard)
                        throw null;
                    boolean far = isFar();
                    int large = (int) ((long) -474564463 ^ -474564463);
                    // Three or more entries always count as large. With fewer, the scan below sets
                    // large only if some entry's type byte equals 1.
                    if(entries.size() >= (int) ((long) 1107546340 ^ 1107546343))
                    {
                        if(debugGuard)
                            throw null;
                        large = (int) ((long) -913434384 ^ -913434383);
                    } else
                    {
                        if(debugGuard)
                            throw null;
                        for(int index = (int) ((long) -1503180798 ^ -1503180798); index < entries.size(); index++)
                        {
                            CompoundTag explosion = entries.getCompound(index);
                            // Reads a byte under the tag key from stringSite0; a value of 1 marks
                            // the burst as large and stops the scan.
                            int type = explosion.getByte(stringSite0((int) ((long) -1647047388 ^ -1647034738), 0x6b09b11d44558515L ^ 0x1940389981db9d0eL ^ l));
                            if(debugGuard)
                                throw null;
                            if(type == (int) ((long) -1638330970 ^ -1638330969))
                            {
                                if(debugGuard)
                                    throw null;
                                large = (int) ((long) 92864294 ^ 92864295);
                                break;
                            }
                            if(debugGuard)
                                throw null;
                        }
                    }

                    // The sound name has up to three pieces: a common prefix, one of two middle
                    // parts chosen by large, and a suffix added only when far.
                    StringBuilder soundName = new StringBuilder();
                    String part = stringSite1((int) ((long) 1534978063 ^ 1534958225), 0x318f422ad7b5a1f3L ^ 0x551a75cd6240f8d1L ^ l);
                    soundName = soundName.append(part);
                    if(large != 0)
                    {
                        if(debugGuard)
                            throw null;
                        part = stringSite2((int) ((long) 51115346 ^ 51111290), 0xce68990cc842cacdL ^ 0xea28f2e8da627152L ^ l);
                        if(debugGuard)
                            throw null;
                        if(debugGuard)
                            throw null;
                    } else
                    {
                        part = stringSite3((int) ((long) -112740973 ^ -112736038), 0x7a737371f42c31feL ^ 0x4033dc7441b6e703L ^ l);
                    }
                    StringBuilder sizedName = soundName.append(part);
                    String suffix;
                    if(far)
                    {
                        suffix = stringSite4((int) ((long) 1192965492 ^ 1192958197), 0x350ec499fe76e3fcL ^ 0x5e43c4a666d565ceL ^ l);
                        if(debugGuard)
                            throw null;
                    } else
                    {
                        suffix = "";
                    }
                    String sound = sizedName.append(suffix).toString();
                    // Volume 20 and a pitch in [0.95, 1.05); the last argument evaluates to true.
                    this.world.playSound(posX, posY, posZ, sound, 20.0F, 0.95F + this.random.nextFloat() * 0.1F, (int) ((long) -222154065 ^ -222154066) != 0);
                }
            }
            // From here on, test is spawnCounter % 2, so spawning happens only on even counts.
            test = spawnCounter % (int) ((long) -78632379 ^ -78632377);
        }
        if(flag == 0)
        {
            if(test == 0)
            {
                if(debugGuard)
                    throw null;
                if(debugGuard)
                    throw null;
                if(entries != null)
                {
                    if(debugGuard)
                        throw null;
                    // Each even count spawns the entry at index spawnCounter / 2; count 4 picks
                    // index 2. Counts whose index runs past the list spawn nothing but still
                    // advance toward maxAge.
                    test = spawnCounter / (int) ((long) -1937625763 ^ -1937625761);
                    int size = entries.size();
                    if(debugGuard)
                        throw null;
                    if(test < size)
                    {
                        if(debugGuard)
                            throw null;
                        int index = spawnCounter / (int) ((long) -2134454378 ^ -2134454380);
                        CompoundTag explosion = entries.getCompound(index);
                        byte type = explosion.getByte(stringSite5((int) ((long) -1935993068 ^ -1935983481), 0x27e61f15f5ab801aL ^ 0x74d6a3b16a72003cL ^ l));
                        boolean trail = explosion.getBoolean(stringSite6((int) ((long) 197413905 ^ 197399285), 0x192ac5c115e95fe7L ^ 0x21cdbe91c4b02ab3L ^ l));
                        boolean flicker = explosion.getBoolean(stringSite7((int) ((long) 243353528 ^ 243354003), 0x78d69aa2beb5b9b6L ^ 0x7b889d366c8a9c2bL ^ l));
                        int colors[] = explosion.getIntArray(stringSite8((int) ((long) -2019429406 ^ -2019437902), 0x23b04a31a7d5574aL ^ 0x4e12a4ade01adda8L ^ l));
                        int fadeColors[] = explosion.getIntArray(stringSite9((int) ((long) 1550815636 ^ 1550843706), 0x7a0f99d3bd5ec117L ^ 0x6d44030ff9260403L ^ l));
                        // An empty colour array is replaced by the first entry of
                        // ItemUseHandler2.COLORS. spawnParticle needs at least one colour, because
                        // Random.nextInt rejects a bound of zero.
                        if(colors.length == 0)
                        {
                            if(debugGuard)
                                throw null;
                            colors = (new int[] {
                                ItemUseHandler2.COLORS[(int) ((long) 1300300235 ^ 1300300235)]
                            });
                        }
                        // Type 1 gives a grid shell of radius 4 at speed 0.5.
                        if(type == (int) ((long) 1482355846 ^ 1482355847))
                        {
                            if(debugGuard)
                                throw null;
                            spawnGrid(0.5D, (int) ((long) -2072937894 ^ -2072937890), colors, fadeColors, trail, flicker);
                        } else
                        {
                            if(debugGuard)
                                throw null;
                            // Type 2 runs spawnRing with starShape and flat set to false.
                            if(type == (int) ((long) 615895748 ^ 615895750))
                            {
                                if(debugGuard)
                                    throw null;
                                // Half an outline as (horizontal, vertical) pairs. spawnRing
                                // mirrors every sample across the vertical axis, so these six
                                // points produce both halves.
                                double starShape[][] = {
                                    {
                                        0.0D, 1.0D
                                    }, {
                                        0.3455D, 0.309D
                                    }, {
                                        0.9511D, 0.309D
                                    }, {
                                        0.3795918367346939D, -0.12653061224489795D
                                    }, {
                                        0.6122448979591837D, -0.8040816326530612D
                                    }, {
                                        0.0D, -0.35918367346938773D
                                    }
                                };
                                spawnRing(0.5D, starShape, colors, fadeColors, trail, flicker, (int) ((long) 1957151992 ^ 1957151992) != 0);
                            } else
                            {
                                if(debugGuard)
                                    throw null;
                                // Type 3 runs spawnRing with faceShape and flat set to true.
                                if(type == (int) ((long) 354112365 ^ 354112366))
                                {
                                    if(debugGuard)
                                        throw null;
                                    // Twelve points tracing half of a blocky outline, mirrored by
                                    // spawnRing in the same way as the star.
                                    double faceShape[][] = {
                                        {
                                            0.0D, 0.2D
                                        }, {
                                            0.2D, 0.2D
                                        }, {
                                            0.2D, 0.6D
                                        }, {
                                            0.6D, 0.6D
                                        }, {
                                            0.6D, 0.2D
                                        }, {
                                            0.2D, 0.2D
                                        }, {
                                            0.2D, 0.0D
                                        }, {
                                            0.4D, 0.0D
                                        }, {
                                            0.4D, -0.6D
                                        }, {
                                            0.2D, -0.6D
                                        }, {
                                            0.2D, -0.4D
                                        }, {
                                            0.0D, -0.4D
                                        }
                                    };
                                    spawnRing(0.5D, faceShape, colors, fadeColors, trail, flicker, (int) ((long) 2004087532 ^ 2004087533) != 0);
                                } else
                                {
                                    if(debugGuard)
                                        throw null;
                                    // Type 4 uses spawnJittered. Any other value, including 0,
                                    // falls through to a grid shell of radius 2 at speed 0.25.
                                    if(type == (int) ((long) 642172796 ^ 642172792))
                                    {
                                        spawnJittered(colors, fadeColors, trail, flicker);
                                    } else
                                    {
                                        spawnGrid(0.25D, (int) ((long) -1551695513 ^ -1551695515), colors, fadeColors, trail, flicker);
                                        if(debugGuard)
                                            throw null;
                                    }
                                }
                            }
                        }
                        // The flash uses only the first colour, split as 0xRRGGBB with masks
                        // 0xFF0000, 0xFF00 and 0xFF and shifts 16, 8 and 0. For 0xFF8000 this
                        // gives red 1.0, green 128/255 ≈ 0.502 and blue 0.
                        int color = colors[(int) ((long) 1293579547 ^ 1293579547)];
                        float red = ((color & (int) ((long) 1451856826 ^ 1450611642)) >> (int) ((long) 219210394 ^ 219210378)) / 255.0F;
                        float green = ((color & (int) ((long) 534647962 ^ 534703002)) >> (int) ((long) 14452160 ^ 14452168)) / 255.0F;
                        float blue = ((color & (int) ((long) 1099698204 ^ 1099698403)) >> (int) ((long) 1968073817 ^ 1968073817)) / 255.0F;
                        FlashParticle flash = new FlashParticle(this.world, posX, posY, posZ);
                        flash.setColor(red, green, blue);
                        particleManager.addParticle(flash);
                    }
                }
            }
            // The counter rises by one on every tick with the flag at 0, whether or not anything
            // spawned.
            spawnCounter += (int) ((long) 1850081476 ^ 1850081477);
            test = spawnCounter;
            if(debugGuard)
                throw null;
            // The particle stays alive while spawnCounter ≤ maxAge. Past that point, test becomes
            // 1 only if finished, which selects the closing sound.
            if(test <= maxAge)
                return;
            if(debugGuard)
                throw null;
            test = finished ? 1 : 0;
            if(debugGuard)
                throw null;
        }
        // When the flag is non-zero, test still holds spawnCounter, so the sound plays only if
        // that count is non-zero. The name is then just the stringSite10 text, because soundName
        // stays empty.
        if(test != 0)
        {
            boolean far = isFar();
            StringBuilder soundName = new StringBuilder();
            // The closing sound is the stringSite10 prefix followed by one of two endings chosen
            // by far.
            String part = stringSite10((int) ((long) 879763121 ^ 879787511), 0xa81e89ffd31e681aL ^ 0xbc80b772eddb20e2L ^ l);
            if(flag == 0)
            {
                soundName = soundName.append(part);
                if(far)
                {
                    if(debugGuard)
                        throw null;
                    part = stringSite11((int) ((long) 536205519 ^ 536215507), 0xd6ce1811478ddc88L ^ 0xf78c0276ab2c502dL ^ l);
                    if(debugGuard)
                        throw null;
                    if(debugGuard)
                        throw null;
                } else
                {
                    part = stringSite12((int) ((long) -903867435 ^ -903846954), 0x1536b394ee1ce642L ^ 0x615ba37f8b12bdf9L ^ l);
                }
            } else
            {
                if(debugGuard)
                    throw null;
            }
            String sound = soundName.append(part).toString();
            // Volume 20 and a pitch in [0.9, 1.05); the last argument evaluates to true.
            this.world.playSound(posX, posY, posZ, sound, 20.0F, 0.9F + this.random.nextFloat() * 0.15F, (int) ((long) -223973106 ^ -223973105) != 0);
        }
        // Every path that does not return early ends here and removes the burst.
        setDead();
    }

    /**
     * Emits 70 particles that take half of the burst's own motion. They share a per-call
     * horizontal drift, and each also gets its own Gaussian horizontal spread and an upward boost
     * in [0, 0.5).
     */
    private void spawnJittered(int colors[], int fadeColors[], boolean trail, boolean flicker)
    {
        long l = key ^ (0x327f533b34044a7fL ^ 0x327f3a8a006b870aL);
        // Drawn once per call, so every particle in this spray leans the same way.
        double driftX = this.random.nextGaussian() * 0.05;
        double driftZ = this.random.nextGaussian() * 0.05;
        for(int i = (int) ((long) -1223876802 ^ -1223876802); i < (int) ((long) -1861026345 ^ -1861026415); i++)
        {
            double velocityX = motionX * 0.5 + this.random.nextGaussian() * 0.15 + driftX;
            double velocityZ = motionZ * 0.5 + this.random.nextGaussian() * 0.15 + driftZ;
            // nextDouble is never negative, so the vertical velocity is always at least half of
            // motionY.
            double velocityY = motionY * 0.5 + this.random.nextDouble() * 0.5;
            spawnParticle(posX, posY, posZ, velocityX, velocityY, velocityZ, colors, fadeColors, trail, flicker);
            if(debugGuard)
                throw null;
        }

    }

    /**
     * Maps (i, l) to a slot of encryptedStrings, decrypts that slot on the first request with a
     * DES key built from l, and caches the plaintext in decryptedStrings so later requests return
     * the stored String. The slot is i XOR the low 15 bits of l (mask 0x7FFF) XOR a fixed
     * constant. The key bytes are l in big-endian order, as in the static initializer, and
     * failures are rethrown unchanged.
     */
    private static String decryptString(int i, long l)
    {
        try
        {
            i = i ^ (int)(l & (0xed8b7fdc78eea323L ^ 0xed8b7fdc78eedcdcL)) ^ (int) ((long) -1327552687 ^ -1327559436);
            if(decryptedStrings[i] == null)
            {
                Object aobj[];
                createCiphers:
                {
                    try
                    {
                        // Each thread id gets its own cipher triple, created on that thread's
                        // first miss and reused afterwards.
                        Long long1 = Thread.currentThread().getId();
                        aobj = (Object[])threadCiphers.get(long1);
                        if(aobj != null)
                            break createCiphers;
                        // Slot 0 holds the Cipher, slot 1 the SecretKeyFactory and slot 2 an
                        // eight-byte zero IV.
                        aobj = new Object[(int) ((long) -1636686334 ^ -1636686335)];
                        aobj[(int) ((long) -1922659722 ^ -1922659722)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        aobj[(int) ((long) -30122558 ^ -30122557)] = SecretKeyFactory.getInstance("DES");
                        aobj[(int) ((long) 2097869993 ^ 2097869995)] = new IvParameterSpec(new byte[(int) ((long) 574012449 ^ 574012457)]);
                        threadCiphers.put(long1, aobj);
                    }
                    catch(Exception exception)
                    {
                        // A failed provider lookup becomes a RuntimeException with an empty
                        // message and the original exception as its cause.
                        throw new RuntimeException("", exception);
                    }
                    if(debugGuard)
                        throw null;
                }
                byte abyte0[] = new byte[(int) ((long) 2072894389 ^ 2072894397)];
                abyte0[(int) ((long) 541836906 ^ 541836906)] = (byte)(int)(l >>> (int) ((long) 150957857 ^ 150957849));
                for(int j = (int) ((long) -1635222608 ^ -1635222607); j < (int) ((long) -888721662 ^ -888721654); j++)
                {
                    abyte0[j] = (byte)(int)(l << j * (int) ((long) 1285541796 ^ 1285541804) >>> (int) ((long) -796735358 ^ -796735302));
                    if(debugGuard)
                        throw null;
                }

                DESKeySpec deskeyspec = new DESKeySpec(abyte0);
                // The cipher is re-initialised for decryption (mode 2) on every miss, because each
                // call may bring a different l and therefore a different key.
                SecretKey secretkey = ((SecretKeyFactory)aobj[(int) ((long) -1786405313 ^ -1786405314)]).generateSecret(deskeyspec);
                ((Cipher)aobj[(int) ((long) -859318062 ^ -859318062)]).init((int) ((long) -1958936859 ^ -1958936857), secretkey, (IvParameterSpec)aobj[(int) ((long) 574271644 ^ 574271646)]);
                byte abyte1[] = encryptedStrings[i].getBytes("ISO-8859-1");
                // The result is cached, so later requests for this slot skip the cipher
                // altogether.
                decryptedStrings[i] = bytesToString(((Cipher)aobj[(int) ((long) -491920034 ^ -491920034)]).doFinal(abyte1));
            }
            return decryptedStrings[i];
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    /**
     * Creates one TrailParticle at (x, y, z) with the given velocity and a colour picked uniformly
     * from colors. When fadeColors is non-null and non-empty, it also picks a target colour
     * uniformly from fadeColors, then hands the particle to particleManager. colors must not be
     * empty.
     */
    private void spawnParticle(double x, double y, double z, double velocityX, double velocityY, double velocityZ, int colors[], int fadeColors[], boolean trail, boolean flicker)
    {
        long l = key ^ (0x74b784b066785545L ^ 0x74b79928a42fd44eL);
        TrailParticle particle = new TrailParticle(this.world, x, y, z, velocityX, velocityY, velocityZ, particleManager);
        particle.setScale(0.99F);
        particle.setTrail(trail);
        // The flicker flag is passed to setFollowing exactly as given.
        particle.setFollowing(flicker);
        int colorIndex = this.random.nextInt(colors.length);
        particle.setColor(colors[colorIndex]);
        if(fadeColors != null && fadeColors.length > 0)
        {
            if(debugGuard)
                throw null;
            particle.setTargetColor(fadeColors[this.random.nextInt(fadeColors.length)]);
            if(debugGuard)
                throw null;
        }
        particleManager.addParticle(particle);
    }

    @Override
    public int getRenderPass()
    {
        // Always 0, since a number XORed with itself is zero.
        return (int) ((long) -582343684 ^ -582343684);
    }

    /**
     * Decodes bytes into chars in UTF-8 style. A lead byte below 0xC0 becomes one char, 0xC0 to
     * 0xDF starts a two-byte form carrying 5 + 6 bits, and 0xE0 and above starts a three-byte form
     * carrying 4 + 6 + 6 bits. For C3 A9, k is 195 and the char is ((195 & 0x1F) << 6) | (0xA9 &
     * 0x3F) = 192 | 41 = 233. A three-byte lead within the last two bytes writes nothing.
     */
    private static String bytesToString(byte abyte0[])
    {
        int i = (int) ((long) 1712467475 ^ 1712467475);
        char ac[] = new char[abyte0.length];
        for(int j = (int) ((long) 1568928166 ^ 1568928166); j < abyte0.length;)
        {
            int k;
            // Masking with 0xFF gives the byte as 0 to 255, removing the sign that Java bytes
            // carry.
            if((k = (int) ((long) 1175492405 ^ 1175492554) & abyte0[j]) < (int) ((long) 1653803873 ^ 1653803937))
            {
                ac[i++] = (char)k;
                if(debugGuard)
                    throw null;
            } else
            if(k < (int) ((long) -457847441 ^ -457847409))
            {
                ac[i++] = (char)((char)(k & (int) ((long) -357983671 ^ -357983658)) << (int) ((long) -895507510 ^ -895507508) | (char)(abyte0[++j] & (int) ((long) -1437876689 ^ -1437876720)));
                if(debugGuard)
                    throw null;
            } else
            if(j < abyte0.length - (int) ((long) 537961376 ^ 537961378))
            {
                ac[i++] = (char)((char)(k & (int) ((long) 317537940 ^ 317537947)) << (int) ((long) -1028435037 ^ -1028435025) | (char)(abyte0[++j] & (int) ((long) -1844168739 ^ -1844168734)) << (int) ((long) -1949147572 ^ -1949147574) | (char)(abyte0[++j] & (int) ((long) 1351899428 ^ 1351899419)));
            }
            j++;
            if(debugGuard)
                throw null;
        }

        // i can be smaller than the byte count, so only the filled prefix of ac becomes the
        // String.
        return new String(ac, (int) ((long) -1204798805 ^ -1204798805), i);
    }

    /**
     * The first call through a string site lands here, with the site's (int, long) arguments
     * packed into aobj. It decrypts the text, retargets the call site to a constant handle that
     * ignores both arguments, and returns the text, so later calls on that site skip decryption
     * entirely.
     */
    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutablecallsite, String s, Object aobj[])
    {
        String s1 = decryptString(((Integer)aobj[(int) ((long) -9620398 ^ -9620398)]).intValue(), ((Long)aobj[(int) ((long) 95917689 ^ 95917688)]).longValue());
        MethodHandle methodhandle = MethodHandles.constant(String.class, s1);
        Class aclass[] = new Class[(int) ((long) -1689119713 ^ -1689119715)];
        aclass[(int) ((long) -1817769051 ^ -1817769051)] = int.class;
        aclass[(int) ((long) -283517289 ^ -283517290)] = long.class;
        // dropArguments at position 0 with (int, long) gives the constant handle the site's (int,
        // long)String type, which setTarget requires.
        mutablecallsite.setTarget(MethodHandles.dropArguments(methodhandle, (int) ((long) -241492216 ^ -241492216), aclass));
        return s1;
    }

    /**
     * Draws nothing; the burst is seen only through the particles and flash it adds to
     * particleManager.
     */
    @Override
    public void render(BufferBuilder buffer, Entity2 entity, float partialTicks, float rotationX, float rotationZ, float rotationYZ, 
            float rotationXY, float rotationXZ)
    {
    }

    /**
     * Sweeps a 2D outline into 3D. The first point gets one particle; then, for each of three
     * copies rotated about the vertical axis, every segment is sampled at fractions 0.25, 0.5,
     * 0.75 and 1.0, and each sample spawns a mirrored pair. That makes 1 + 3 × (points − 1) × 4 ×
     * 2 particles: 121 for the six-point star and 265 for the twelve-point face shape.
     */
    private void spawnRing(double speed, double shape[][], int colors[], int fadeColors[], boolean trail, boolean flicker, boolean flat)
    {
        long l = key ^ (0xb570b7de39f034e7L ^ 0xb570d89d92fba5e7L);
        double startX = shape[(int) ((long) 46023562 ^ 46023562)][(int) ((long) 2060966786 ^ 2060966786)];
        double startY = shape[(int) ((long) 582027434 ^ 582027434)][(int) ((long) -811908557 ^ -811908558)];
        // The first point gets a single particle in the unrotated vertical plane with no z
        // component; it is not repeated for each copy.
        spawnParticle(posX, posY, posZ, startX * speed, startY * speed, 0.0D, colors, fadeColors, trail, flicker);
        // A random base rotation in [0, π).
        float baseAngle = this.random.nextFloat() * 3.1415927F;
        // flat keeps the three copies close together, with steps of 0.034π (about 6.1°) instead of
        // 0.34π (about 61.2°). With flat set, copy 2 turns 0.068π beyond the base angle.
        double angleStep = flat ? 0.034D : 0.34D;
        if(flat && debugGuard)
            throw null;
        for(int copy = (int) ((long) 1697258022 ^ 1697258022); copy < (int) ((long) 1427000760 ^ 1427000763); copy++)
        {
            double angle = baseAngle + copy * 3.1415927F * angleStep;
            double prevX = startX;
            double prevY = startY;
            // Starts at point 1 because each segment runs from the previous point, and point 0
            // seeds prevX and prevY.
            for(int point = (int) ((long) -1293379570 ^ -1293379569); point < shape.length; point++)
            {
                double pointX = shape[point][(int) ((long) 1959464057 ^ 1959464057)];
                double pointY = shape[point][(int) ((long) 1621149105 ^ 1621149104)];
                for(double fraction = 0.25D; fraction <= 1.0D; fraction += 0.25D)
                {
                    double horizontal = (prevX + (pointX - prevX) * fraction) * speed;
                    double vertical = (prevY + (pointY - prevY) * fraction) * speed;
                    // The horizontal coordinate is rotated about the vertical axis by angle; the
                    // vertical coordinate is left as it is.
                    double offsetZ = horizontal * Math.sin(angle);
                    double offsetX = horizontal * Math.cos(angle);
                    // mirrored on both sides of the rotation axis
                    for(double side = -1D; side <= 1.0D; side += 2D)
                    {
                        // side -1 reflects the x and z parts through the axis while keeping the
                        // vertical part, so each sample appears on both sides.
                        spawnParticle(posX, posY, posZ, offsetX * side, vertical, offsetZ * side, colors, fadeColors, trail, flicker);
                        if(debugGuard)
                            throw null;
                    }

                    if(debugGuard)
                        throw null;
                }

                prevX = pointX;
                prevY = pointY;
                if(debugGuard)
                    throw null;
            }

            if(debugGuard)
                throw null;
        }

    }

    /**
     * Bootstrap for every string site. It builds a MutableCallSite of the requested type whose
     * first target calls bootstrapConstant with (lookup, this call site, name) placed before the
     * call's own arguments, which are collected into an Object[]. The first invocation therefore
     * supplies the (int, long) pair and lets bootstrapConstant replace the target.
     */
    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String s, MethodType methodtype)
    {
        MutableCallSite callsite = new MutableCallSite(methodtype);
        try
        {
            // asCollector gathers all of methodtype's parameters, the int and the long, into
            // bootstrapConstant's trailing Object[].
            MethodHandle methodhandle = constantHandle().asCollector(Object[].class, methodtype.parameterCount());
            Object aobj[] = new Object[(int) ((long) 1208064576 ^ 1208064579)];
            aobj[(int) ((long) -1073143371 ^ -1073143371)] = lookup;
            aobj[(int) ((long) 471142456 ^ 471142457)] = callsite;
            aobj[(int) ((long) -1503152359 ^ -1503152357)] = s;
            // insertArguments fixes the first three parameters. explicitCastArguments then adapts
            // the Object return and the parameters to methodtype, so the target has exactly the
            // site's type.
            callsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodhandle, (int) ((long) 220500349 ^ 220500349), aobj), methodtype));
        }
        catch(Exception exception)
        {
            // The message carries only the name and the method type of the site that failed.
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("").append(methodtype.toString()).toString(), exception);
        }
        if(debugGuard)
            throw null;
        return callsite;
    }

    /**
     * The velocity goes into the motion fields, while super receives zeros. Without a tag, or with
     * an empty list, maxAge stays 8 and entries stays null, so the particle counts past 8 without
     * spawning anything or playing a sound.
     */
    public ParticleBurst(World world, double x, double y, double z, 
            double velocityX, double velocityY, double velocityZ, ParticleManager manager, 
            CompoundTag tag)
    {
        super(world, x, y, z, 0.0D, 0.0D, 0.0D);
        long l = key ^ (0xab7ae594ed216a18L ^ 0xab7aaf917fbaa58aL);
        motionX = velocityX;
        motionY = velocityY;
        motionZ = velocityZ;
        particleManager = manager;
        // Default lifetime, used when there is nothing to spawn.
        maxAge = (int) ((long) -1992017464 ^ -1992017472);
        if(tag != null)
        {
            // Reads the list with element type 10, matching the compound entries later fetched
            // with getCompound.
            entries = tag.getList(stringSite13((int) ((long) -1969688102 ^ -1969715831), 0x6080b7dcc8077c79L ^ 0x5896a6fb2b771b95L ^ l), (int) ((long) 1404994749 ^ 1404994743));
            if(entries.size() == 0)
            {
                entries = null;
                if(debugGuard)
                    throw null;
                else
                    return;
            }
            // Two counted ticks per entry, minus one. Three entries give 5, so the last entry,
            // spawned at count 4, still falls within the lifetime.
            maxAge = entries.size() * (int) ((long) 1861053947 ^ 1861053945) - (int) ((long) -224351000 ^ -224350999);
            for(int i = (int) ((long) -1889350337 ^ -1889350337); i < entries.size(); i++)
            {
                CompoundTag explosion = entries.getCompound(i);
                // The first entry with this boolean set marks the burst finished, extends maxAge
                // by 15 and stops the scan; entries after it are not checked.
                if(explosion.getBoolean(stringSite14((int) ((long) 2036743581 ^ 2036757998), 0xe18d44dec6973097L ^ 0xb8218a75e5f16b59L ^ l)))
                {
                    finished = (int) ((long) 1156934458 ^ 1156934459) != 0;
                    maxAge += (int) ((long) 955527394 ^ 955527405);
                    if(debugGuard)
                        throw null;
                    else
                        return;
                }
                if(debugGuard)
                    throw null;
            }

        }
    }

    // true unless a viewer exists within the squared distance 256
    private boolean isFar()
    {
        // A missing client or a missing viewer counts as far.
        long l = key ^ (0xd5e7daece0ae27d6L ^ 0xd5e7ad8503a8e548L);
        GameClient game = GameClient.getInstance();
        if(game != null && game.getViewer() != null)
        {
            if(debugGuard)
                throw null;
            // Because the test is negated, a NaN distance also returns false.
            if(!(game.getViewer().distanceSq(posX, posY, posZ) >= 256.0D))
                return false;
            if(debugGuard)
                throw null;
        }
        if(debugGuard)
            throw null;
        return true;
    }

    /**
     * Throws the given throwable unchanged; the unchecked cast to T lets checked exceptions escape
     * without a throws clause. The RuntimeException return type lets callers write throw
     * rethrow(t), so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
        throws T
    {
        throw (T) throwable;
    }

    /**
     * Resolves one text through cell 0. On first use it links a call site through the bootstrap
     * handle and stores either the site or the LinkageError; it then invokes the site's current
     * target with (i, l). A stored error is thrown again on every later call, and any throwable
     * from the invocation passes through unchanged.
     */
    private static String stringSite0(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(0);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(0, null, linkageerror);
            }
        }
        try
        {
            // invokeExact needs the static types to be exactly (int, long)String, which the String
            // cast and the primitive arguments provide.
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Looks up the static method of this class with the bootstrap signature (Lookup, String,
     * MethodType)CallSite and caches it in cell 1. A reflective failure is converted to the
     * matching LinkageError and cached, so every later call throws that same error.
     */
    private static MethodHandle callSiteHandle()
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(1);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ParticleBurst.class, "", callSiteType()), null);
            }
            catch(ReflectiveOperationException reflectiveoperationexception)
            {
                callsitelinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveoperationexception));
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(1, null, linkageerror);
            }
        }
        return (MethodHandle)callsitelinkage.get();
    }

    private static MethodType callSiteType()
    {
        // The exact signature a call-site bootstrap must have here; site checks the target against
        // the third argument, so the order matters.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType()
    {
        // (int, long)String, the type every string site is linked with and the type its target
        // must keep.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking as stringSite0, cached in cell 2; tick uses its text as the opening sound's
     * prefix.
     */
    private static String stringSite1(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(2);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(2, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 3; this is the middle part of the opening sound when large is set.
     */
    private static String stringSite2(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(3);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(3, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 4; this is the middle part of the opening sound when large is not set.
     */
    private static String stringSite3(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(4);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(4, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 5; this is the suffix added to the opening sound when far.
     */
    private static String stringSite4(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(5);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(5, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 6; this is the key of the type byte that selects the spawn pattern.
     */
    private static String stringSite5(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(6);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(6, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 7; this is the key of the boolean passed on as trail.
     */
    private static String stringSite6(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(7);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(7, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 8; this is the key of the boolean passed on as flicker.
     */
    private static String stringSite7(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(8);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(8, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 9; this is the key of the colour int array.
     */
    private static String stringSite8(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(9);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(9, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 10; this is the key of the fade colour int array.
     */
    private static String stringSite9(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(10);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(10, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 11; this is the prefix of the closing sound.
     */
    private static String stringSite10(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(11);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(11, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 12; this is the closing sound's ending when far.
     */
    private static String stringSite11(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(12);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(12, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 13; this is the closing sound's ending when near.
     */
    private static String stringSite12(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(13);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(13, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 14 caches a handle to the static method of type (Lookup, MutableCallSite, String,
     * Object[])Object, which bootstrapCallSite wraps as each site's first target.
     */
    private static MethodHandle constantHandle()
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(14);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(14, MethodHandles.lookup().findStatic(ParticleBurst.class, "", constantType()), null);
            }
            catch(ReflectiveOperationException reflectiveoperationexception)
            {
                callsitelinkage = CallSiteLinkage.keep(14, null, CallSiteLinkage.failure(reflectiveoperationexception));
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(14, null, linkageerror);
            }
        }
        return (MethodHandle)callsitelinkage.get();
    }

    private static MethodType constantType()
    {
        // The parameter list and Object return type of bootstrapConstant.
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 15; the constructor uses this text as the key of the entry list.
     */
    private static String stringSite13(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(15);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(15, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 16; this is the key of the boolean that marks the burst finished.
     */
    private static String stringSite14(int i, long l)
    {
        CallSiteLinkage callsitelinkage = CallSiteLinkage.cells.get(16);
        if(callsitelinkage == null)
        {
            try
            {
                callsitelinkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(callSiteHandle(), MethodHandles.lookup(), "", stringType()), null);
            }
            catch(LinkageError linkageerror)
            {
                callsitelinkage = CallSiteLinkage.keep(16, null, linkageerror);
            }
        }
        try
        {
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * One-shot link cache: each of its 17 cells holds either a linked value or the LinkageError
     * from the first attempt. Cells 0, 2 to 13, 15 and 16 hold string call sites, cell 1 holds the
     * bootstrap handle and cell 14 the constant handle.
     */
    private static final class CallSiteLinkage
    {
        /**
         * Indexed by cell number; AtomicReferenceArray gives keep its atomic, first-writer-wins
         * update.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only while the cell is still empty. When threads race to link the
         * same cell, every one of them gets back the first stored result, including a thread whose
         * own value lost.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error)
        {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached LinkageError, so a failed link fails the same way on every call
         * instead of being retried.
         */
        Object get()
        {
            if(error != null)
            {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                // invokeWithArguments spreads the array, so the bootstrap receives (lookup, name,
                // type) as separate parameters.
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType the string site asked for; the new site must
                // match it exactly.
                if(!((CallSite) made).getTarget().type().equals(arguments[2]))
                {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch(Error error)
            {
                throw error;
            }
            catch(Throwable thrown)
            {
                // The ClassCastException and WrongMethodTypeException thrown above are not Errors,
                // so they too leave wrapped in BootstrapMethodError, which the string sites then
                // cache.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Runs a bootstrap that must take at least two parameters with Lookup first. It passes the
         * result through an identity handle for the class in arguments[2], so a result that does
         * not fit that class fails and is wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments)
        {
            try
            {
                if(bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch(Error error)
            {
                throw error;
            }
            catch(Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective failure into a LinkageError. An existing LinkageError cause is
         * returned as is; otherwise IllegalAccessException maps to IllegalAccessError,
         * NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to NoSuchFieldError,
         * and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown)
        {
            if(thrown.getCause() instanceof LinkageError)
            {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException)
            {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if(thrown instanceof NoSuchMethodException)
            {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if(thrown instanceof NoSuchFieldException)
            {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the exception's own cause when present, otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Throws thrown unchanged, checked or not, using the same unchecked cast as rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
        {
            throw (T) thrown;
        }
    }

}
