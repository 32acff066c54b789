package app.strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

/**
 * What is drawn over the world: the hotbar (the spectator bar for a spectator), the crosshair,
 * the health, food, air and armour bars, the experience bar and level, the chat, the tab list, the
 * sidebar scoreboard, the module list (the module event Task) and the frame-time graph; it counts
 * the ticks that its parts fade by.
 */
public class InGameHud extends DrawHelper {
    private final GameClient client;
    private int updateCounter;
    private final MessageLog history;
    private final PlayerList tabList;

    public InGameHud(GameClient client) {
        this.client = client;
        this.history = new MessageLog(client);
        this.tabList = new PlayerList(client, this);
    }

    // The chat lines shown over the world.
    public MessageLog getHistory() {
        return this.history;
    }

    public void tick() {
        ++this.updateCounter;
    }

    public int getUpdateCounter() {
        return this.updateCounter;
    }

    // The box behind the experience level.
    public static void renderExperienceLevel(int left, int top, int right, int bottom, int color) {
        drawRect(left, top, right, bottom, color);
    }

    public void render(float partialTicks) {
        GameClient client = this.client;
        AspectRatio layout = new AspectRatio(client, client.displayWidth, client.displayHeight);
        int width = layout.getWidth();
        int height = layout.getHeight();
        FontRenderer font = client.fontRenderer;
        Player player = client.player;
        GlStateManager.enableBlend();
        GlStateManager.tryBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        if (player != null && player.isSpectator()) {
            client.chatHud.renderTick(layout, partialTicks);
            client.chatHud.renderLabel(layout);
        }
        else if (player != null) {
            this.renderHotbar(player, width, height, partialTicks);
        }
        // The crosshair inverts what lies behind it.
        client.getTextureManager().bindTexture(ScrollList2.slotTexture);
        GlStateManager.tryBlendFuncSeparate(GL11.GL_ONE_MINUS_DST_COLOR, GL11.GL_ONE_MINUS_SRC_COLOR, GL11.GL_ONE, GL11.GL_ZERO);
        GlStateManager.enableAlpha();
        this.drawTexturedModalRect(width / 2 - 7, height / 2 - 7, 0, 0, 16, 16);
        GlStateManager.tryBlendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        if (player != null && client.controller != null && client.controller.getGameType().isDone()) {
            this.renderBars(player, width, height);
            this.renderExperience(player, font, width, height);
        }
        GlStateManager.disableBlend();
        GraphRegistry scoreboard = client.world.getScoreboard();
        ProgressEntry sidebar = scoreboard == null ? null : scoreboard.getSlot(1);
        if (sidebar != null) {
            this.renderSidebar(scoreboard, sidebar, font, width, height);
        }
        GlStateManager.enableBlend();
        GlStateManager.pushMatrix();
        GlStateManager.translate(0.0F, (float) (height - 48), 0.0F);
        this.history.render(this.updateCounter);
        GlStateManager.popMatrix();
        boolean listShown = Keyboard.isKeyDown(Keyboard.KEY_TAB) && client.getConnection() != null
                && (!client.isLocal() || client.getConnection().getPlayers().size() > 1 || scoreboard != null && scoreboard.getSlot(0) != null);
        this.tabList.setShown(listShown);
        if (listShown) {
            this.tabList.drawSidebar(width, scoreboard, scoreboard == null ? null : scoreboard.getSlot(0));
        }
        GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
        Services.instance.getEventBus().post(new Task());
        PerfGraph.drawGraph(layout);
        GlStateManager.enableAlpha();
    }

    // The nine hotbar slots with their items, the held one framed.
    private void renderHotbar(Player player, int width, int height, float partialTicks) {
        this.client.getTextureManager().bindTexture(ChatComponent.barTexture);
        int center = width / 2;
        float z = this.zLevel;
        this.zLevel = -90.0F;
        this.drawTexturedModalRect(center - 91, height - 22, 0, 0, 182, 22);
        this.drawTexturedModalRect(center - 91 - 1 + player.inventory.currentItem * 20, height - 22 - 1, 0, 22, 24, 22);
        this.zLevel = z;
        GlStateManager.enableRescaleNormal();
        RenderState.renderLit();
        for (int slot = 0; slot < 9; ++slot) {
            ItemStack stack = player.inventory.main[slot];
            if (stack != null) {
                int x = center - 90 + slot * 20 + 2;
                int y = height - 16 - 3;
                this.client.itemRenderer.renderEntity(stack, x, y);
                this.client.itemRenderer.renderItemOverlays(this.client.fontRenderer, stack, x, y);
            }
        }
        RenderState.resetLighting();
        GlStateManager.disableRescaleNormal();
    }

