/*
 * Computes smoothed per-vertex light for one face of a block: computeVertexLighting samples packed
 * light and ambient-occlusion values from the four side neighbors and, conditionally, the four
 * diagonal ones, then fills the four-slot cornerLight and cornerColor arrays. Those arrays are
 * instance state overwritten by every call, and the static getters hand out the arrays themselves,
 * so a caller reads them after a call and before the next call on the same instance.
 * averageNonZero and blendColor combine packed values whose two 8-bit channels sit at bits 16-23
 * and 0-7.
 */
package app.strings;

import java.util.BitSet;

public class SmoothLighting
{
    /**
     * AO-weighted shade for each of the four vertices, slot chosen by CornerIndex for the face
     * direction; every slot is rewritten on each computeVertexLighting call.
     */
    private final float[] cornerLight = new float[ 4 ];
    /**
     * Packed light per vertex, channels in bits 16-23 and 0-7, in the same slot order as
     * cornerLight.
     */
    private final int[] cornerColor = new int[ 4 ];

    public SmoothLighting()
    {
    }

    public SmoothLighting( Emitter emitter )
    {
    }

    public void computeVertexLighting(
        WorldAccess world,
        Block block,
        BlockPos pos,
        Direction dir,
        float[] aoLevels,
        BitSet captured
    )
    {
        // Bit 0 of captured moves the sampling plane one step out along dir; otherwise the side
        // neighbors are taken around pos itself. The same bit also picks the center AO source and
        // forces the forward block's light into averageLightCenter.
        BlockPos neighborCenter = captured.get( 0 )
            ? pos.offsetByDirection( dir )
            : pos;
        NeighborTable nb = NeighborTable.forDirection( dir );
        BlockPos posTop = neighborCenter.offsetByDirection( nb.sides[ 0 ] );
        BlockPos posBot = neighborCenter.offsetByDirection( nb.sides[ 1 ] );
        BlockPos posRight = neighborCenter.offsetByDirection( nb.sides[ 2 ] );
        BlockPos posLeft = neighborCenter.offsetByDirection( nb.sides[ 3 ] );
        int lightTop = block.getPackedLight( world, posTop );
        int lightBot = block.getPackedLight( world, posBot );
        int lightRight = block.getPackedLight( world, posRight );
        int lightLeft = block.getPackedLight( world, posLeft );
        float aoTop = Emitter.normalizeAo( world.getInventory( posTop ).getState().getAo() );
        float aoBot = Emitter.normalizeAo( world.getInventory( posBot ).getState().getAo() );
        float aoRight = Emitter.normalizeAo( world.getInventory( posRight ).getState().getAo() );
        float aoLeft = Emitter.normalizeAo( world.getInventory( posLeft ).getState().getAo() );
        // Each flag tests whether the block one step along dir from a side neighbor is a full
        // cube; the flags decide below which diagonal corners get their own samples.
        boolean opqTop = world.getInventory( posTop.offsetByDirection( dir ) ).getState().isFullCube();
        boolean opqBot = world.getInventory( posBot.offsetByDirection( dir ) ).getState().isFullCube();
        boolean opqRight = world.getInventory( posRight.offsetByDirection( dir ) ).getState().isFullCube();
        boolean opqLeft = world.getInventory( posLeft.offsetByDirection( dir ) ).getState().isFullCube();
        float aoTL;
        float aoBL;
        float aoBR;
        float aoTR;
        int lightTL;
        int lightBL;
        int lightBR;
        int lightTR;
        // A diagonal corner is only sampled when one of its two sides lets it through
        if ( opqRight || opqTop )
        {
            BlockPos ctr = posTop.offsetByDirection( nb.sides[ 2 ] );
            aoTR = Emitter.normalizeAo( world.getInventory( ctr ).getState().getAo() );
            lightTR = block.getPackedLight( world, ctr );
        }
        else
        {
            // With neither adjacent flag set, the diagonal repeats the top values, so the top
            // sample counts twice in that quadrant's averages.
            aoTR = aoTop;
            lightTR = lightTop;
        }
        if ( opqLeft || opqTop )
        {
            BlockPos ctl = posTop.offsetByDirection( nb.sides[ 3 ] );
            aoTL = Emitter.normalizeAo( world.getInventory( ctl ).getState().getAo() );
            lightTL = block.getPackedLight( world, ctl );
        }
        else
        {
            aoTL = aoTop;
            lightTL = lightTop;
        }
        if ( opqRight || opqBot )
        {
            BlockPos cbr = posBot.offsetByDirection( nb.sides[ 2 ] );
            aoBR = Emitter.normalizeAo( world.getInventory( cbr ).getState().getAo() );
            lightBR = block.getPackedLight( world, cbr );
        }
        else
        {
            aoBR = aoBot;
            lightBR = lightBot;
        }
        if ( opqLeft || opqBot )
        {
            BlockPos cbl = posBot.offsetByDirection( nb.sides[ 3 ] );
            aoBL = Emitter.normalizeAo( world.getInventory( cbl ).getState().getAo() );
            lightBL = block.getPackedLight( world, cbl );
        }
        else
        {
            aoBL = aoBot;
            lightBL = lightBot;
        }
        int lightCenter = block.getPackedLight( world, pos );

        // Light in front of the face is used unless bit 0 is clear and the block in front is an
        // opaque cube, in which case the light at pos itself stands in.
        int averageLightCenter = captured.get( 0 ) || ! world.getInventory( pos.offsetByDirection( dir ) ).getState().isOpaqueCube()
            ? block.getPackedLight( world, pos.offsetByDirection( dir ) )
            : lightCenter;
        boolean aoCenterFace = captured.get( 0 );
        float aoCenter = Emitter.normalizeAo( ( aoCenterFace ? world.getInventory( neighborCenter ) : world.getInventory( pos ) ).getState().getAo() );
        CornerIndex ci = CornerIndex.forDirection( dir );
        // Bit 1 of captured together with the table's shade flag selects the interpolated path,
        // where each vertex mixes all four quadrant values instead of taking only its own.
        if ( captured.get( 1 ) && nb.shade )
        {
            // Each quadrant weight is the plain mean of four normalized AO values; for example 1,
            // 1, 0.5 and 1 give 0.875.
            float weightTL = ( aoLeft + aoTop + aoTL + aoCenter ) * 0.25F;
            float weightTR = ( aoRight + aoTop + aoTR + aoCenter ) * 0.25F;
            float weightBR = ( aoRight + aoBot + aoBR + aoCenter ) * 0.25F;
            float weightBL = ( aoLeft + aoBot + aoBL + aoCenter ) * 0.25F;
            // Each product multiplies two aoLevels entries chosen by the neighbor table; one
            // vertex's four products weight the four quadrants, so products of 1, 0, 0, 0 make
            // that vertex exactly weightTL.
            float firstTL = aoLevels[ nb.corners[ 0 ].index ] * aoLevels[ nb.corners[ 1 ].index ];
            float firstTR = aoLevels[ nb.corners[ 2 ].index ] * aoLevels[ nb.corners[ 3 ].index ];
            float firstBR = aoLevels[ nb.corners[ 4 ].index ] * aoLevels[ nb.corners[ 5 ].index ];
            float firstBL = aoLevels[ nb.corners[ 6 ].index ] * aoLevels[ nb.corners[ 7 ].index ];
            float secondTL = aoLevels[ nb.edges[ 0 ].index ] * aoLevels[ nb.edges[ 1 ].index ];
            float secondTR = aoLevels[ nb.edges[ 2 ].index ] * aoLevels[ nb.edges[ 3 ].index ];
            float secondBR = aoLevels[ nb.edges[ 4 ].index ] * aoLevels[ nb.edges[ 5 ].index ];
            float secondBL = aoLevels[ nb.edges[ 6 ].index ] * aoLevels[ nb.edges[ 7 ].index ];
            float thirdTL = aoLevels[ nb.faces[ 0 ].index ] * aoLevels[ nb.faces[ 1 ].index ];
            float thirdTR = aoLevels[ nb.faces[ 2 ].index ] * aoLevels[ nb.faces[ 3 ].index ];
            float thirdBR = aoLevels[ nb.faces[ 4 ].index ] * aoLevels[ nb.faces[ 5 ].index ];
            float thirdBL = aoLevels[ nb.faces[ 6 ].index ] * aoLevels[ nb.faces[ 7 ].index ];
            float fourthTL = aoLevels[ nb.others[ 0 ].index ] * aoLevels[ nb.others[ 1 ].index ];
            float fourthTR = aoLevels[ nb.others[ 2 ].index ] * aoLevels[ nb.others[ 3 ].index ];
            float fourthBR = aoLevels[ nb.others[ 4 ].index ] * aoLevels[ nb.others[ 5 ].index ];
            float fourthBL = aoLevels[ nb.others[ 6 ].index ] * aoLevels[ nb.others[ 7 ].index ];
            // Each vertex value is the four quadrant weights blended by that vertex's products,
            // stored under the first to fourth slots that CornerIndex gives for this direction.
            this.cornerLight[ CornerIndex.first( ci ) ] = weightTL * firstTL + weightTR * firstTR + weightBR * firstBR + weightBL * firstBL;
            this.cornerLight[ CornerIndex.second( ci ) ] = weightTL * secondTL + weightTR * secondTR + weightBR * secondBR + weightBL * secondBL;
            this.cornerLight[ CornerIndex.third( ci ) ] = weightTL * thirdTL + weightTR * thirdTR + weightBR * thirdBR + weightBL * thirdBL;
            this.cornerLight[ CornerIndex.fourth( ci ) ] = weightTL * fourthTL + weightTR * fourthTR + weightBR * fourthBR + weightBL * fourthBL;
            int quadLightTL = averageNonZero( lightTL, lightTop, lightLeft, averageLightCenter );
            int quadLightTR = averageNonZero( lightTR, lightTop, lightRight, averageLightCenter );
            int quadLightBR = averageNonZero( lightBR, lightBot, lightRight, averageLightCenter );
            int quadLightBL = averageNonZero( lightBL, lightBot, lightLeft, averageLightCenter );
            // Light is blended with the same products as the shade, so light and AO follow the
            // same interpolation at each vertex.
            this.cornerColor[ CornerIndex.first( ci ) ] = this.blendColor( quadLightTL, quadLightTR, quadLightBR, quadLightBL, firstTL, firstTR, firstBR, firstBL );
            this.cornerColor[ CornerIndex.second( ci ) ] = this.blendColor( quadLightTL, quadLightTR, quadLightBR, quadLightBL, secondTL, secondTR, secondBR, secondBL );
            this.cornerColor[ CornerIndex.third( ci ) ] = this.blendColor( quadLightTL, quadLightTR, quadLightBR, quadLightBL, thirdTL, thirdTR, thirdBR, thirdBL );
            this.cornerColor[ CornerIndex.fourth( ci ) ] = this.blendColor( quadLightTL, quadLightTR, quadLightBR, quadLightBL, fourthTL, fourthTR, fourthBR, fourthBL );
        }
        else
        {
            float weightTL = ( aoLeft + aoTop + aoTL + aoCenter ) * 0.25F;
            float weightTR = ( aoRight + aoTop + aoTR + aoCenter ) * 0.25F;
            float weightBR = ( aoRight + aoBot + aoBR + aoCenter ) * 0.25F;
            float weightBL = ( aoLeft + aoBot + aoBL + aoCenter ) * 0.25F;
            // Without interpolation each vertex takes its own quadrant: TL to first, TR to second,
            // BR to third, BL to fourth.
            this.cornerColor[ CornerIndex.first( ci ) ] = averageNonZero( lightTL, lightTop, lightLeft, averageLightCenter );
            this.cornerColor[ CornerIndex.second( ci ) ] = averageNonZero( lightTR, lightTop, lightRight, averageLightCenter );
            this.cornerColor[ CornerIndex.third( ci ) ] = averageNonZero( lightBR, lightBot, lightRight, averageLightCenter );
            this.cornerColor[ CornerIndex.fourth( ci ) ] = averageNonZero( lightBL, lightBot, lightLeft, averageLightCenter );
            this.cornerLight[ CornerIndex.first( ci ) ] = weightTL;
            this.cornerLight[ CornerIndex.second( ci ) ] = weightTR;
            this.cornerLight[ CornerIndex.third( ci ) ] = weightBR;
            this.cornerLight[ CornerIndex.fourth( ci ) ] = weightBL;
        }
    }

