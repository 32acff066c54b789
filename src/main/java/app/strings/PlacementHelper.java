package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PlacementHelper {

    private static final long classKey = Bootstrap3.create(0x8e2aabf8b18e2936L ^ 0xcfbe3f83139c127eL,
            0xbe0a865229e21fdeL ^ 0xc1e938e6b74e7d9L, MethodHandles.lookup().lookupClass())
            .derive(0x3f75ba29a8f377eaL ^ 0x3f75eb56e8f97fc7L);

    private static final String targetName;

    static {
        String decoded;
        try {
            long v = classKey ^ (0xea4f18493f424eb2L ^ 0xea4f0adbf3bf6c01L);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            int opMode = (int) (-1312018448L ^ -1312018446L);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] key = new byte[(int) (-1335010724L ^ -1335010732L)];
            key[(int) (-1926550306L ^ -1926550306L)] = (byte) (v >>> (int) (1110852124L ^ 1110852132L));
            for (int i = (int) (1616805868L ^ 1616805869L); i < (int) (-872492274L ^ -872492282L); ++i) {
                key[i] = (byte) (v << i * (int) (-439829684L ^ -439829692L) >>> (int) (-1109936259L ^ -1109936315L));
            }
            int opCode;
            cipher.init(opMode, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[(int) (759007792L ^ 759007800L)]));
            opCode = (int) (-1390736939L ^ 1390736938L);
            decoded = bytesToString(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        targetName = decoded;
    }

    private static final GameClient registry;
    // Blocks that are never placed against and do not count as usable blocks
    private static final List allowedTypes;

    static {
        registry = GameClient.getInstance();
        allowedTypes = Arrays.asList(new Block[]{
                Blocks.a_6,
                Blocks.a_26,
                Blocks.C,
                Blocks.a_21,
                Blocks.a_32,
                Blocks.b_5,
                Blocks.b_12,
                Blocks.aZ,
                Blocks.bK,
                Blocks.a_21,
                Blocks.G,
                Blocks.bw,
                Blocks.bx,
                Blocks.t,
                Blocks.ao,
                Blocks.j,
                Blocks.p,
                Blocks.ae,
                Blocks.ac,
                Blocks.by,
                Blocks.bz,
                Blocks.aj,
                Blocks.bv,
                Blocks.ab,
                Blocks.aZ,
                Blocks.al
        });
    }

    public static double randomRange(double max, double min) {
        return Math.random() * (max - min) + min;
    }

    // Searches the neighbours of the position, then those of nearby positions, for a block to place against.
    // A non-zero flag skips the side checks of a group and only the first neighbour's result is used.
    public static StatePair placementFor(BlockPos pos) {
        long v = classKey ^ (0x51148dd855d73632L ^ 0x51149018a68aeb1aL);
        int l = Flags.getFlags();
        boolean blocked = allowedTypes.contains(registry.world.getBlockState(pos.offsetBy((int) (-1234437321L ^ -1234437321L), (int) (-537300646L ^ 537300645L), (int) (1973870366L ^ 1973870366L))).getBlock());
        if (l == 0) {
            if (!blocked) {
                return new StatePair(pos.offsetBy((int) (-1287412627L ^ -1287412627L), (int) (88765301L ^ -88765302L), (int) (-1018558345L ^ -1018558345L)), Direction.UP);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(pos.offsetBy((int) (1119389249L ^ -1119389250L), (int) (-711952835L ^ -711952835L), (int) (-882358550L ^ -882358550L))).getBlock());
            if (!blocked) {
                return new StatePair(pos.offsetBy((int) (986881734L ^ -986881735L), (int) (-1286133604L ^ -1286133604L), (int) (1462356601L ^ 1462356601L)), Direction.EAST);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(pos.offsetBy((int) (-1350931585L ^ -1350931586L), (int) (-1599280869L ^ -1599280869L), (int) (-1490187494L ^ -1490187494L))).getBlock());
            if (!blocked) {
                return new StatePair(pos.offsetBy((int) (-871892370L ^ -871892369L), (int) (356172939L ^ 356172939L), (int) (-1956489063L ^ -1956489063L)), Direction.WEST);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(pos.offsetBy((int) (1497501414L ^ 1497501414L), (int) (-431347409L ^ -431347409L), (int) (-1776174290L ^ 1776174289L))).getBlock());
            if (!blocked) {
                return new StatePair(pos.offsetBy((int) (-163236719L ^ -163236719L), (int) (-375592489L ^ -375592489L), (int) (-1667828701L ^ 1667828700L)), Direction.SOUTH);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(pos.offsetBy((int) (1776106181L ^ 1776106181L), (int) (-1624100152L ^ -1624100152L), (int) (692793972L ^ 692793973L))).getBlock());
        }
        if (!blocked) {
            return new StatePair(pos.offsetBy((int) (-548630341L ^ -548630341L), (int) (-570086871L ^ -570086871L), (int) (-65344817L ^ -65344818L)), Direction.NORTH);
        }

        BlockPos final_vector = pos.offsetBy((int) (1146121357L ^ -1146121358L), (int) (-2077818239L ^ -2077818239L), (int) (1612032872L ^ 1612032872L));
        blocked = allowedTypes.contains(registry.world.getBlockState(final_vector.offsetBy((int) (-1678499338L ^ 1678499337L), (int) (-1669681288L ^ -1669681288L), (int) (-1242597501L ^ -1242597501L))).getBlock());
        if (l == 0) {
            if (!blocked) {
                return new StatePair(final_vector.offsetBy((int) (2012469352L ^ -2012469353L), (int) (1651627745L ^ 1651627745L), (int) (417012488L ^ 417012488L)), Direction.EAST);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(final_vector.offsetBy((int) (-1894310498L ^ -1894310497L), (int) (435851632L ^ 435851632L), (int) (-31343352L ^ -31343352L))).getBlock());
            if (!blocked) {
                return new StatePair(final_vector.offsetBy((int) (1800094653L ^ 1800094652L), (int) (1359095845L ^ 1359095845L), (int) (1255720239L ^ 1255720239L)), Direction.WEST);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(final_vector.offsetBy((int) (916667453L ^ 916667453L), (int) (-2111785353L ^ -2111785353L), (int) (1294652078L ^ -1294652079L))).getBlock());
            if (!blocked) {
                return new StatePair(final_vector.offsetBy((int) (2131005510L ^ 2131005510L), (int) (-743332237L ^ -743332237L), (int) (2021453957L ^ -2021453958L)), Direction.SOUTH);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(final_vector.offsetBy((int) (-315866073L ^ -315866073L), (int) (-94412343L ^ -94412343L), (int) (-1914764348L ^ -1914764347L))).getBlock());
        }
        if (!blocked) {
            return new StatePair(final_vector.offsetBy((int) (-852213403L ^ -852213403L), (int) (-1813999885L ^ -1813999885L), (int) (863760322L ^ 863760323L)), Direction.NORTH);
        }

        BlockPos third_vector = pos.offsetBy((int) (1389154859L ^ 1389154858L), (int) (1322953945L ^ 1322953945L), (int) (468309333L ^ 468309333L));
        blocked = allowedTypes.contains(registry.world.getBlockState(third_vector.offsetBy((int) (-904268642L ^ 904268641L), (int) (2071639623L ^ 2071639623L), (int) (-2009067998L ^ -2009067998L))).getBlock());
        if (l == 0) {
            if (!blocked) {
                return new StatePair(third_vector.offsetBy((int) (1705499263L ^ -1705499264L), (int) (-1331996342L ^ -1331996342L), (int) (1593854570L ^ 1593854570L)), Direction.EAST);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(third_vector.offsetBy((int) (-1197639546L ^ -1197639545L), (int) (1026412600L ^ 1026412600L), (int) (2103282856L ^ 2103282856L))).getBlock());
            if (!blocked) {
                return new StatePair(third_vector.offsetBy((int) (-1757829589L ^ -1757829590L), (int) (-94677053L ^ -94677053L), (int) (-354946347L ^ -354946347L)), Direction.WEST);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(third_vector.offsetBy((int) (1775976604L ^ 1775976604L), (int) (-793368480L ^ -793368480L), (int) (1401351654L ^ -1401351655L))).getBlock());
            if (!blocked) {
                return new StatePair(third_vector.offsetBy((int) (-1663714940L ^ -1663714940L), (int) (607780530L ^ 607780530L), (int) (-344283422L ^ 344283421L)), Direction.SOUTH);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(third_vector.offsetBy((int) (-1899413537L ^ -1899413537L), (int) (-1329371625L ^ -1329371625L), (int) (1489442760L ^ 1489442761L))).getBlock());
        }
        if (!blocked) {
            return new StatePair(third_vector.offsetBy((int) (665134620L ^ 665134620L), (int) (479520288L ^ 479520288L), (int) (-608843633L ^ -608843634L)), Direction.NORTH);
        }

        BlockPos four_vector = pos.offsetBy((int) (1708829015L ^ 1708829015L), (int) (1808823734L ^ 1808823734L), (int) (-2086367021L ^ 2086367020L));
        blocked = allowedTypes.contains(registry.world.getBlockState(four_vector.offsetBy((int) (1086040789L ^ -1086040790L), (int) (1895305291L ^ 1895305291L), (int) (-1260821186L ^ -1260821186L))).getBlock());
        if (l == 0) {
            if (!blocked) {
                return new StatePair(four_vector.offsetBy((int) (-1112751624L ^ 1112751623L), (int) (-620497356L ^ -620497356L), (int) (-1115742011L ^ -1115742011L)), Direction.EAST);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(four_vector.offsetBy((int) (1779610778L ^ 1779610779L), (int) (998365103L ^ 998365103L), (int) (1417224574L ^ 1417224574L))).getBlock());
            if (!blocked) {
                return new StatePair(four_vector.offsetBy((int) (14103896L ^ 14103897L), (int) (823309057L ^ 823309057L), (int) (1859822864L ^ 1859822864L)), Direction.WEST);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(four_vector.offsetBy((int) (1756482954L ^ 1756482954L), (int) (-1512137175L ^ -1512137175L), (int) (-599581620L ^ 599581619L))).getBlock());
            if (!blocked) {
                return new StatePair(four_vector.offsetBy((int) (1199675491L ^ 1199675491L), (int) (415621023L ^ 415621023L), (int) (-1927310834L ^ 1927310833L)), Direction.SOUTH);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(four_vector.offsetBy((int) (-49683352L ^ -49683352L), (int) (123321965L ^ 123321965L), (int) (1596439470L ^ 1596439471L))).getBlock());
        }
        if (!blocked) {
            return new StatePair(four_vector.offsetBy((int) (94901319L ^ 94901319L), (int) (299313426L ^ 299313426L), (int) (561041570L ^ 561041571L)), Direction.NORTH);
        }

        BlockPos five_vector = pos.offsetBy((int) (647651725L ^ 647651725L), (int) (-1664782613L ^ -1664782613L), (int) (-957960628L ^ -957960627L));
        blocked = allowedTypes.contains(registry.world.getBlockState(five_vector.offsetBy((int) (-1994675199L ^ 1994675198L), (int) (747176854L ^ 747176854L), (int) (-12972920L ^ -12972920L))).getBlock());
        if (l == 0) {
            if (!blocked) {
                return new StatePair(five_vector.offsetBy((int) (-444043987L ^ 444043986L), (int) (1208562626L ^ 1208562626L), (int) (374792800L ^ 374792800L)), Direction.EAST);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(five_vector.offsetBy((int) (261459658L ^ 261459659L), (int) (2121372285L ^ 2121372285L), (int) (49676052L ^ 49676052L))).getBlock());
            if (!blocked) {
                return new StatePair(five_vector.offsetBy((int) (737501933L ^ 737501932L), (int) (1344281174L ^ 1344281174L), (int) (-1315200168L ^ -1315200168L)), Direction.WEST);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(five_vector.offsetBy((int) (-1690008810L ^ -1690008810L), (int) (822860591L ^ 822860591L), (int) (-267297682L ^ 267297681L))).getBlock());
            if (!blocked) {
                return new StatePair(five_vector.offsetBy((int) (-1472449653L ^ -1472449653L), (int) (-1426215064L ^ -1426215064L), (int) (-587631017L ^ 587631016L)), Direction.SOUTH);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(five_vector.offsetBy((int) (1488254201L ^ 1488254201L), (int) (-252277287L ^ -252277287L), (int) (-1943191650L ^ -1943191649L))).getBlock());
        }
        if (!blocked) {
            return new StatePair(five_vector.offsetBy((int) (-1842084883L ^ -1842084883L), (int) (1783431417L ^ 1783431417L), (int) (-1681907519L ^ -1681907520L)), Direction.NORTH);
        }

        BlockPos six_vector = pos.offsetBy((int) (2133293851L ^ 2133293851L), (int) (465835882L ^ 465835883L), (int) (1727933094L ^ 1727933094L));
        blocked = allowedTypes.contains(registry.world.getBlockState(six_vector.offsetBy((int) (916900613L ^ 916900613L), (int) (1448515157L ^ 1448515156L), (int) (-1067937892L ^ -1067937892L))).getBlock());
        if (l == 0) {
            if (!blocked) {
                return new StatePair(six_vector.offsetBy((int) (-1539940967L ^ 1539940966L), (int) (1372952809L ^ 1372952809L), (int) (-174555962L ^ -174555962L)), Direction.DOWN);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(six_vector.offsetBy((int) (-922793274L ^ -922793274L), (int) (-1602573393L ^ 1602573392L), (int) (1259424614L ^ 1259424614L))).getBlock());
        }
        if (!blocked) {
            return new StatePair(six_vector.offsetBy((int) (-802687740L ^ -802687739L), (int) (-2120285363L ^ -2120285363L), (int) (1388636219L ^ 1388636219L)), Direction.UP);
        }

        BlockPos seven_vector = pos.offsetBy((int) (-278666058L ^ -278666058L), (int) (1203486560L ^ -1203486561L), (int) (-588416117L ^ -588416117L));
        blocked = allowedTypes.contains(registry.world.getBlockState(seven_vector.offsetBy((int) (917989164L ^ 917989164L), (int) (-1208705063L ^ 1208705062L), (int) (-1655227778L ^ -1655227778L))).getBlock());
        if (l == 0) {
            if (!blocked) {
                return new StatePair(seven_vector.offsetBy((int) (1432649950L ^ -1432649951L), (int) (-1788978808L ^ -1788978808L), (int) (1585249845L ^ 1585249845L)), Direction.DOWN);
            }
            blocked = allowedTypes.contains(registry.world.getBlockState(seven_vector.offsetBy((int) (-1646791043L ^ -1646791043L), (int) (-116834297L ^ -116834298L), (int) (1829902651L ^ 1829902651L))).getBlock());
        }
        if (!blocked) {
            return new StatePair(seven_vector.offsetBy((int) (182220263L ^ 182220262L), (int) (-463942896L ^ -463942896L), (int) (336668466L ^ 336668466L)), Direction.UP);
        }
        return null;
    }


    public static boolean isAllowed(Block type) {
        return allowedTypes.contains(type);
    }


    public static void notifyChange(int index, int newType) {
        registry.playerController.windowClick(registry.player.inventoryContainer.windowId, index, newType, (int) (1906841739L ^ 1906841737L), registry.player);
    }


    public static Vector32 jitteredOffset(BlockPos block, Direction side) {
        long v = classKey ^ (0xf50f9daf24f99ba6L ^ 0xf50fa80057a0c7e6L);
        double x = block.getX() + 0.5026836562, y = block.getY() + 0.5026836562, z = block.getZ() + 0.5026836562;
        x += side.getStepX() / 2.0;
        z += side.getStepZ() / 2.0;
        y += side.getStepY() / 2.0;
        if (side == Direction.UP || side == Direction.DOWN) {
            x += randomRange(0.30526836562, -0.30526836562);
            z += randomRange(0.30526836562, -0.30526836562);
        } else {
            y += randomRange(0.30526836562, -0.30526836562);
        }
        if (side == Direction.WEST || side == Direction.EAST) {
            z += randomRange(0.30526836562, -0.30526836562);
        }
        if (side == Direction.SOUTH || side == Direction.NORTH) {
            x += randomRange(0.30526836562, -0.30526836562);
        }
        return new Vector32(x, y, z);
    }

    public static boolean hasAnyTrackedBlock() {
        long v = classKey ^ (0x5daa6f242b752665L ^ 0x5daa70a41096ad7fL);
        for (int i = (int) (1935161604L ^ 1935161632L); i < (int) (-2144933440L ^ -2144933395L); i++) {
            if (!registry.player.inventoryContainer.getSlot(i).hasStack()) {
                continue;
            }
            if (isTargetEntry(registry.player.inventoryContainer.getSlot(i).getStack())) {
                return (int) (1788657761L ^ 1788657760L) != 0;
            }
        }
        return (int) (-1763592547L ^ -1763592547L) != 0;
    }


    public static int findBlockHotbarSlot() {
        long v = classKey ^ (0x8a646145b3401862L ^ 0x8a646f6be6d84465L);
        for (int i = (int) (-208673792L ^ -208673756L); i < (int) (-1637707951L ^ -1637707908L); i++) {
            ItemStack itemStack = registry.player.inventoryContainer.getSlot(i).getStack();
            if (itemStack != null && (itemStack.getItem() instanceof BlockItem)) {
                if (isAllowed(((BlockItem) itemStack.getItem()).getBlock())) continue;
                return i - (int) (1693225395L ^ 1693225367L);
            }
        }
        return (int) (-1350797780L ^ 1350797779L);
    }


    public static boolean isTargetEntry(ItemStack item) {
        long v = classKey ^ (0xa5a596281beda3aeL ^ 0xa5a5dff5e690f528L);
        if (isNullEntry(item))
            return (int) (639227743L ^ 639227743L) != 0;
        if (item.getName().equalsIgnoreCase(targetName))
            return (int) (779934873L ^ 779934873L) != 0;
        if (!(item.getItem() instanceof BlockItem))
            return (int) (-1685872470L ^ -1685872470L) != 0;
        return !allowedTypes.contains(((BlockItem) item.getItem()).getBlock());
    }


    // Decodes modified UTF-8 bytes
    private static String bytesToString(byte[] data) {
        int i = (int) (621178427L ^ 621178427L), j = (int) (744840248L ^ 744840248L), length = data.length;
        char[] buffer = new char[length];
        while (j < length) {
            int value = data[j] & (int) (-1622661693L ^ -1622661828L);
            if (value < (int) (1044206387L ^ 1044206579L)) {
                buffer[i++] = (char) value;
            } else if (value < (int) (1210373069L ^ 1210372909L)) {
                buffer[i++] = ((char) ((value & (int) (1456930688L ^ 1456930719L)) << (int) (1221871016L ^ 1221871022L) | data[++j] & (int) (395035592L ^ 395035639L)));
            } else if (j < length - (int) (572059983L ^ 572059981L)) {
                buffer[i++] = ((char) ((value & (int) (-654019954L ^ -654019967L)) << (int) (1572177415L ^ 1572177419L) | (data[++j] & (int) (528662971L ^ 528662916L)) << (int) (989307843L ^ 989307845L) | data[++j] & (int) (-2048428269L ^ -2048428244L)));
            }
            j++;
        }
        return new String(buffer, (int) (828713218L ^ 828713218L), i);
    }


    public static boolean isNullEntry(ItemStack item) {
        long v = classKey ^ (0xd4cd3a2bb03c9029L ^ 0xd4cd10b06a643459L);
        return item == null ? (int) (-1952873487L ^ -1952873488L) != 0 : (int) (-1514739474L ^ -1514739474L) != 0;
    }

    // Lets the static initializer pass checked exceptions on unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
