package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.Random;

/**
 * Builds one of two fixed layouts into the given box, chosen by the lowest bit of state. Every
 * coordinate is a literal and the Random argument is never read, so the output depends only on
 * that bit.
 */
public class StructureGenerator3 extends MazeBuilder
{
    private static final long seed = Bootstrap3.forClass( 0x9ce3fbedca9ed410L ^ 0x7a2f4848a366a27aL, 0xf83e7b04cc448696L ^ 0x4996fd676539f11aL, MethodHandles.lookup().lookupClass() ).scale( 0x61aeaa2b6dbf3ba8L ^ 0x61aefe7bcf74c293L );
    private           int     state;
    /**
     * This field is public and writable. While it is true, each build attempt stops with a
     * NullPointerException from throw null before any block is placed.
     */
    public static     boolean assertionsDisabled;

    private static PayloadException wrapError(PayloadException paramPayloadException)
    {
        return paramPayloadException;
    }

    /**
     * State stays 0 here, so generate builds the first layout.
     */
    public StructureGenerator3()
    {
    }

    /**
     * This returns true whatever was built.
     */
    @Override
    public boolean generate( World paramFlags, Random paramRandom, Box paramBow )
    {
        long l = (seed ^ (0xcfb720573d6866c1L ^ 0xcfb74be3d72d3b01L));
        try
        {
            // The constructor masks state to 0 or 1, so only these two values reach the checks
            // below.
            int j = state;
            if ( j == 0 )
            {
                if ( assertionsDisabled ) {
                    throw null;
                }
                // This runs four passes, k = 0..3. Each pass lowers the second coordinate by one
                // and widens the first range by one on each side. k=0 fills 10..12 at height 3 and
                // third coordinate 20; k=3 fills 7..15 at height 0, third coordinate 17..20.
                for ( int k = (int)(-1137754096L ^ -1137754096L); k < (int)(614402182L ^ 614402178L); k++ )
                {
                    fillWithBlocks( paramFlags, paramBow, (int)(1844347379L ^ 1844347385L) - k, (int)(876356445L ^ 876356446L) - k, (int)(-975112419L ^ -975112439L) - k, (int)(623474854L ^ 623474858L) + k, (int)(-1169022815L ^ -1169022814L) - k, (int)(1453558087L ^ 1453558099L), wallBlock, wallBlock, (int)(1180048660L ^ 1180048660L) != 0 );
                }
                fillWithBlocks( paramFlags, paramBow, (int)(796068872L ^ 796068879L), (int)(1810664844L ^ 1810664844L), (int)(-1477553069L ^ -1477553067L), (int)(-444867464L ^ -444867465L), (int)(711651971L ^ 711651971L), (int)(749306414L ^ 749306430L), wallBlock, wallBlock, (int)(-1595910717L ^ -1595910717L) != 0 );
                fillWithBlocks( paramFlags, paramBow, (int)(1255744817L ^ 1255744823L), (int)(-1106290429L ^ -1106290429L), (int)(2041965934L ^ 2041965928L), (int)(253699763L ^ 253699765L), (int)(-1376200248L ^ -1376200245L), (int)(-1873540388L ^ -1873540408L), wallBlock, wallBlock, (int)(-1687838640L ^ -1687838640L) != 0 );
                fillWithBlocks( paramFlags, paramBow, (int)(904388692L ^ 904388676L), (int)(-534055641L ^ -534055641L), (int)(2140243743L ^ 2140243737L), (int)(2037326083L ^ 2037326099L), (int)(-1318730363L ^ -1318730362L), (int)(-1229544623L ^ -1229544635L), wallBlock, wallBlock, (int)(-1444695131L ^ -1444695131L) != 0 );
                fillWithBlocks( paramFlags, paramBow, (int)(1520146500L ^ 1520146499L), (int)(1720919087L ^ 1720919086L), (int)(1353028453L ^ 1353028450L), (int)(907688923L ^ 907688924L), (int)(-2085294546L ^ -2085294545L), (int)(678510136L ^ 678510124L), wallBlock, wallBlock, (int)(-1699725302L ^ -1699725302L) != 0 );
                fillWithBlocks( paramFlags, paramBow, (int)(-616941539L ^ -616941550L), (int)(2064816159L ^ 2064816158L), (int)(-1436221714L ^ -1436221719L), (int)(1825311480L ^ 1825311479L), (int)(1423185817L ^ 1423185816L), (int)(-1402994460L ^ -1402994448L), wallBlock, wallBlock, (int)(-1844156816L ^ -1844156816L) != 0 );
                fillWithBlocks( paramFlags, paramBow, (int)(-2133950276L ^ -2133950277L), (int)(1565449378L ^ 1565449379L), (int)(36552183L ^ 36552177L), (int)(380957299L ^ 380957306L), (int)(1441286552L ^ 1441286555L), (int)(197928792L ^ 197928798L), wallBlock, wallBlock, (int)(-293557852L ^ -293557852L) != 0 );
                fillWithBlocks( paramFlags, paramBow, (int)(-895897718L ^ -895897721L), (int)(1158143809L ^ 1158143808L), (int)(1211307676L ^ 1211307674L), (int)(-1769589106L ^ -1769589119L), (int)(1751064822L ^ 1751064821L), (int)(-912916604L ^ -912916606L), wallBlock, wallBlock, (int)(-890198936L ^ -890198936L) != 0 );
                fillWithBlocks( paramFlags, paramBow, (int)(-4561256L ^ -4561264L), (int)(1784543512L ^ 1784543513L), (int)(-970252018L ^ -970252023L), (int)(1977655452L ^ 1977655445L), (int)(592476016L ^ 592476017L), (int)(1291150052L ^ 1291150051L), wallBlock, wallBlock, (int)(-1743060286L ^ -1743060286L) != 0 );
                fillWithBlocks( paramFlags, paramBow, (int)(804711565L ^ 804711552L), (int)(770438732L ^ 770438733L), (int)(-331058288L ^ -331058281L), (int)(298211478L ^ 298211480L), (int)(-2011622199L ^ -2011622200L), (int)(-1001328878L ^ -1001328875L), wallBlock, wallBlock, (int)(-1682207402L ^ -1682207402L) != 0 );
                fillWithBlocks( paramFlags, paramBow, (int)(-745538702L ^ -745538693L), (int)(-1662573539L ^ -1662573539L), (int)(-1997088031L ^ -1997088028L), (int)(-732099638L ^ -732099641L), (int)(228567925L ^ 228567925L), (int)(644108951L ^ 644108946L), wallBlock, wallBlock, (int)(2127838667L ^ 2127838667L) != 0 );
                // The three pathBlock fills run after the wall fills, so they overwrite any wall
                // cells they overlap.
                fillWithBlocks( paramFlags, paramBow, (int)(-997149982L ^ -997149976L), (int)(-1736278824L ^ -1736278824L), (int)(-907430745L ^ -907430752L), (int)(339422200L ^ 339422196L), (int)(1061842442L ^ 1061842442L), (int)(364815968L ^ 364815975L), pathBlock, pathBlock, (int)(1856460945L ^ 1856460945L) != 0 );
                fillWithBlocks( paramFlags, paramBow, (int)(1570375641L ^ 1570375633L), (int)(-1148894903L ^ -1148894903L), (int)(-1499356584L ^ -1499356590L), (int)(-737910295L ^ -737910303L), (int)(879417588L ^ 879417588L), (int)(-2039707706L ^ -2039707702L), pathBlock, pathBlock, (int)(-1152397116L ^ -1152397116L) != 0 );
                fillWithBlocks( paramFlags, paramBow, (int)(942848454L ^ 942848456L), (int)(365574598L ^ 365574598L), (int)(1405347441L ^ 1405347451L), (int)(-1718402966L ^ -1718402972L), (int)(-948753725L ^ -948753725L), (int)(-2037476984L ^ -2037476988L), pathBlock, pathBlock, (int)(1371015562L ^ 1371015562L) != 0 );
                // m takes 18, 15, 12 and 9, then stops once it falls below 7. Each value opens a
                // pair of spaceBlock cells at first coordinates 6 and 16, second coordinate 3.
                for ( int m = (int)(765757013L ^ 765756999L); m >= (int)(1506059979L ^ 1506059980L); m -= 3 )
                {
                    placeBlock( paramFlags, spaceBlock, (int)(1088156722L ^ 1088156724L), (int)(1224437295L ^ 1224437292L), m, paramBow );
                    placeBlock( paramFlags, spaceBlock, (int)(-1654694356L ^ -1654694340L), (int)(-1364255467L ^ -1364255466L), m, paramBow );
                }
                placeBlock( paramFlags, spaceBlock, (int)(2086167840L ^ 2086167850L), (int)(-1056681410L ^ -1056681410L), (int)(-669285219L ^ -669285225L), paramBow );
                placeBlock( paramFlags, spaceBlock, (int)(-257420089L ^ -257420085L), (int)(-2084336855L ^ -2084336855L), (int)(1038778372L ^ 1038778382L), paramBow );
                placeBlock( paramFlags, spaceBlock, (int)(427243500L ^ 427243494L), (int)(-776643898L ^ -776643898L), (int)(-1871030536L ^ -1871030540L), paramBow );
                placeBlock( paramFlags, spaceBlock, (int)(446122345L ^ 446122341L), (int)(-1713466141L ^ -1713466141L), (int)(75939799L ^ 75939803L), paramBow );
                placeBlock( paramFlags, spaceBlock, (int)(-526964106L ^ -526964098L), (int)(90300422L ^ 90300421L), (int)(-1604325171L ^ -1604325173L), paramBow );
                placeBlock( paramFlags, spaceBlock, (int)(1084708227L ^ 1084708237L), (int)(75414160L ^ 75414163L), (int)(2119188001L ^ 2119188007L), paramBow );
                // Wall and space placements are interleaved. A later call at the same position
                // replaces an earlier one, so this order decides the final block.
                placeBlock( paramFlags, wallBlock, (int)(1258817520L ^ 1258817524L), (int)(-214266949L ^ -214266951L), (int)(491157978L ^ 491157982L), paramBow );
                placeBlock( paramFlags, spaceBlock, (int)(1506481705L ^ 1506481709L), (int)(-2067295578L ^ -2067295577L), (int)(498024486L ^ 498024482L), paramBow );
                placeBlock( paramFlags, wallBlock, (int)(-2141450313L ^ -2141450317L), (int)(-1122060163L ^ -1122060163L), (int)(-366823921L ^ -366823925L), paramBow );
                placeBlock( paramFlags, wallBlock, (int)(-764562832L ^ -764562846L), (int)(497869456L ^ 497869458L), (int)(586888433L ^ 586888437L), paramBow );
                placeBlock( paramFlags, spaceBlock, (int)(1911156423L ^ 1911156437L), (int)(-710827956L ^ -710827955L), (int)(1456559455L ^ 1456559451L), paramBow );
                placeBlock( paramFlags, wallBlock, (int)(1577795434L ^ 1577795448L), (int)(1243442816L ^ 1243442816L), (int)(331290450L ^ 331290454L), paramBow );
                placeBlock( paramFlags, wallBlock, (int)(-167510613L ^ -167510609L), (int)(-575757680L ^ -575757678L), (int)(-1753783032L ^ -1753783014L), paramBow );
                placeBlock( paramFlags, spaceBlock, (int)(955330874L ^ 955330878L), (int)(-38059865L ^ -38059866L), (int)(1348030808L ^ 1348030794L), paramBow );
                placeBlock( paramFlags, wallBlock, (int)(-742235741L ^ -742235737L), (int)(-371970214L ^ -371970214L), (int)(1390520030L ^ 1390520012L), paramBow );
                placeBlock( paramFlags, wallBlock, (int)(10269416L ^ 10269434L), (int)(-2024308600L ^ -2024308598L), (int)(-827813020L ^ -827813002L), paramBow );
                placeBlock( paramFlags, spaceBlock, (int)(-1210679213L ^ -1210679231L), (int)(1799639295L ^ 1799639294L), (int)(129028470L ^ 129028452L), paramBow );
                placeBlock( paramFlags, wallBlock, (int)(-110742197L ^ -110742183L), (int)(587050861L ^ 587050861L), (int)(-488793900L ^ -488793914L), paramBow );
                placeBlock( paramFlags, wallBlock, (int)(-1803815371L ^ -1803815364L), (int)(1024135617L ^ 1024135622L), (int)(907457145L ^ 907457133L), paramBow );
                placeBlock( paramFlags, wallBlock, (int)(1336391546L ^ 1336391543L), (int)(-409269801L ^ -409269808L), (int)(1651531024L ^ 1651531012L), paramBow );
                // These two wall fills come after the single placements above, so within their
                // ranges they win over any spaceBlock set there.
                fillWithBlocks( paramFlags, paramBow, (int)(985319065L ^ 985319071L), (int)(1199775191L ^ 1199775191L), (int)(-893873530L ^ -893873517L), (int)(1222849133L ^ 1222849130L), (int)(-1431870885L ^ -1431870881L), (int)(-1273270474L ^ -1273270493L), wallBlock, wallBlock, (int)(1402228893L ^ 1402228893L) != 0 );
                fillWithBlocks( paramFlags, paramBow, (int)(959178549L ^ 959178554L), (int)(-1200159809L ^ -1200159809L), (int)(205177656L ^ 205177645L), (int)(-1037624963L ^ -1037624979L), (int)(447129592L ^ 447129596L), (int)(343558888L ^ 343558909L), wallBlock, wallBlock, (int)(-584539141L ^ -584539141L) != 0 );
                // The entity is added last, at (11, 2, 16), after every block of this layout is in
                // place.
                spawnEntity( paramFlags, paramBow, (int)(-472832843L ^ -472832834L), (int)(-55167008L ^ -55167006L), (int)(-107221341L ^ -107221325L) );
            }
            else
            {
                j = state;
                if ( assertionsDisabled ) {
                    throw null;
                }
                // Given the mask, state 1 is the only value that reaches this branch.
                if ( j == (int)(1300950003L ^ 1300950002L) )
                {
                    fillWithBlocks( paramFlags, paramBow, (int)(1423929753L ^ 1423929744L), (int)(1076180184L ^ 1076180187L), (int)(-1749552436L ^ -1749552418L), (int)(1285832650L ^ 1285832647L), (int)(-1072406220L ^ -1072406217L), (int)(-704373098L ^ -704373118L), wallBlock, wallBlock, (int)(272266009L ^ 272266009L) != 0 );
                    fillWithBlocks( paramFlags, paramBow, (int)(228887946L ^ 228887939L), (int)(-2031879250L ^ -2031879250L), (int)(620769179L ^ 620769161L), (int)(-190123684L ^ -190123691L), (int)(-460130265L ^ -460130267L), (int)(1094421348L ^ 1094421366L), wallBlock, wallBlock, (int)(1224495350L ^ 1224495350L) != 0 );
                    fillWithBlocks( paramFlags, paramBow, (int)(-1347666534L ^ -1347666537L), (int)(-1274472416L ^ -1274472416L), (int)(2066390769L ^ 2066390755L), (int)(-466163852L ^ -466163847L), (int)(1582167222L ^ 1582167220L), (int)(171690422L ^ 171690404L), wallBlock, wallBlock, (int)(356543862L ^ 356543862L) != 0 );
                    // Column start values: first coordinate 9, third 20, middle height 5.
                    int i1 = (int)(-1460374432L ^ -1460374423L);
                    int i2 = (int)(1835229787L ^ 1835229775L);
                    int i3 = (int)(722562406L ^ 722562403L);
                    // Two passes. Each builds wall at height 6, space at 5 and wall at 4. The
                    // first pass uses first coordinate 9; i1 is then set to 13, so the second pass
                    // uses 13.
                    for ( int i4 = (int)(-896678403L ^ -896678403L); i4 < (int)(1224754176L ^ 1224754178L); i4++ )
                    {
                        placeBlock( paramFlags, wallBlock, i1, i3 + (int)(164296346L ^ 164296347L), i2, paramBow );
                        placeBlock( paramFlags, spaceBlock, i1, i3, i2, paramBow );
                        placeBlock( paramFlags, wallBlock, i1, i3 - (int)(-29791963L ^ -29791964L), i2, paramBow );
                        // This is an assignment, not an increment, so a third pass would also use
                        // 13.
                        i1 = (int)(-1126033418L ^ -1126033413L);
                    }
                    fillWithBlocks( paramFlags, paramBow, (int)(719885640L ^ 719885647L), (int)(617252598L ^ 617252597L), (int)(-137497407L ^ -137497402L), (int)(-325521952L ^ -325521937L), (int)(407055827L ^ 407055824L), (int)(1338827120L ^ 1338827134L), wallBlock, wallBlock, (int)(1121663833L ^ 1121663833L) != 0 );
                    // Two passes, at first coordinates 10 and 12. Each pass lays two wall strips
                    // and then opens four single cells in that plane.
                    i1 = (int)(955722851L ^ 955722857L);
                    int i5 = (int)(1426116404L ^ 1426116404L);
                    for ( ; i5 < (int)(1508830830L ^ 1508830828L);  i5++ )
                    {
                        fillWithBlocks( paramFlags, paramBow, i1, (int)(148613251L ^ 148613251L), (int)(-1423800994L ^ -1423801004L), i1, (int)(2112633689L ^ 2112633695L), (int)(-761103081L ^ -761103075L), wallBlock, wallBlock, (int)(951187565L ^ 951187565L) != 0 );
                        fillWithBlocks( paramFlags, paramBow, i1, (int)(314248987L ^ 314248987L), (int)(-1909487479L ^ -1909487483L), i1, (int)(-1520551006L ^ -1520551004L), (int)(-1534201912L ^ -1534201916L), wallBlock, wallBlock, (int)(-2007254714L ^ -2007254714L) != 0 );
                        placeBlock( paramFlags, spaceBlock, i1, (int)(-986056024L ^ -986056024L), (int)(1365227521L ^ 1365227531L), paramBow );
                        placeBlock( paramFlags, spaceBlock, i1, (int)(2075444890L ^ 2075444890L), (int)(1242901005L ^ 1242900993L), paramBow );
                        placeBlock( paramFlags, spaceBlock, i1, (int)(-2093753251L ^ -2093753255L), (int)(2115241495L ^ 2115241501L), paramBow );
                        placeBlock( paramFlags, spaceBlock, i1, (int)(-1460407051L ^ -1460407055L), (int)(-1249570991L ^ -1249570979L), paramBow );
                        i1 = (int)(-542858227L ^ -542858239L);
                    }
                    // Two passes, at first coordinates 8 and 14, each laying two wall strips.
                    i1 = (int)(137319383L ^ 137319391L);
                    int i6 = (int)(-11957464L ^ -11957464L);
                    while ( i6 < (int)(-1547918848L ^ -1547918846L) )
                    {
                        fillWithBlocks( paramFlags, paramBow, i1, (int)(-1970080206L ^ -1970080206L), (int)(-1486953163L ^ -1486953166L), i1, (int)(-972031288L ^ -972031286L), (int)(1907903381L ^ 1907903378L), wallBlock, wallBlock, (int)(1682635637L ^ 1682635637L) != 0 );
                        fillWithBlocks( paramFlags, paramBow, i1, (int)(669365235L ^ 669365235L), (int)(1700655931L ^ 1700655925L), i1, (int)(379122671L ^ 379122669L), (int)(1163358048L ^ 1163358062L), wallBlock, wallBlock, (int)(1483025585L ^ 1483025585L) != 0 );
                        i1 = (int)(-1375068708L ^ -1375068718L);
                        i6++;
                    }
                    // The path fills come after the wall strips, so they overwrite walls where
                    // they overlap.
                    fillWithBlocks( paramFlags, paramBow, (int)(-467764188L ^ -467764180L), (int)(-1060557300L ^ -1060557297L), (int)(217688314L ^ 217688306L), (int)(-303977182L ^ -303977174L), (int)(294235341L ^ 294235342L), (int)(-2098976436L ^ -2098976447L), pathBlock, pathBlock, (int)(681107796L ^ 681107796L) != 0 );
                    fillWithBlocks( paramFlags, paramBow, (int)(-1598268289L ^ -1598268303L), (int)(-2144326504L ^ -2144326501L), (int)(-1807322093L ^ -1807322085L), (int)(915785401L ^ 915785399L), (int)(-1534845081L ^ -1534845084L), (int)(1958816252L ^ 1958816241L), pathBlock, pathBlock, (int)(-1763132100L ^ -1763132100L) != 0 );
                    // This layout's entity is placed at (11, 5, 13), again after all blocks.
                    spawnEntity( paramFlags, paramBow, (int)(1471733410L ^ 1471733417L), (int)(-554375062L ^ -554375057L), (int)(213628393L ^ 213628388L) );
                }
            }
            // i becomes 1, so every path that builds returns true.
            int i = (int)(637755731L ^ 637755730L);
            return (i & 1) != 0;
        }
        catch ( PayloadException localPayloadException )
        {
            // wrapError returns its argument, so the caught exception is rethrown unchanged.
            throw wrapError( localPayloadException );
        }
    }

    /**
     * Only the lowest bit of paramInt is kept. For example 6 gives 0, 7 gives 1, and -1 gives 1.
     */
    public StructureGenerator3(Direction paramDirection, Box paramBow, int paramInt )
    {
        super( paramDirection, paramBow );
        // only the lowest bit selects the layout variant
        state = (paramInt & (int)(-1726170615L ^ -1726170616L));
    }
}
