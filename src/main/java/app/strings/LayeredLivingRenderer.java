/*
 * Renders a living entity with either a walking-legs model or a head-and-body model, choosing on
 * each call by entity.isVillager(). The constructor builds two layer lists from the same starting
 * layers. One keeps the armor layer and the inherited first layer. The other moves a skull layer
 * onto the head-and-body model's head and replaces armor with a shadow layer. Each doRender first
 * calls updateLayers to point the shared model and layer fields at the matching set, so those
 * fields are rewritten every frame. Both texture identifiers come from strings decrypted once in
 * the static initializer.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.lang.invoke.MethodHandles;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LayeredLivingRenderer extends BillboardRenderer
{
    /**
     * Read once when the class loads for this class; the cipher key in the static block is derived
     * from it by XOR.
     */
    private static final long keySeed = Bootstrap3.of(0x2cd68b02c85125cbL ^ 0xae465dba4bf15e40L,
            0x2de15926e7dda634L ^ 0x167caa35dce87092L, MethodHandles.lookup().lookupClass())
            .get(0x97302bea8f76fe6dL ^ 0x9730f50677c2a982L);
    /**
     * Assigned only in the static block, like saddleTexture; getTexture picks between them by
     * isVillager.
     */
    private static final ResourceIdentifier normalTexture;
    private static final ResourceIdentifier saddleTexture;
    private final RenderContext defaultModel2;
    private final HeadAndBodyModel modelHolder;
    /**
     * Layer list used for villager entities; layerCopy holds the list for every other entity.
     */
    private final List layers2;
    private final List layerCopy;
    


    public LayeredLivingRenderer(EntityRenderManager renderManagerIn)
    {
        super(renderManagerIn, new WalkingLegsModel(), 0.5F, 1.0F);
    	// Taken before any layer is added, so it is the first layer set up by the superclass; the
    	// list must be non-empty here or get(0) throws.
    	RenderLayer layer0 = (RenderLayer)layers.get(0);
        defaultModel2 = super.model;
        modelHolder = new HeadAndBodyModel();
        
        addLayer(new ItemHoldRenderer(this));
        
        ArmorLayerRenderer armorLayer = new ArmorLayerRenderer(this)
        {
            @Override
            protected void initModels()
            {
                this.altModel = new WalkingLegsModel(0.5F, true);
                this.normalModel = new WalkingLegsModel(1.0F, true);
            }
        };
        
        addLayer(armorLayer);
        
        // Snapshot taken after the armor layer is added but before the skull swap, so the
        // non-villager list keeps armor and the original first layer.
        layerCopy = Lists.newArrayList(this.layers);

        if(layer0 instanceof SkullItemLayer)
        {
            removeLayer(layer0);
            addLayer(new SkullItemLayer(modelHolder.head));
        }

        // Because this runs after the snapshot, only the villager list loses the armor layer.
        removeLayer(armorLayer);
        addLayer(new ShadowLayer(this));

        this.layers2 = Lists.newArrayList(this.layers);
    }

    public void doRender(EntityHost entity, double x, double y, double z, float entityYaw, float partialTicks)
    {
        // Must run before super.doRender, which reads the model and layers chosen here.
        this.updateLayers(entity);
        super.doRender(entity, x, y, z, entityYaw, partialTicks);
    }



    protected void applyBodyRotation(EntityHost entityLiving, float ageInTicks, float rotationYaw, float partialTicks)
    {
        if (entityLiving.isShaking())
        {
            // Adds a wobble of up to π/4 ≈ 0.785 either way; at ticksExisted 0 the cosine is 1,
            // which adds +0.785.
            rotationYaw += (float)(Math.cos((double)entityLiving.ticksExisted * 3.25D) * Math.PI * 0.25D);
        }

        // Calls the superclass version directly, so the applyDeathRotation override below, which
        // forwards here, does not recurse.
        super.applyDeathRotation(entityLiving, ageInTicks, rotationYaw, partialTicks);
    }



    private void updateLayers(EntityHost entity)
    {
        if (entity.isVillager())
        {
            ((LivingEntityRenderer) this).model = this.modelHolder;
            this.layers = this.layers2;
        }
        else
        {
            ((LivingEntityRenderer) this).model = this.defaultModel2;
            this.layers = this.layerCopy;
        }

        // Copies the model just written through the LivingEntityRenderer cast into the field
        // reached through this, so both stay in step.
        this.model = (RenderContext)((LivingEntityRenderer) this).model;
    }

    protected ResourceIdentifier getTexture(EntityHost entity)
    {
    	long key = keySeed ^ (0x1a4f60ad4d928f24L ^ 0x1a4f648e61247d57L);

    	if(entity.isVillager())
    	{
    		return saddleTexture;
    	}
    	else
    	{
    		return normalTexture;
    	}
    }

    @Override
    protected ResourceIdentifier getEntityTexture(Entity2 entity)
    {
        return this.getTexture((EntityHost)entity);
    }

    @Override
    protected void applyDeathRotation(LivingEntity entityLiving, float ageInTicks, float rotationYaw, float partialTicks)
    {
        this.applyBodyRotation((EntityHost)entityLiving, ageInTicks, rotationYaw, partialTicks);
    }

    @Override
    public void doRender(LivingEntity entity, double x, double y, double z, float entityYaw, float partialTicks)
    {
        this.doRender((EntityHost)entity, x, y, z, entityYaw, partialTicks);
    }

    public void doRender(Creature entity, double x, double y, double z, float entityYaw, float partialTicks)
    {
        this.doRender((EntityHost)entity, x, y, z, entityYaw, partialTicks);
    }

    @Override
    protected ResourceIdentifier getTextureFor(Creature entity)
    {
        return this.getTexture((EntityHost)entity);
    }

    static
    {
    	try
    	{
    		long key = keySeed ^ (0xf24b00d4b1f9bd97L ^ 0xf24b780407594cecL);
            Cipher cipher = Cipher.getInstance(new String(new byte []{68,69,83,47,67,66,67,47,80,75,67,83,53,80,97,100,100,105,110,103}));
            String encrypted = new String(new byte []{}, java.nio.charset.StandardCharsets.ISO_8859_1);

            // Splits the derived key into eight bytes, most significant first, and opens the
            // cipher in decrypt mode (2) with a zero IV.
            cipher.init(2, SecretKeyFactory.getInstance(new String(new byte []{68,69,83})).generateSecret(new DESKeySpec(new byte[]{(byte) (key >>> 56), (byte) (key << 8 >>> 56), (byte) (key << 16 >>> 56), (byte) (key << 24 >>> 56), (byte) (key << 32 >>> 56), (byte) (key << 40 >>> 56), (byte) (key << 48 >>> 56), (byte) (key << 56 >>> 56)})), new IvParameterSpec(new byte[8]));
    	
    		int len = encrypted.length();
            int posInit = -1;
            int subLen = 48;
            // pos starts at -1 so the first ++pos gives index 0; the first chunk is 48 characters,
            // indices 0 to 47, and leaves pos at 48.
            int pos = posInit;
            
            String[] decoded = new String[2];
            
            int i = 0;

            // each following chunk's length is stored in the character right after the previous chunk
            while(true)
            {
            	// Each chunk is decrypted, decoded and interned; ++pos skips the length character
            	// read on the previous pass, so with a length char at 48 the second chunk starts
            	// at 49.
            	decoded[i++] = decodeBytes16(cipher.doFinal(encrypted.substring(++pos, (pos += subLen)).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1))).intern();
            		
                
            	
            	// Stops once a chunk ends at or past the end of the input; decoded has only two
            	// slots.
            	if(pos >= len)
                {
                    break;
                }

            	subLen = encrypted.charAt(pos);
            }
            
            // The second decoded string becomes the normal texture and the first the saddle
            // texture.
            ResourceIdentifier normal = new ResourceIdentifier(decoded[1]);
            ResourceIdentifier saddle = new ResourceIdentifier(decoded[0]);

            normalTexture = normal;

            saddleTexture = saddle;
        }
        catch(Throwable t)
        {
            // From a static initializer the rethrown exception reaches callers as
            // ExceptionInInitializerError unless it is an Error.
            throw sneakyThrow(t);
        }
    }
       
    /**
     * Decodes one-, two- and three-byte sequences into one char each, so the char array never
     * needs more than str.length slots.
     */
    private static String decodeBytes16(byte[] str) 
    { 
    	
    	int i = 0;
        int j = 0;
        char[] carr = new char[str.length]; 
        int c; 
     
        while (i < str.length) 
        { 
        	c = str[i] & 0xff;
            
        	if (c < 0xc0) //single byte
        	{ 
                carr[j++] = (char) c; 
        	} 
        	else if (c < 0xe0) //110xxxxx
        	{ 
                // Example: 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                carr[j++] = (char) ((c & 0x1f) << 6 | (char) (str[++i] & 0x3f)); 
        	} 
        	else if (i < str.length - 2) //1110xxxx //First byte of 3-byte seq.
        	{ 
                // Example: 0xE2 0x82 0xAC gives 0x2000 | 0x80 | 0x2C = 0x20AC; a lead byte of 0xE0
                // or above with fewer than two bytes left emits nothing.
                carr[j++] = (char) ((c & 0x0f) << 12 | (char) ((str[++i] & 0x3f) << 6) | (char) (str[++i] & 0x3f)); 
        	} 
            // Moves past the last byte consumed by whichever branch ran.
            ++i; 
        }
    
        return new String(carr, 0, j); 
    } 

    // rethrows any throwable without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as an unchecked type at the call site, so checked throwables need no
        // throws clause; the return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