    /**
     * Weighted sum of the two 8-bit channels of four packed values, each channel truncated to int
     * and masked to 8 bits, so a sum of 256 or more wraps (300 becomes 44). The result keeps the
     * input bit layout, with bits 8-15 zero.
     */
    private int blendColor( int l0, int l1, int l2, int l3, float c0, float c1, float c2, float c3 )
    {
        int red = (int) ( (float) ( l0 >> 16 & 255 ) * c0
            + (float) ( l1 >> 16 & 255 ) * c1
            + (float) ( l2 >> 16 & 255 ) * c2
            + (float) ( l3 >> 16 & 255 ) * c3 );
        red &= 255;
        int green = (int) ( (float) ( l0 & 255 ) * c0
            + (float) ( l1 & 255 ) * c1
            + (float) ( l2 & 255 ) * c2
            + (float) ( l3 & 255 ) * c3 );
        green &= 255;
        return red << 16 | green;
    }

    // Zero values fall back to the center value before the four packed values are averaged
    private int averageNonZero( int a, int b, int c, int d )
    {
        // Only a, b and c fall back; d is used as is, so when d is zero the zero entries stay zero
        // and pull the average down.
        if ( a == 0 )
        {
            a = d;
        }

        if ( b == 0 )
        {
            b = d;
        }

        if ( c == 0 )
        {
            c = d;
        }

        // Evaluates as ((a+b+c+d) >> 2) masked with 0x00FF00FF, averaging both channels at once:
        // each low channel sum is at most 1020 so it never carries into bit 16, and the mask drops
        // high-channel bits shifted into bits 14-15. Example: a=0 becomes d=0x00300060; with
        // b=0x00100020 and c=0x00200040 the sum is 0x00900120 and the result 0x00240048.
        return a + b + c + d >> 2 & 16711935;
    }

    /**
     * Returns the live array rather than a copy, so its contents change on the next
     * computeVertexLighting call on the same instance.
     */
    static float[] getCornerLight( SmoothLighting lighting )
    {
        return lighting.cornerLight;
    }

    /**
     * Same sharing as getCornerLight: the array returned is the one the next call overwrites.
     */
    static int[] getCornerColor( SmoothLighting lighting )
    {
        return lighting.cornerColor;
    }
}
