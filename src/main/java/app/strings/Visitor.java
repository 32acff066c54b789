/*
 * Draws a vertex builder's contents through legacy OpenGL client-side arrays. render walks the
 * builder's vertex format elements and points the position, texture-coordinate, color and normal
 * arrays into the shared byte buffer. Each pointer starts at the element's offset and uses the
 * format's total length as stride. It then issues one draw and disables the same arrays in a
 * second pass. When a Dispatcher method is available, that pass hands each element to
 * Dispatcher.dispatch instead.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.opengl.GL11;

public class Visitor {

    private static final long key = Bootstrap3.create(0xc24d420a86d3a62dL ^ 0xeff596e5cfa63d64L, 0xfc5fc6c5153ff9c8L ^ 0xeb1644eeddd49d64L, MethodHandles.lookup().lookupClass()).scale(0x7707895a9f561f4dL ^ 0x7707e02ff63be3d8L);

    /**
     * Returns its argument unchanged so callers can write throw rethrow(e) and rethrow the same
     * exception.
     */
    private static PayloadException rethrow(PayloadException e) {
        return e;
    }

    /**
     * Returns count as given; when count is zero or negative no GL call is made and only
     * builder.flush() runs.
     */
    public int render(BufferBuilder builder, final int count) {
        long keyMix = key ^ (0x51a6909242a36fe0L ^ 0x51a6f9da0732f75cL);
        try {
            if (count > 0) {
                VertexFormat format = builder.getAttributes();
                int totalLength = format.getTotalLength();
                ByteBuffer buffer = builder.getByteBuffer();
                List elements = format.getElements();
                Iterator it = elements.iterator();
                // Availability is read once before the loops, so every element in a pass takes the
                // same route, dispatched or inline.
                boolean hasCipherString = Dispatcher.cipherStringMethod.isAvailable();
                boolean hasDelay = Dispatcher.delayedMethod.isAvailable();

                // Set up the client state for every element, unless the dispatcher takes it over
                while (it.hasNext()) {
                    Slot6 element = (Slot6) it.next();
                    Slot6.Mode mode = element.getMode();
                    if (hasCipherString) {
                        ReflectMethod method = Dispatcher.cipherStringMethod;
                        Object[] args = new Object[3];
                        args[0] = element;
                        args[1] = totalLength;
                        args[2] = buffer;
                        // The continue skips the inline GL setup below, so a dispatched element
                        // never gets both.
                        Dispatcher.dispatch(mode, method, args);
                        continue;
                    }

                    int glType = element.getType().getGlConstant();
                    int level = element.getLevel();

                    switch (mode) {
                        case POSITION:
                            // With stride totalLength, an element at offset 12 in a 28-byte format
                            // is read at bytes 12, 40, 68 for vertices 0, 1, 2.
                            buffer.position(element.getOffset());
                            GL11.glVertexPointer(element.getElementCount(), glType, totalLength, buffer);
                            GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
                            break;
                        case UV:
                            buffer.position(element.getOffset());
                            // Texture-coordinate arrays belong to the active texture unit, so the
                            // unit is switched to the base unit plus the element's level and then
                            // restored to the base unit for later state.
                            OpenGlHelper.setActiveTexture(OpenGlHelper.textureUnit + level);
                            GL11.glTexCoordPointer(element.getElementCount(), glType, totalLength, buffer);
                            GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                            OpenGlHelper.setActiveTexture(OpenGlHelper.textureUnit);
                            break;
                        case COLOR:
                            buffer.position(element.getOffset());
                            GL11.glColorPointer(element.getElementCount(), glType, totalLength, buffer);
                            GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
                            break;
                        case NORMAL:
                            buffer.position(element.getOffset());
                            // Normals take no component count here; GL always reads three per
                            // vertex.
                            GL11.glNormalPointer(glType, totalLength, buffer);
                            GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
                            break;
                        default:
                            break;
                    }
                }

                // Only one of three draw routes runs: the builder's own quad flush, MeshBatch when
                // Config is enabled, or a plain glDrawArrays.
                if (builder.hasQuads()) {
                    builder.flushQuads();
                } else if (Config.isEnabled()) {
                    MeshBatch.drawArrays(builder.getPrimitiveType(), 0, builder.getQuadCount(), builder);
                } else {
                    // Draws getQuadCount() vertices starting from the first one in the buffer.
                    GL11.glDrawArrays(builder.getPrimitiveType(), 0, builder.getQuadCount());
                }

                // Tear the client state down again
                Iterator it2 = elements.iterator();
                while (it2.hasNext()) {
                    Slot6 element = (Slot6) it2.next();
                    Slot6.Mode mode = element.getMode();
                    // hasDelay is checked independently of hasCipherString, so setup and teardown
                    // can take different routes for the same element.
                    if (hasDelay) {
                        ReflectMethod method = Dispatcher.delayedMethod;
                        Object[] args = new Object[3];
                        args[0] = element;
                        args[1] = totalLength;
                        args[2] = buffer;
                        Dispatcher.dispatch(mode, method, args);
                        continue;
                    }

                    int level = element.getLevel();

                    switch (mode) {
                        case POSITION:
                            GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
                            break;
                        case UV:
                            // Uses the same unit switch as in setup, so the array disabled is the
                            // one enabled earlier for this level.
                            OpenGlHelper.setActiveTexture(OpenGlHelper.textureUnit + level);
                            GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                            OpenGlHelper.setActiveTexture(OpenGlHelper.textureUnit);
                            break;
                        case COLOR:
                            GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
                            // The current color is reset after the color array is disabled.
                            GlStateManager.resetColor();
                            break;
                        case NORMAL:
                            GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
                            break;
                        default:
                            break;
                    }
                }
            }

            // Runs for any count, including when the drawing block was skipped.
            builder.flush();
            return count;
        }
        catch (PayloadException e) {
            throw rethrow(e);
        }
    }
}