    // Hearts, armour and air over the left half of the hotbar, food over the right.
    private void renderBars(Player player, int width, int height) {
        this.client.getTextureManager().bindTexture(ScrollList2.slotTexture);
        int left = width / 2 - 91;
        int right = width / 2 + 91;
        int top = height - 39;
        int health = MathHelper.ceil(player.getHealth());
        int maxHealth = MathHelper.ceil(player.getMaxHealth());
        int rows = MathHelper.ceil(maxHealth / 2.0F / 10.0F);
        int rowHeight = Math.max(10 - (rows - 2), 3);
        for (int i = MathHelper.ceil(maxHealth / 2.0F) - 1; i >= 0; --i) {
            int x = left + i % 10 * 8;
            int y = top - i / 10 * rowHeight;
            this.drawTexturedModalRect(x, y, 16, 0, 9, 9);
            if (i * 2 + 1 < health) {
                this.drawTexturedModalRect(x, y, 52, 0, 9, 9);
            }
            else if (i * 2 + 1 == health) {
                this.drawTexturedModalRect(x, y, 61, 0, 9, 9);
            }
        }
        int armour = player.getTotalArmorValue();
        int armourTop = top - (rows - 1) * rowHeight - 10;
        for (int i = 0; armour > 0 && i < 10; ++i) {
            int x = left + i * 8;
            int u = i * 2 + 1 < armour ? 34 : i * 2 + 1 == armour ? 25 : 16;
            this.drawTexturedModalRect(x, armourTop, u, 9, 9, 9);
        }
        int food = player.getFoodStats().getFoodLevel();
        for (int i = 0; i < 10; ++i) {
            int x = right - i * 8 - 9;
            this.drawTexturedModalRect(x, top, 16, 27, 9, 9);
            if (i * 2 + 1 < food) {
                this.drawTexturedModalRect(x, top, 52, 27, 9, 9);
            }
            else if (i * 2 + 1 == food) {
                this.drawTexturedModalRect(x, top, 61, 27, 9, 9);
            }
        }
        if (player.isInsideOfWater()) {
            int air = player.getAir();
            int full = MathHelper.ceil((air - 2) * 10.0F / 300.0F);
            int partial = MathHelper.ceil(air * 10.0F / 300.0F) - full;
            for (int i = 0; i < full + partial; ++i) {
                this.drawTexturedModalRect(right - i * 8 - 9, top - 10, i < full ? 16 : 25, 18, 9, 9);
            }
        }
    }

    // The experience bar over the hotbar and the level over its middle.
    private void renderExperience(Player player, FontRenderer font, int width, int height) {
        this.client.getTextureManager().bindTexture(ScrollList2.slotTexture);
        int left = width / 2 - 91;
        int top = height - 32 + 3;
        if (player.xpBarCap() > 0) {
            int filled = (int) (player.experience * 183.0F);
            this.drawTexturedModalRect(left, top, 0, 64, 182, 5);
            if (filled > 0) {
                this.drawTexturedModalRect(left, top, 0, 69, filled, 5);
            }
        }
        if (player.experienceLevel > 0) {
            String level = String.valueOf(player.experienceLevel);
            int x = (width - font.getStringWidth(level)) / 2;
            int y = height - 31 - 4;
            font.drawString(level, x + 1, y, 0);
            font.drawString(level, x - 1, y, 0);
            font.drawString(level, x, y + 1, 0);
            font.drawString(level, x, y - 1, 0);
            font.drawString(level, x, y, 0x80FF20);
        }
    }

    // The objective shown in the sidebar: its title over the last fifteen scores whose names do not
    // start with '#', each name as its team shows it and its score at the right.
    private void renderSidebar(GraphRegistry scoreboard, ProgressEntry objective, FontRenderer font, int width, int height) {
        Collection<Tally> all = scoreboard.getLinksFor(objective);
        List<Tally> scores = Lists.newArrayList(Iterables.filter(all, new CommentFilter(this)));
        if (scores.size() > 15) {
            scores = Lists.newArrayList(Iterables.skip(scores, scores.size() - 15));
        }
        List<String> names = new ArrayList<>();
        int columnWidth = font.getStringWidth(objective.getTitle());
        for (Tally score : scores) {
            String name = ScoreTeam.formatName(scoreboard.findEntry(score.getName()), score.getName());
            names.add(name);
            columnWidth = Math.max(columnWidth, font.getStringWidth(name + ": " + score.getCount()));
        }
        int bottom = height / 2 + scores.size() * font.lineHeight / 3;
        int right = width - 3;
        int left = right - columnWidth - 2;
        for (int i = 0; i < scores.size(); ++i) {
            int y = bottom - (i + 1) * font.lineHeight;
            String value = String.valueOf(scores.get(i).getCount());
            drawRect(left - 2, y, right, y + font.lineHeight, 0x50000000);
            font.drawString(names.get(i), left, y, 0x20FFFFFF);
            font.drawString(value, right - font.getStringWidth(value), y, 0x20FFFFFF);
            if (i == scores.size() - 1) {
                drawRect(left - 2, y - font.lineHeight - 1, right, y - 1, 0x60000000);
                drawRect(left - 2, y - 1, right, y, 0x50000000);
                String title = objective.getTitle();
                font.drawString(title, left + columnWidth / 2 - font.getStringWidth(title) / 2, y - font.lineHeight, 0x20FFFFFF);
            }
        }
    }
}
