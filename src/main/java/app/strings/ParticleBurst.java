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

    private NbtList entries;
    private static final String[] decryptedStrings;
    private static final Map threadCiphers;
    private final ParticleManager particleManager;
    private int spawnCounter;
    private static final String[] encryptedStrings;
    private static final long key = Bootstrap3.create(0x6bfd02d7af592f9L ^ 0x13c7f177f0b1c529L, 0xfd9a79422762082aL ^ 0xa18221e7c0f483e7L, MethodHandles.lookup().lookupClass()).scale(0x75c19c44b406ae6eL ^ 0x75c1121ffb1d1875L);
    boolean finished;
    public static boolean debugGuard;

    static 
    {
        try
        {
            threadCiphers = new HashMap<>((int) ((long) 1239006079 ^ 1239006066));
            long l = key ^ (0xf4a938d2549148cdL ^ 0xf4a92540b0de7d5aL);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int i = (int) ((long) -212888314 ^ -212888316);
            SecretKeyFactory secretkeyfactory = SecretKeyFactory.getInstance("DES");
            byte abyte0[] = new byte[(int) ((long) -2070466612 ^ -2070466620)];
            abyte0[(int) ((long) -32593821 ^ -32593821)] = (byte)(int)(l >>> (int) ((long) 278714773 ^ 278714797));
            for(int j = (int) ((long) -1029668794 ^ -1029668793); j < (int) ((long) -1796905647 ^ -1796905639); j++)
            {
                abyte0[j] = (byte)(int)(l << j * (int) ((long) -799544348 ^ -799544340) >>> (int) ((long) 1863480398 ^ 1863480438));
                if(debugGuard)
                    throw null;
            }

            cipher.init(i, secretkeyfactory.generateSecret(new DESKeySpec(abyte0)), new IvParameterSpec(new byte[(int) ((long) -1524129200 ^ -1524129192)]));
            String as[] = new String[(int) ((long) -1543689011 ^ -1543689022)];
            int k = (int) ((long) -420204221 ^ -420204221);
            String s = "";
            int j1 = "".length();
            int i1 = (int) ((long) -459607711 ^ -459607695);
            int l2 = (int) ((long) 515568229 ^ -515568230);
            // two length-prefixed blocks of encrypted strings are decoded in turn
            decode:
            while(true)
            {
                l2++;
                String s1 = s.substring(l2, l2 + i1);
                int stage = (int) ((long) 1767324 ^ -1767325);
                if(debugGuard)
                    throw null;
                do
                {
                    String s2 = bytesToString(cipher.doFinal(s1.getBytes("ISO-8859-1"))).intern();
                    switch(stage)
                    {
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
                    l2++;
                    s1 = s.substring(l2, l2 + i1);
                    stage = (int) ((long) -1650058411 ^ -1650058411);
                } while(!debugGuard);
                throw null;
            }
            encryptedStrings = as;
            decryptedStrings = new String[(int) ((long) 410392462 ^ 410392449)];
            if(debugGuard)
                throw null;
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    private void spawnGrid(double d, int i, int aai[], int aai1[], boolean flag, boolean flag1)
    {
        long l = key ^ (0xf5956a217f6f5b2eL ^ 0xf5952c7177bd885bL);
        double d1 = posX;
        double d2 = posY;
        double d3 = posZ;
        for(int j = -i; j <= i; j++)
        {
            for(int k = -i; k <= i; k++)
            {
                for(int j1 = -i; j1 <= i; j1++)
                {
                    double d4 = (double)k + (this.random.nextDouble() - this.random.nextDouble()) * 0.5;
                    double d5 = (double)j + (this.random.nextDouble() - this.random.nextDouble()) * 0.5;
                    double d6 = (double)j1 + (this.random.nextDouble() - this.random.nextDouble()) * 0.5;
                    double d7 = MathHelper.sqrtDouble(d4 * d4 + d5 * d5 + d6 * d6) / d + this.random.nextGaussian() * 0.05;
                    spawnParticle(d1, d2, d3, d4 / d7, d5 / d7, d6 / d7, aai, aai1, flag, flag1);
                    // only the outer shell is filled: inside the cube jump to the far face of this row
                    if(j != -i && j != i)
                    {
                        if(debugGuard)
                            throw null;
                        if(k != -i)
                        {
                            if(debugGuard)
                                throw null;
                            if(k != i)
                            {
                                if(debugGuard)
                                    throw null;
                                j1 += i * (int) ((long) -1327268963 ^ -1327268961) - (int) ((long) 1657299295 ^ 1657299294);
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

    private static PayloadException passThrough(PayloadException payloadexception)
    {
        return payloadexception;
    }

    @Override
    public void tick()
    {
        long l = key ^ (0x12f709fdd7ea3532L ^ 0x12f77170010542a0L);
        int i = Flags.getFlag();
        int j = spawnCounter;
        if(i == 0)
        {
            if(j == 0)
            {
                if(debugGuard)
                    throw null;
                if(debugGuard)
                    throw null;
                if(entries != null)
                {
                    if(debugGuard)
                        throw null;
                    boolean flag = isDark();
                    int l2 = (int) ((long) -474564463 ^ -474564463);
                    if(entries.size() >= (int) ((long) 1107546340 ^ 1107546343))
                    {
                        if(debugGuard)
                            throw null;
                        l2 = (int) ((long) -913434384 ^ -913434383);
                    } else
                    {
                        if(debugGuard)
                            throw null;
                        for(int j2 = (int) ((long) -1503180798 ^ -1503180798); j2 < entries.size(); j2++)
                        {
                            CompoundTag compoundtag = entries.getCompound(j2);
                            int k2 = compoundtag.getByte(stringSite0((int) ((long) -1647047388 ^ -1647034738), 0x6b09b11d44558515L ^ 0x1940389981db9d0eL ^ l));
                            if(debugGuard)
                                throw null;
                            if(k2 == (int) ((long) -1638330970 ^ -1638330969))
                            {
                                if(debugGuard)
                                    throw null;
                                l2 = (int) ((long) 92864294 ^ 92864295);
                                break;
                            }
                            if(debugGuard)
                                throw null;
                        }
                    }

                    StringBuilder stringbuilder = new StringBuilder();
                    String s1 = stringSite1((int) ((long) 1534978063 ^ 1534958225), 0x318f422ad7b5a1f3L ^ 0x551a75cd6240f8d1L ^ l);
                    stringbuilder = stringbuilder.append(s1);
                    if(l2 != 0)
                    {
                        if(debugGuard)
                            throw null;
                        s1 = stringSite2((int) ((long) 51115346 ^ 51111290), 0xce68990cc842cacdL ^ 0xea28f2e8da627152L ^ l);
                        if(debugGuard)
                            throw null;
                        if(debugGuard)
                            throw null;
                    } else
                    {
                        s1 = stringSite3((int) ((long) -112740973 ^ -112736038), 0x7a737371f42c31feL ^ 0x4033dc7441b6e703L ^ l);
                    }
                    StringBuilder stringbuilder1 = stringbuilder.append(s1);
                    String s2;
                    if(flag)
                    {
                        s2 = stringSite4((int) ((long) 1192965492 ^ 1192958197), 0x350ec499fe76e3fcL ^ 0x5e43c4a666d565ceL ^ l);
                        if(debugGuard)
                            throw null;
                    } else
                    {
                        s2 = "";
                    }
                    String s = stringbuilder1.append(s2).toString();
                    this.world.playSound(posX, posY, posZ, s, 20.0F, 0.95F + this.random.nextFloat() * 0.1F, (int) ((long) -222154065 ^ -222154066) != 0);
                }
            }
            j = spawnCounter % (int) ((long) -78632379 ^ -78632377);
        }
        if(i == 0)
        {
            if(j == 0)
            {
                if(debugGuard)
                    throw null;
                if(debugGuard)
                    throw null;
                if(entries != null)
                {
                    if(debugGuard)
                        throw null;
                    j = spawnCounter / (int) ((long) -1937625763 ^ -1937625761);
                    int size = entries.size();
                    if(debugGuard)
                        throw null;
                    if(j < size)
                    {
                        if(debugGuard)
                            throw null;
                        int k = spawnCounter / (int) ((long) -2134454378 ^ -2134454380);
                        CompoundTag compoundtag1 = entries.getCompound(k);
                        byte byte0 = compoundtag1.getByte(stringSite5((int) ((long) -1935993068 ^ -1935983481), 0x27e61f15f5ab801aL ^ 0x74d6a3b16a72003cL ^ l));
                        boolean flag1 = compoundtag1.getBoolean(stringSite6((int) ((long) 197413905 ^ 197399285), 0x192ac5c115e95fe7L ^ 0x21cdbe91c4b02ab3L ^ l));
                        boolean flag2 = compoundtag1.getBoolean(stringSite7((int) ((long) 243353528 ^ 243354003), 0x78d69aa2beb5b9b6L ^ 0x7b889d366c8a9c2bL ^ l));
                        int ai[] = compoundtag1.getIntArray(stringSite8((int) ((long) -2019429406 ^ -2019437902), 0x23b04a31a7d5574aL ^ 0x4e12a4ade01adda8L ^ l));
                        int ai1[] = compoundtag1.getIntArray(stringSite9((int) ((long) 1550815636 ^ 1550843706), 0x7a0f99d3bd5ec117L ^ 0x6d44030ff9260403L ^ l));
                        if(ai.length == 0)
                        {
                            if(debugGuard)
                                throw null;
                            ai = (new int[] {
                                ItemUseHandler2.COLORS[(int) ((long) 1300300235 ^ 1300300235)]
                            });
                        }
                        if(byte0 == (int) ((long) 1482355846 ^ 1482355847))
                        {
                            if(debugGuard)
                                throw null;
                            spawnGrid(0.5D, (int) ((long) -2072937894 ^ -2072937890), ai, ai1, flag1, flag2);
                        } else
                        {
                            if(debugGuard)
                                throw null;
                            if(byte0 == (int) ((long) 615895748 ^ 615895750))
                            {
                                if(debugGuard)
                                    throw null;
                                double ad[][] = {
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
                                spawnRing(0.5D, ad, ai, ai1, flag1, flag2, (int) ((long) 1957151992 ^ 1957151992) != 0);
                            } else
                            {
                                if(debugGuard)
                                    throw null;
                                if(byte0 == (int) ((long) 354112365 ^ 354112366))
                                {
                                    if(debugGuard)
                                        throw null;
                                    double ad1[][] = {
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
                                    spawnRing(0.5D, ad1, ai, ai1, flag1, flag2, (int) ((long) 2004087532 ^ 2004087533) != 0);
                                } else
                                {
                                    if(debugGuard)
                                        throw null;
                                    if(byte0 == (int) ((long) 642172796 ^ 642172792))
                                    {
                                        spawnJittered(ai, ai1, flag1, flag2);
                                    } else
                                    {
                                        spawnGrid(0.25D, (int) ((long) -1551695513 ^ -1551695515), ai, ai1, flag1, flag2);
                                        if(debugGuard)
                                            throw null;
                                    }
                                }
                            }
                        }
                        int k1 = ai[(int) ((long) 1293579547 ^ 1293579547)];
                        float f = ((k1 & (int) ((long) 1451856826 ^ 1450611642)) >> (int) ((long) 219210394 ^ 219210378)) / 255.0F;
                        float f1 = ((k1 & (int) ((long) 534647962 ^ 534703002)) >> (int) ((long) 14452160 ^ 14452168)) / 255.0F;
                        float f2 = ((k1 & (int) ((long) 1099698204 ^ 1099698403)) >> (int) ((long) 1968073817 ^ 1968073817)) / 255.0F;
                        FlashParticle flashparticle = new FlashParticle(this.world, posX, posY, posZ);
                        flashparticle.setColor(f, f1, f2);
                        particleManager.addParticle(flashparticle);
                    }
                }
            }
            spawnCounter += (int) ((long) 1850081476 ^ 1850081477);
            j = spawnCounter;
            if(debugGuard)
                throw null;
            if(j <= maxAge)
                return;
            if(debugGuard)
                throw null;
            j = finished ? 1 : 0;
            if(debugGuard)
                throw null;
        }
        if(j != 0)
        {
            boolean flag3 = isDark();
            StringBuilder stringbuilder2 = new StringBuilder();
            String s3 = stringSite10((int) ((long) 879763121 ^ 879787511), 0xa81e89ffd31e681aL ^ 0xbc80b772eddb20e2L ^ l);
            if(i == 0)
            {
                stringbuilder2 = stringbuilder2.append(s3);
                if(flag3)
                {
                    if(debugGuard)
                        throw null;
                    s3 = stringSite11((int) ((long) 536205519 ^ 536215507), 0xd6ce1811478ddc88L ^ 0xf78c0276ab2c502dL ^ l);
                    if(debugGuard)
                        throw null;
                    if(debugGuard)
                        throw null;
                } else
                {
                    s3 = stringSite12((int) ((long) -903867435 ^ -903846954), 0x1536b394ee1ce642L ^ 0x615ba37f8b12bdf9L ^ l);
                }
            } else
            {
                if(debugGuard)
                    throw null;
            }
            String s4 = stringbuilder2.append(s3).toString();
            this.world.playSound(posX, posY, posZ, s4, 20.0F, 0.9F + this.random.nextFloat() * 0.15F, (int) ((long) -223973106 ^ -223973105) != 0);
        }
        setDead();
    }

    private void spawnJittered(int ai[], int ai1[], boolean flag, boolean flag1)
    {
        long l = key ^ (0x327f533b34044a7fL ^ 0x327f3a8a006b870aL);
        double d = this.random.nextGaussian() * 0.05;
        double d1 = this.random.nextGaussian() * 0.05;
        for(int j = (int) ((long) -1223876802 ^ -1223876802); j < (int) ((long) -1861026345 ^ -1861026415); j++)
        {
            double d2 = motionX * 0.5 + this.random.nextGaussian() * 0.15 + d;
            double d3 = motionZ * 0.5 + this.random.nextGaussian() * 0.15 + d1;
            double d4 = motionY * 0.5 + this.random.nextDouble() * 0.5;
            spawnParticle(posX, posY, posZ, d2, d4, d3, ai, ai1, flag, flag1);
            if(debugGuard)
                throw null;
        }

    }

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
                        Long long1 = Thread.currentThread().getId();
                        aobj = (Object[])threadCiphers.get(long1);
                        if(aobj != null)
                            break createCiphers;
                        aobj = new Object[(int) ((long) -1636686334 ^ -1636686335)];
                        aobj[(int) ((long) -1922659722 ^ -1922659722)] = Cipher.getInstance("DES/CBC/PKCS5Padding");
                        aobj[(int) ((long) -30122558 ^ -30122557)] = SecretKeyFactory.getInstance("DES");
                        aobj[(int) ((long) 2097869993 ^ 2097869995)] = new IvParameterSpec(new byte[(int) ((long) 574012449 ^ 574012457)]);
                        threadCiphers.put(long1, aobj);
                    }
                    catch(Exception exception)
                    {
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
                SecretKey secretkey = ((SecretKeyFactory)aobj[(int) ((long) -1786405313 ^ -1786405314)]).generateSecret(deskeyspec);
                ((Cipher)aobj[(int) ((long) -859318062 ^ -859318062)]).init((int) ((long) -1958936859 ^ -1958936857), secretkey, (IvParameterSpec)aobj[(int) ((long) 574271644 ^ 574271646)]);
                byte abyte1[] = encryptedStrings[i].getBytes("ISO-8859-1");
                decryptedStrings[i] = bytesToString(((Cipher)aobj[(int) ((long) -491920034 ^ -491920034)]).doFinal(abyte1));
            }
            return decryptedStrings[i];
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    private void spawnParticle(double d, double d1, double d2, double d3, double d4, double d5, int ai[], int ai1[], boolean flag, boolean flag1)
    {
        long l = key ^ (0x74b784b066785545L ^ 0x74b79928a42fd44eL);
        TrailParticle trailparticle = new TrailParticle(this.world, d, d1, d2, d3, d4, d5, particleManager);
        trailparticle.setScale(0.99F);
        trailparticle.setNoFollow(flag);
        trailparticle.setFollowing(flag1);
        int i = this.random.nextInt(ai.length);
        trailparticle.setColor(ai[i]);
        if(ai1 != null && ai1.length > 0)
        {
            if(debugGuard)
                throw null;
            trailparticle.setTargetColor(ai1[this.random.nextInt(ai1.length)]);
            if(debugGuard)
                throw null;
        }
        particleManager.addParticle(trailparticle);
    }

    @Override
    public int getRenderPass()
    {
        return (int) ((long) -582343684 ^ -582343684);
    }

    private static String bytesToString(byte abyte0[])
    {
        int i = (int) ((long) 1712467475 ^ 1712467475);
        char ac[] = new char[abyte0.length];
        for(int j = (int) ((long) 1568928166 ^ 1568928166); j < abyte0.length;)
        {
            int k;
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

        return new String(ac, (int) ((long) -1204798805 ^ -1204798805), i);
    }

    private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite mutablecallsite, String s, Object aobj[])
    {
        String s1 = decryptString(((Integer)aobj[(int) ((long) -9620398 ^ -9620398)]).intValue(), ((Long)aobj[(int) ((long) 95917689 ^ 95917688)]).longValue());
        MethodHandle methodhandle = MethodHandles.constant(String.class, s1);
        Class aclass[] = new Class[(int) ((long) -1689119713 ^ -1689119715)];
        aclass[(int) ((long) -1817769051 ^ -1817769051)] = int.class;
        aclass[(int) ((long) -283517289 ^ -283517290)] = long.class;
        mutablecallsite.setTarget(MethodHandles.dropArguments(methodhandle, (int) ((long) -241492216 ^ -241492216), aclass));
        return s1;
    }

    @Override
    public void render(BufferBuilder bufferbuilder, Entity2 entity2, float f, float f1, float f2, float f3, 
            float f4, float f5)
    {
    }

    private void spawnRing(double d, double ad[][], int ai[], int ai1[], boolean flag, boolean flag1, boolean flag2)
    {
        long l = key ^ (0xb570b7de39f034e7L ^ 0xb570d89d92fba5e7L);
        double d1 = ad[(int) ((long) 46023562 ^ 46023562)][(int) ((long) 2060966786 ^ 2060966786)];
        double d2 = ad[(int) ((long) 582027434 ^ 582027434)][(int) ((long) -811908557 ^ -811908558)];
        spawnParticle(posX, posY, posZ, d1 * d, d2 * d, 0.0D, ai, ai1, flag, flag1);
        float f = this.random.nextFloat() * 3.1415927F;
        double d3 = flag2 ? 0.034D : 0.34D;
        if(flag2 && debugGuard)
            throw null;
        for(int j = (int) ((long) 1697258022 ^ 1697258022); j < (int) ((long) 1427000760 ^ 1427000763); j++)
        {
            double d4 = f + j * 3.1415927F * d3;
            double d5 = d1;
            double d6 = d2;
            for(int k = (int) ((long) -1293379570 ^ -1293379569); k < ad.length; k++)
            {
                double d7 = ad[k][(int) ((long) 1959464057 ^ 1959464057)];
                double d8 = ad[k][(int) ((long) 1621149105 ^ 1621149104)];
                for(double d9 = 0.25D; d9 <= 1.0D; d9 += 0.25D)
                {
                    double d10 = (d5 + (d7 - d5) * d9) * d;
                    double d11 = (d6 + (d8 - d6) * d9) * d;
                    double d12 = d10 * Math.sin(d4);
                    double d13 = d10 * Math.cos(d4);
                    // mirrored on both sides of the rotation axis
                    for(double d14 = -1D; d14 <= 1.0D; d14 += 2D)
                    {
                        spawnParticle(posX, posY, posZ, d13 * d14, d11, d12 * d14, ai, ai1, flag, flag1);
                        if(debugGuard)
                            throw null;
                    }

                    if(debugGuard)
                        throw null;
                }

                d5 = d7;
                d6 = d8;
                if(debugGuard)
                    throw null;
            }

            if(debugGuard)
                throw null;
        }

    }

    private static CallSite bootstrapCallSite(MethodHandles.Lookup lookup, String s, MethodType methodtype)
    {
        MutableCallSite callsite = new MutableCallSite(methodtype);
        try
        {
            MethodHandle methodhandle = constantHandle().asCollector(Object[].class, methodtype.parameterCount());
            Object aobj[] = new Object[(int) ((long) 1208064576 ^ 1208064579)];
            aobj[(int) ((long) -1073143371 ^ -1073143371)] = lookup;
            aobj[(int) ((long) 471142456 ^ 471142457)] = callsite;
            aobj[(int) ((long) -1503152359 ^ -1503152357)] = s;
            callsite.setTarget(MethodHandles.explicitCastArguments(MethodHandles.insertArguments(methodhandle, (int) ((long) 220500349 ^ 220500349), aobj), methodtype));
        }
        catch(Exception exception)
        {
            throw new RuntimeException(new StringBuilder().append("").append("").append(s).append("").append(methodtype.toString()).toString(), exception);
        }
        if(debugGuard)
            throw null;
        return callsite;
    }

    public ParticleBurst(World world, double d, double d1, double d2, 
            double d3, double d4, double d5, ParticleManager particlemanager, 
            CompoundTag compoundtag)
    {
        super(world, d, d1, d2, 0.0D, 0.0D, 0.0D);
        long l = key ^ (0xab7ae594ed216a18L ^ 0xab7aaf917fbaa58aL);
        motionX = d3;
        motionY = d4;
        motionZ = d5;
        particleManager = particlemanager;
        maxAge = (int) ((long) -1992017464 ^ -1992017472);
        if(compoundtag != null)
        {
            entries = compoundtag.getList(stringSite13((int) ((long) -1969688102 ^ -1969715831), 0x6080b7dcc8077c79L ^ 0x5896a6fb2b771b95L ^ l), (int) ((long) 1404994749 ^ 1404994743));
            if(entries.size() == 0)
            {
                entries = null;
                if(debugGuard)
                    throw null;
                else
                    return;
            }
            maxAge = entries.size() * (int) ((long) 1861053947 ^ 1861053945) - (int) ((long) -224351000 ^ -224350999);
            for(int i = (int) ((long) -1889350337 ^ -1889350337); i < entries.size(); i++)
            {
                CompoundTag compoundtag1 = entries.getCompound(i);
                if(compoundtag1.getBoolean(stringSite14((int) ((long) 2036743581 ^ 2036757998), 0xe18d44dec6973097L ^ 0xb8218a75e5f16b59L ^ l)))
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
    private boolean isDark()
    {
        long l = key ^ (0xd5e7daece0ae27d6L ^ 0xd5e7ad8503a8e548L);
        GameClient game = GameClient.getInstance();
        if(game != null && game.getViewer() != null)
        {
            if(debugGuard)
                throw null;
            if(!(game.getViewer().distanceSq(posX, posY, posZ) >= 256.0D))
                return false;
            if(debugGuard)
                throw null;
        }
        if(debugGuard)
            throw null;
        return true;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
        throws T
    {
        throw (T) throwable;
    }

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
            return (String)((CallSite)callsitelinkage.get()).getTarget().invokeExact(i, l);
        }
        catch(Throwable throwable)
        {
            throw CallSiteLinkage.pass(throwable);
        }
    }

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
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType stringType()
    {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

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
        Class<?>[] parameters = {MethodHandles.Lookup.class, MutableCallSite.class, String.class, Object[].class};
        return MethodType.methodType(Object.class, parameters);
    }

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

    private static final class CallSiteLinkage
    {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(17);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error)
        {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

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
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite))
                {
                    throw new ClassCastException();
                }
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
                throw new BootstrapMethodError(thrown);
            }
        }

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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
        {
            throw (T) thrown;
        }
    }

}
