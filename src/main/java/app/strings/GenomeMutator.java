/*
 * Builds a two-cell stacked maze piece out of blocks. generate carves the floor of the root cell
 * when its depth is deep enough and caps the top with stone when the cell above the root has no
 * cell above it. It then draws twelve wall lines at second coordinate 4 and makes two passes over
 * the four side walls: one for the root cell at offset 1 and one for the cell above it at offset
 * 5. On each pass, each side reads one entry of the current cell's openSides and gets either a
 * doorway of two posts and a lintel, or a full wall with a stone row through it.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

/**
 * Builds the block layout for this piece and the cell above it in box: a fixed frame first, then
 * each open side gets a doorway, and each closed side a solid wall. mutate returns true whenever
 * it returns normally.
 */
public class GenomeMutator extends MazeBuilder {
   /**
    * Checked before and after most placement steps in generate. When it is true, each check throws
    * a NullPointerException through throw null, so the method stops with only the earlier blocks
    * placed.
    */
   public static boolean assertionsDisabled;
   /**
    * Computed once when the class loads, using this class as the lookup class. generate XORs it
    * with a constant into its local key.
    */
   private static final long seed = Bootstrap3.create(0x790cac672fd9299bL ^ 0x4644cb60cebc9b4aL,
         0x113bc61f1fb526eaL ^ 0xb554efd13f293242L, MethodHandles.lookup().lookupClass())
         .scale(0xa5be0fc49e6f5ac7L ^ 0xa5beadf0b88c01cdL);

