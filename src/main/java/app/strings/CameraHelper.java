/*
 * Tracks the camera for the current frame in static fields. updateCamera reads the current GL
 * modelview and projection matrices and the viewport, and unprojects the screen centre at window
 * depth 0 into cameraOffset. It also derives yaw and pitch trig values from the player's facing.
 * getCameraPosition interpolates an entity's position for a partial tick and adds cameraOffset.
 * getCameraState uses that point to pick the block the camera is in. Until updateCamera has run,
 * cameraOffset is the zero vector and the trig fields are zero.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;

public class CameraHelper 
{
    /**
     * Set by updateCamera from fastSin of the yaw, not its cosine, times a factor chosen by
     * disableOffset; getCosYaw returns it.
     */
    private static float cosYaw;
    private static float cosPitch;
    /**
     * Set by updateCamera from fastCos of the yaw, times the same factor as cosYaw.
     */
    private static float sinYaw;
    private static float lookX;
    private static float lookZ;
	private static boolean assertionsOff;
	private static final long decryptKey = Bootstrap3.create(0xd81c6031f3f5a375L ^ 0xd8e478491d1c25fbL, 0x5e71dc5dc7b46e7fL ^ 0xfb4cbfd306cd49deL, MethodHandles.lookup().lookupClass())
	    			.scale(0x7ea441c599e41ad3L ^ 0x7ea4fd9220f5b444L);

    /**
     * Scratch buffers that every updateCamera call overwrites; objectPos receives the unprojected
     * point that becomes cameraOffset.
     */
    private static final FloatBuffer modelView = DisplayListUtil.createFloatBuffer( -1787670373 ^ -1787670389 );
    private static final FloatBuffer projection = DisplayListUtil.createFloatBuffer( 56674043 ^ 56674027 );
    private static final IntBuffer viewport = DisplayListUtil.createIntBuffer( -418302181 ^ -418302197 );
    private static final FloatBuffer objectPos = DisplayListUtil.createFloatBuffer( 2061243982 ^ 2061243981 );
    /**
     * Starts at the origin, so getCameraPosition gives the plain interpolated position until
     * updateCamera replaces this vector.
     */
    private static Vector3 cameraOffset = new Vector3(0D, 0.0D, 0.0D);

    public static Block getCameraState(World entity, Entity2 camera, float partialTicks)
    {
    	long bwpublic = decryptKey ^ (0x5dff19881dabe11bL ^ 0x5dff52a20691a22cL);
    	// The interpolated eye point, including cameraOffset, decides which block is looked up.
    	final Vector3 cn = getCameraPosition(camera, partialTicks);
        final BlockPos bw = new BlockPos(cn);
        try 
        {
			final BlockState fd = entity.getBlockState(bw);
			Block n = fd.getBlock();
		    // The surface test below only applies when the block's material reports ready;
		    // otherwise the block at the camera is returned as is.
		    if (n.getMaterial().isReady())
		    {     
				if(assertionsOff)	
				{
			    	throw null;
				}

		    	// f lowers the threshold the camera must reach; for RedstoneWireBlock2 it comes
		    	// from the block's age value, so a threshold of i becomes i - f.
		    	float f = 0.0F;
		        if (fd.getBlock() instanceof RedstoneWireBlock2)
		        {
					if(assertionsOff)
					{
						throw null;
					}
				   	f = RedstoneWireBlock2.getBrightnessFraction((Integer)fd.getValue(RedstoneWireBlock2.age)) - 0.11111111F;
				}
		        final int i = bw.getY() + ( 495897891 ^ 495897890 );
		        // above the surface inside the block, the block overhead counts
		        if (cn.y >= (i - f))      	
		         n = entity.getBlockState(bw.stepY()).getBlock();
		    }
		        
		    // n is either the block containing the camera or, if the camera sits at or above the
		    // threshold, the block one step up.
		    return n;
        } 
        catch (PayloadException ca) 
        {
            // rethrow returns its argument unchanged, so the original exception propagates.
            throw rethrow(ca);
        }
	}

	/**
	 * Linear interpolation per axis, e.g. prevPosX 10, posX 12, partialTicks 0.25 gives 10.5, then
	 * cameraOffset.x is added.
	 */
	public static Vector3 getCameraPosition(Entity2 entity, double partialTicks)
	{
			double d0 = entity.prevPosX + (entity.posX - entity.prevPosX) * partialTicks;
	        double d1 = entity.prevPosY + (entity.posY - entity.prevPosY) * partialTicks;
	        double d2 = entity.prevPosZ + (entity.posZ - entity.prevPosZ) * partialTicks;
	        d0 += cameraOffset.x;
	        d1 += cameraOffset.y;
	        d2 += cameraOffset.z;
	        
	        return new Vector3(d0, d1, d2);
	}
	private static PayloadException rethrow(PayloadException failure) 
	{
		return failure;
	}

	/**
     * Yaw of our player's facing.
     */
	public static float getCosYaw() 
	{
		return cosYaw;
	}

    /**
     * Pitch of our player's facing.
     */
	public static float getCosPitch() 
	{
		return cosPitch;
	}

    /**Offset of our player's camera.*/
	public static Vector3 getCameraOffset() 
	{
		// updateCamera assigns a new Vector3 rather than mutating this one, so a reference taken
		// earlier keeps the older offset.
		return cameraOffset;
	}
	
	public static void updateCamera(Player player, boolean disableOffset)
    {
    	long n = decryptKey ^ (0xb61e8ae98310348cL ^ 0xb61ec2b9aa246936L);
        final int bw = Flags.mask();

        // The matrices and viewport must be read before gluUnProject, which takes all three
        // buffers as input.
        GlStateManager.getFloats( 1277582834 ^ 1277580884, modelView);
        GlStateManager.getFloats( -766820632 ^ -766823089, projection);
        GL11.glGetInteger( 1450328964 ^ 1450330150, viewport);
        /* display coordinates of our screen center*/
        float dw = ( viewport.get( 1094037354 ^ 1094037354 ) 
                   + viewport.get( 1297300235 ^ 1297300233 ) ) / ( -940291896L ^ -940291894);
        float dh = ( viewport.get( -972903734 ^ -972903733 ) 
                   + viewport.get( 1324125623 ^ 1324125620 ) ) / ( 424750837L ^ 424750839 );
        // A window depth of 0 maps the screen centre onto the near plane; the result lands in
        // objectPos.
        GLU.gluUnProject(dw, dh, 0f, modelView, projection, viewport, objectPos);
        /* coordinates of the camera (center of our screen on the near plane) */
        cameraOffset = new Vector3(objectPos.get( 466001543 ^ 466001543 ), 
                                objectPos.get( 1391351003 ^ 1391351002 ), 
                                objectPos.get( -1032947092 ^ -1032947090 ));
        // m is one of two constants chosen by disableOffset; it scales the four facing values
        // computed below.
        int m = (disableOffset ? ( 371721552 ^ 371721553 ) 
                                : ( 467537806 ^ 467537806 ) 
                        );
        if ((bw != 0 || disableOffset) && assertionsOff)
        {
            throw null;
        }

        /* determines the direction the player is facing */
        float pitch = player.pitch;
        float yaw = player.yaw;
        // Degrees become radians via π/180; e.g. yaw 90 gives π/2, so this cos term is about 0 and
        // the sin term for cosYaw about 1.
        sinYaw = MathHelper.fastCos( yaw * 3.1415927F / 180.0F) * (( -382739749 ^ -382739750 ) - m * ( -104244005  ^  -104244007 ) );
        cosYaw = MathHelper.fastSin( yaw * 3.1415927F / 180.0F) * (( 1864306705 ^ 1864306704 ) - m * ( -1722838990 ^ -1722838992) );
        // Both look components carry the sine of the pitch, so at pitch 0 lookX and lookZ are 0.
        lookX = -cosYaw * MathHelper.fastSin(pitch * 3.1415927F / 180.0F) * (( -1811362028 ^ -1811362027 ) - m * ( -485295226 ^ -485295228 ) );
        lookZ = sinYaw * MathHelper.fastSin(pitch * 3.1415927F / 180.0F) * (( -2111012592 ^ -2111012591 ) - m * ( 1429890541 ^ 1429890543 ) );
        // Unlike the values above, cosPitch is not scaled by the m-dependent factor.
        cosPitch = MathHelper.fastCos(pitch * 3.1415927F / 180.0F);
    }

	public static float getSinYaw() 
	{
		return sinYaw;
	}

	public static float getLookX() 
	{
		return lookX;
	}

	public static float getLookZ() 
	{
		return lookZ;
	}		
}
