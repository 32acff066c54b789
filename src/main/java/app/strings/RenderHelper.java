package app.strings;

import org.lwjgl.opengl.GL11;

public class RenderHelper
{
    public static void drawBoxOutline(BoundingBox bb)
    {
        GL11.glBegin(GL11.GL_LINES);
        GL11.glVertex3d(bb.minX, bb.minY, bb.minZ);
        GL11.glVertex3d(bb.maxX, bb.minY, bb.minZ);
        GL11.glVertex3d(bb.minX, bb.minY, bb.minZ);
        GL11.glVertex3d(bb.minX, bb.maxY, bb.minZ);
        GL11.glVertex3d(bb.maxX, bb.minY, bb.minZ);
        GL11.glVertex3d(bb.maxX, bb.maxY, bb.minZ);
        GL11.glVertex3d(bb.minX, bb.maxY, bb.minZ);
        GL11.glVertex3d(bb.maxX, bb.maxY, bb.minZ);
        GL11.glVertex3d(bb.minX, bb.minY, bb.maxZ);
        GL11.glVertex3d(bb.maxX, bb.minY, bb.maxZ);
        GL11.glVertex3d(bb.minX, bb.minY, bb.maxZ);
        GL11.glVertex3d(bb.minX, bb.maxY, bb.maxZ);
        GL11.glVertex3d(bb.maxX, bb.minY, bb.maxZ);
        GL11.glVertex3d(bb.maxX, bb.maxY, bb.maxZ);
        GL11.glVertex3d(bb.minX, bb.maxY, bb.maxZ);
        GL11.glVertex3d(bb.maxX, bb.maxY, bb.maxZ);
        GL11.glVertex3d(bb.minX, bb.minY, bb.minZ);
        GL11.glVertex3d(bb.minX, bb.minY, bb.maxZ);
        GL11.glVertex3d(bb.maxX, bb.minY, bb.minZ);
        GL11.glVertex3d(bb.maxX, bb.minY, bb.maxZ);
        GL11.glVertex3d(bb.minX, bb.maxY, bb.minZ);
        GL11.glVertex3d(bb.minX, bb.maxY, bb.maxZ);
        GL11.glVertex3d(bb.maxX, bb.maxY, bb.minZ);
        GL11.glVertex3d(bb.maxX, bb.maxY, bb.maxZ);
        GL11.glEnd();
    }

    public static void renderInView(GameClient instance, TileEntity entity, Runnable renderingCode0)
    {
        double diffX = entity.getPosition().getX() - instance.getRenderManager().viewerPosX;
        double diffY = entity.getPosition().getY() - instance.getRenderManager().viewerPosY;
        double diffZ = entity.getPosition().getZ() - instance.getRenderManager().viewerPosZ;

        GL11.glPushMatrix();
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDisable(GL11.GL_DEPTH_TEST);

        GlStateManager.translate(diffX, diffY, diffZ);
        renderingCode0.run();

        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glColor3f(1, 1, 1);
        GL11.glPopMatrix();
    }
    
    public static void renderEntityInView(GameClient instance, Entity2 entity, Runnable renderingCode0)
    {
        double diffX = entity.prevPosX + (entity.posX - entity.prevPosX) * instance.timer.output - instance.getRenderManager().viewerPosX;
        double diffY = entity.prevPosY + (entity.posY - entity.prevPosY) * instance.timer.output - instance.getRenderManager().viewerPosY;
        double diffZ = entity.prevPosZ + (entity.posZ - entity.prevPosZ) * instance.timer.output - instance.getRenderManager().viewerPosZ;

        GL11.glPushMatrix();
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDisable(GL11.GL_DEPTH_TEST);

        GlStateManager.translate(diffX, diffY, diffZ);
        renderingCode0.run();

        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glColor3f(1, 1, 1);
        GL11.glPopMatrix();
    }
    
    public static void drawBox(BoundingBox bb)
    {
        GL11.glEnable(GL11.GL_LINE_SMOOTH);
        GL11.glEnable(GL11.GL_POLYGON_SMOOTH);
        GL11.glEnable(GL11.GL_POINT_SMOOTH);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glHint(GL11.GL_LINE_SMOOTH_HINT, GL11.GL_NICEST);
        GL11.glHint(GL11.GL_POLYGON_SMOOTH_HINT, GL11.GL_NICEST);
        GL11.glHint(GL11.GL_POINT_SMOOTH_HINT, GL11.GL_NICEST);
        GL11.glLineWidth(3.0F);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        drawBoxOutline(bb);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_LINE_SMOOTH);
        GL11.glDisable(GL11.GL_POLYGON_SMOOTH);
        GL11.glDisable(GL11.GL_POINT_SMOOTH);
    }
}