   /**
    * Draws into flags, limited to box. random is never read in this method. The order of the steps
    * matters because later fills overwrite earlier ones where they overlap. For example, a closed
    * side's stone row replaces the middle row of the wall just placed under it.
    */
   @Override
   public boolean generate(World flags, Random random, Box box) {
      long key = seed ^ (0x25b9b9c13ca57574L ^ 0x25b9f06c42235011L);
      MazeCell rootCell = this.rootCell;
      // The divisor works out to 25, so the floor is carved only when depth is at
      // least 25. Integer division truncates toward zero, so a negative depth never passes.
      if(rootCell.depth / (int) ((long) 1552525260 ^ 1552525269) > 0) {
         if(assertionsDisabled) {
            throw null;
         }
         // Both coordinate arguments work out to 0. The last argument passes on whether the root
         // cell is open on its DOWN side.
         carveMaze(flags, box, (int) ((long) 1264187252 ^ 1264187252), (int) ((long) 1183875650 ^ 1183875650),
               this.rootCell.openSides[Direction.DOWN.getIndex()]);
         if(assertionsDisabled) {
            throw null;
         }
      }

      // The root cell must have a cell above, because start is
      // dereferenced on the next line.
      rootCell = this.rootCell.neighbors[Direction.UP.getIndex()];
      // start keeps the cell above the root, which the second side pass uses as its current cell.
      MazeCell start = rootCell;
      MazeCell next = start.neighbors[Direction.UP.getIndex()];
      // With no cell further up, the top is capped with a stone layer.
      if(next == null) {
         if(assertionsDisabled) {
            throw null;
         }
         // The six arguments work out to 1, 8, 1, 6, 8, 6. For example, -1562011763 ^ -1562011764
         // equals 1562011762 ^ 1562011763, since two's complement negatives are bit complements,
         // and that gives 1.
         fillLayer(flags, box, (int) ((long) -1562011763 ^ -1562011764), (int) ((long) 1019793449 ^ 1019793441),
               (int) ((long) 659995898 ^ 659995899), (int) ((long) 215795646 ^ 215795640),
               (int) ((long) 219830647 ^ 219830655), (int) ((long) -1950980329 ^ -1950980335), stoneBlock);
         if(assertionsDisabled) {
            throw null;
         }
      }

      // The trailing boolean of each
      // call is always false, since each value is XORed with itself and gives zero.
      fillWithBlocks(flags, box, (int) ((long) -1577043169 ^ -1577043169), (int) ((long) 1373206571 ^ 1373206575),
            (int) ((long) -2039755844 ^ -2039755844), (int) ((long) -1524509966 ^ -1524509966),
            (int) ((long) 388910667 ^ 388910671), (int) ((long) -346133636 ^ -346133637), wallBlock, wallBlock,
            (int) ((long) -1688476719 ^ -1688476719) != 0);
      // The matching line on the far edge, at arguments 7, 4, 0, 7, 4, 7. For example, 949229262 ^
      // 949229257 has low bits 1110 ^ 1001, which gives 7.
      fillWithBlocks(flags, box, (int) ((long) 949229262 ^ 949229257), (int) ((long) -138777821 ^ -138777817),
            (int) ((long) -720045073 ^ -720045073), (int) ((long) 1411232721 ^ 1411232726),
            (int) ((long) -2125758698 ^ -2125758702), (int) ((long) -1504682418 ^ -1504682423), wallBlock, wallBlock,
            (int) ((long) 31306553 ^ 31306553) != 0);
      // Arguments 1, 4, 0, 6, 4, 0 run the first coordinate from 1 to 6 at third coordinate 0,
      // between the two edge lines.
      fillWithBlocks(flags, box, (int) ((long) -500965703 ^ -500965704), (int) ((long) 2020098538 ^ 2020098542),
            (int) ((long) -725287813 ^ -725287813), (int) ((long) 1476807983 ^ 1476807977),
            (int) ((long) 536820284 ^ 536820280), (int) ((long) -1981216066 ^ -1981216066), wallBlock, wallBlock,
            (int) ((long) -1432982445 ^ -1432982445) != 0);
      fillWithBlocks(flags, box, (int) ((long) 2041283761 ^ 2041283760), (int) ((long) 1453488186 ^ 1453488190),
            (int) ((long) -1737421662 ^ -1737421659), (int) ((long) 2078448777 ^ 2078448783),
            (int) ((long) -820696282 ^ -820696286), (int) ((long) 236261557 ^ 236261554), wallBlock, wallBlock,
            (int) ((long) 710575503 ^ 710575503) != 0);
      fillWithBlocks(flags, box, (int) ((long) -1660229198 ^ -1660229200), (int) ((long) 1968047226 ^ 1968047230),
            (int) ((long) -89690989 ^ -89690990), (int) ((long) -1412343791 ^ -1412343789),
            (int) ((long) 1828255235 ^ 1828255239), (int) ((long) 1993388617 ^ 1993388619), wallBlock, wallBlock,
            (int) ((long) -691210251 ^ -691210251) != 0);
      fillWithBlocks(flags, box, (int) ((long) 1309293970 ^ 1309293971), (int) ((long) 260544352 ^ 260544356),
            (int) ((long) 1355568885 ^ 1355568887), (int) ((long) 1041917917 ^ 1041917916),
            (int) ((long) -1979777573 ^ -1979777569), (int) ((long) -91032055 ^ -91032053), wallBlock, wallBlock,
            (int) ((long) 1242775862 ^ 1242775862) != 0);
      fillWithBlocks(flags, box, (int) ((long) -696535291 ^ -696535296), (int) ((long) 1879738090 ^ 1879738094),
            (int) ((long) 1810069562 ^ 1810069563), (int) ((long) -473383065 ^ -473383070),
            (int) ((long) 1572895418 ^ 1572895422), (int) ((long) 597745938 ^ 597745936), wallBlock, wallBlock,
            (int) ((long) 1343594684 ^ 1343594684) != 0);
      fillWithBlocks(flags, box, (int) ((long) 391789008 ^ 391789014), (int) ((long) -1145968944 ^ -1145968940),
            (int) ((long) 917815640 ^ 917815642), (int) ((long) -2072550615 ^ -2072550609),
            (int) ((long) 148258975 ^ 148258971), (int) ((long) -1258578023 ^ -1258578021), wallBlock, wallBlock,
            (int) ((long) 1044989879 ^ 1044989879) != 0);
      fillWithBlocks(flags, box, (int) ((long) -341483571 ^ -341483569), (int) ((long) -1219823130 ^ -1219823134),
            (int) ((long) 1258041062 ^ 1258041059), (int) ((long) 1585329533 ^ 1585329535),
            (int) ((long) 811986569 ^ 811986573), (int) ((long) 1282375512 ^ 1282375518), wallBlock, wallBlock,
            (int) ((long) 871470694 ^ 871470694) != 0);
      fillWithBlocks(flags, box, (int) ((long) -1415079595 ^ -1415079596), (int) ((long) 1997854770 ^ 1997854774),
            (int) ((long) 1700565844 ^ 1700565841), (int) ((long) 231960793 ^ 231960792),
            (int) ((long) -1540142328 ^ -1540142324), (int) ((long) -890882318 ^ -890882313), wallBlock, wallBlock,
            (int) ((long) -2013882869 ^ -2013882869) != 0);
      fillWithBlocks(flags, box, (int) ((long) -818089496 ^ -818089491), (int) ((long) 85526177 ^ 85526181),
            (int) ((long) -805226277 ^ -805226274), (int) ((long) -2137759175 ^ -2137759172),
            (int) ((long) -642543896 ^ -642543892), (int) ((long) 995726278 ^ 995726272), wallBlock, wallBlock,
            (int) ((long) 425019869 ^ 425019869) != 0);
      fillWithBlocks(flags, box, (int) ((long) -849597497 ^ -849597503), (int) ((long) -1764638236 ^ -1764638240),
            (int) ((long) -1035065996 ^ -1035065999), (int) ((long) 403694999 ^ 403694993),
            (int) ((long) 1380346856 ^ 1380346860), (int) ((long) -2098193426 ^ -2098193429), wallBlock, wallBlock,
            (int) ((long) -1788938757 ^ -1788938757) != 0);
      next = this.rootCell;
      MazeCell current = next;
      // offset starts at 1 and the loop bound works out to 5. With the step of 4 this gives two
      // passes, at offsets 1 and 5.
      int offset = (int) ((long) -734776907 ^ -734776908);
      int result;
      while(offset <= (int) ((long) 765810603 ^ 765810606)) {
         // upperEdge is 0, so every block on this side lies at third coordinate 0.
         int upperEdge = (int) ((long) 1470496758 ^ 1470496758);
         upperSide:
         {
            // The NORTH entry of openSides chooses between a doorway and a closed wall for this
            // side.
            result = current.openSides[Direction.NORTH.getIndex()] ? 1 : 0;
            if(assertionsDisabled) {
               throw null;
            }
            if(result != 0) {
               if(assertionsDisabled) {
                  throw null;
               }
               // First doorway post at first coordinate 2, rising from offset to offset+2. On pass
               // one that is 1 to 3.
               fillWithBlocks(flags, box, (int) ((long) 747517541 ^ 747517543), offset, upperEdge,
                     (int) ((long) -853932637 ^ -853932639),
                     offset + (int) ((long) 370868160 ^ 370868162), upperEdge, wallBlock, wallBlock,
                     (int) ((long) -649833419 ^ -649833419) != 0);
               // Second post at first coordinate 5, since 833573054 ^ 833573051 has low bits 110 ^
               // 011, which gives 5. Its height range is the same as the first post's.
               fillWithBlocks(flags, box, (int) ((long) 833573054 ^ 833573051), offset, upperEdge,
                     (int) ((long) 758292433 ^ 758292436),
                     offset + (int) ((long) -52111650 ^ -52111652), upperEdge, wallBlock, wallBlock,
                     (int) ((long) 849237560 ^ 849237560) != 0);
               // Lintel across first coordinates 3 to 4 at offset+2. Nothing is placed at 3 to 4
               // from offset to offset+1, and that gap is the doorway.
               fillWithBlocks(flags, box, (int) ((long) -1468626031 ^ -1468626030),
                     offset + (int) ((long) 1898784172 ^ 1898784174), upperEdge,
                     (int) ((long) -1319836404 ^ -1319836408),
                     offset + (int) ((long) 1806823590 ^ 1806823588), upperEdge, wallBlock, wallBlock,
                     (int) ((long) -674680174 ^ -674680174) != 0);
               // Leaving the labelled block also skips the stone row below. So an open side
               // never receives that row.
               break upperSide;
            }
            // Closed side: a solid wall over first coordinates 0 to 7, from offset to offset+2.
            fillWithBlocks(flags, box, (int) ((long) -107709653 ^ -107709653), offset, upperEdge,
                  (int) ((long) -187510544 ^ -187510537),
                  offset + (int) ((long) 1558890227 ^ 1558890225), upperEdge, wallBlock, wallBlock,
                  (int) ((long) -2091333645 ^ -2091333645) != 0);
            if(assertionsDisabled) {
               throw null;
            }
            // A stone row covering 0..7 at offset+1, for closed sides only.
            fillWithBlocks(flags, box, (int) ((long) 1796235210 ^ 1796235210), offset + (int) ((long) 386541062 ^ 386541063),
                  upperEdge, (int) ((long) -35007993 ^ -35008000), offset + (int) ((long) -1678383182 ^ -1678383181),
                  upperEdge, stoneBlock, stoneBlock, (int) ((long) -405440244 ^ -405440244) != 0);
         }
         // eastEdge works out to 7, and this block reads the SOUTH entry. It uses the same post,
         // post and lintel layout as the NORTH block, placed at third coordinate 7.
         int eastEdge = (int) ((long) -146671850 ^ -146671855);
         eastSide:
         {
            if(current.openSides[Direction.SOUTH.getIndex()]) {
               if(assertionsDisabled) {
                  throw null;
               }
               fillWithBlocks(flags, box, (int) ((long) 887594268 ^ 887594270), offset, eastEdge,
                     (int) ((long) 296151650 ^ 296151648),
                     offset + (int) ((long) 1688434938 ^ 1688434936), eastEdge, wallBlock, wallBlock,
                     (int) ((long) 1809805670 ^ 1809805670) != 0);
               fillWithBlocks(flags, box, (int) ((long) 424559450 ^ 424559455), offset, eastEdge,
                     (int) ((long) -872045700 ^ -872045703),
                     offset + (int) ((long) 279630994 ^ 279630992), eastEdge, wallBlock, wallBlock,
                     (int) ((long) 1335044095 ^ 1335044095) != 0);
               fillWithBlocks(flags, box, (int) ((long) 1745632545 ^ 1745632546),
                     offset + (int) ((long) 140480888 ^ 140480890), eastEdge,
                     (int) ((long) 1827197635 ^ 1827197639),
                     offset + (int) ((long) -909662351 ^ -909662349), eastEdge, wallBlock, wallBlock,
                     (int) ((long) -882749369 ^ -882749369) != 0);
               break eastSide;
            }
            // Solid wall 0 to 7 from offset to offset+2 at third coordinate 7. It is placed only
            // when SOUTH is closed.
            fillWithBlocks(flags, box, (int) ((long) 1696083820 ^ 1696083820), offset, eastEdge,
                  (int) ((long) 867534436 ^ 867534435),
                  offset + (int) ((long) -1659953847 ^ -1659953845), eastEdge, wallBlock, wallBlock,
                  (int) ((long) 1316407096 ^ 1316407096) != 0);
            if(assertionsDisabled) {
               throw null;
            }
            // Stone row at offset+1 across 0 to 7. It replaces the middle row of the wall placed
            // just before it.
            fillWithBlocks(flags, box, (int) ((long) -256123181 ^ -256123181), offset + (int) ((long) -1282095134 ^ -1282095133),
                  eastEdge, (int) ((long) 1198095315 ^ 1198095316), offset + (int) ((long) 1749944816 ^ 1749944817),
                  eastEdge, stoneBlock, stoneBlock, (int) ((long) 774251088 ^ 774251088) != 0);
         }
         // westEdge is 0, and this block reads the WEST entry. Here the fixed value is the first
         // coordinate, and the posts vary the third coordinate, sitting at 2 and 5.
         int westEdge = (int) ((long) -1601108835 ^ -1601108835);
         westSide:
         {
            if(current.openSides[Direction.WEST.getIndex()]) {
               if(assertionsDisabled) {
                  throw null;
               }
               // Post at third coordinate 2. -1401716036 ^ -1401716034 equals 1401716035 ^
               // 1401716033, which gives 2.
               fillWithBlocks(flags, box, westEdge, offset, (int) ((long) -1401716036 ^ -1401716034), westEdge,
                     offset + (int) ((long) -401905989 ^ -401905991), (int) ((long) 3409550 ^ 3409548), wallBlock,
                     wallBlock, (int) ((long) 725803609 ^ 725803609) != 0);
               fillWithBlocks(flags, box, westEdge, offset, (int) ((long) -1628951863 ^ -1628951860), westEdge,
                     offset + (int) ((long) 730900120 ^ 730900122),
                     (int) ((long) -1839014595 ^ -1839014600), wallBlock, wallBlock,
                     (int) ((long) -1051443253 ^ -1051443253) != 0);
               // Lintel over third coordinates 3 to 4 at offset+2, matching the NORTH doorway
               // turned onto the other axis.
               fillWithBlocks(flags, box, westEdge, offset + (int) ((long) -1020225138 ^ -1020225140),
                     (int) ((long) -1142313132 ^ -1142313129), westEdge,
                     offset + (int) ((long) -1785006670 ^ -1785006672),
                     (int) ((long) -1352667557 ^ -1352667553), wallBlock, wallBlock,
                     (int) ((long) 1683276331 ^ 1683276331) != 0);
               break westSide;
            }
            // Closed west side: a wall at first coordinate 0 over third coordinates 0 to 7, from
            // offset to offset+2.
            fillWithBlocks(flags, box, westEdge, offset, (int) ((long) -766738616 ^ -766738616), westEdge,
                  offset + (int) ((long) -1589328380 ^ -1589328378), (int) ((long) 1068032477 ^ 1068032474),
                  wallBlock, wallBlock, (int) ((long) -1005286385 ^ -1005286385) != 0);
            if(assertionsDisabled) {
               throw null;
            }
            fillWithBlocks(flags, box, westEdge, offset + (int) ((long) -188923579 ^ -188923580),
                  (int) ((long) -1621929315 ^ -1621929315), westEdge, offset + (int) ((long) 852145134 ^ 852145135),
                  (int) ((long) 1806145330 ^ 1806145333), stoneBlock, stoneBlock,
                  (int) ((long) 1200440420 ^ 1200440420) != 0);
         }
         // lowerEdge works out to 7, and this block reads the EAST entry. It repeats the west
         // layout at first coordinate 7.
         int lowerEdge = (int) ((long) -868193809 ^ -868193816);
         lowerSide:
         {
            if(current.openSides[Direction.EAST.getIndex()]) {
               if(assertionsDisabled) {
                  throw null;
               }
               // Posts at third coordinates 2 and 5, between offset and offset+2.
               fillWithBlocks(flags, box, lowerEdge, offset, (int) ((long) 605985300 ^ 605985302), lowerEdge,
                     offset + (int) ((long) -53248299 ^ -53248297),
                     (int) ((long) -732104493 ^ -732104495), wallBlock, wallBlock,
                     (int) ((long) -491671268 ^ -491671268) != 0);
               fillWithBlocks(flags, box, lowerEdge, offset, (int) ((long) 554181314 ^ 554181319), lowerEdge,
                     offset + (int) ((long) 1243103835 ^ 1243103833),
                     (int) ((long) -996616028 ^ -996616031), wallBlock, wallBlock,
                     (int) ((long) 2037924554 ^ 2037924554) != 0);
               fillWithBlocks(flags, box, lowerEdge, offset + (int) ((long) -1833036263 ^ -1833036261),
                     (int) ((long) 840304758 ^ 840304757), lowerEdge,
                     offset + (int) ((long) 1936104688 ^ 1936104690),
                     (int) ((long) -42383038 ^ -42383034), wallBlock, wallBlock,
                     (int) ((long) -1639379728 ^ -1639379728) != 0);
               break lowerSide;
            }
            // Closed east side: a full wall at first coordinate 7, followed by a stone row at
            // offset+1.
            fillWithBlocks(flags, box, lowerEdge, offset, (int) ((long) -1099090345 ^ -1099090345), lowerEdge,
                  offset + (int) ((long) 1682823825 ^ 1682823827), (int) ((long) 625301458 ^ 625301461),
                  wallBlock, wallBlock, (int) ((long) 1774261322 ^ 1774261322) != 0);
            if(assertionsDisabled) {
               throw null;
            }
            fillWithBlocks(flags, box, lowerEdge, offset + (int) ((long) 1314801878 ^ 1314801879),
                  (int) ((long) -1883018576 ^ -1883018576), lowerEdge, offset + (int) ((long) 755891328 ^ 755891329),
                  (int) ((long) -262487684 ^ -262487685), stoneBlock, stoneBlock,
                  (int) ((long) -591690346 ^ -591690346) != 0);
         }
         // Pass two reuses start, the cell above the root.
         current = start;
         // A step of 4 makes the first pass cover 1 to 3 and the second cover 5 to 7, which leaves
         // 4 to the twelve wall lines. The loop ends once offset reaches 9.
         offset += 4;
      }
      // Works out to 1, because -2044894086 ^ -2044894085 equals 2044894085 ^ 2044894084, so
      // result != 0 is true.
      result = (int) ((long) -2044894086 ^ -2044894085);
      return result != 0;
   }

   /**
    * Returns exactly the exception it is given and does nothing else.
    */
   private static FlowException passThrough(FlowException exception) {
      return exception;
   }

   /**
    * Passes 1, direction, cell, 1, 2, 1 to MazeBuilder. For example, -1692959457 ^ -1692959458
    * equals 1692959456 ^ 1692959457, which gives 1. The random argument is not used.
    */
   public GenomeMutator(Direction direction, MazeCell cell, Random random) {
      super((int) ((long) -2139891726 ^ -2139891725), direction, cell, (int) ((long) -1692959457 ^ -1692959458),
            (int) ((long) 639812280 ^ 639812282), (int) ((long) 1515344503 ^ 1515344502));
   }

   /**
    * Sets nothing itself and relies on MazeBuilder's no-argument constructor. generate
    * dereferences rootCell and its UP neighbor, so both must exist before generate runs on an
    * instance built this way.
    */
   public GenomeMutator() {}
}
