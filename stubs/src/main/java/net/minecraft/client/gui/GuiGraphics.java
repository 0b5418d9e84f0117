// Stand-in for the host game: GUI drawing. Nothing reaches a screen: each draw is kept in drawn, in screen
// coordinates after the pose, and draws wholly outside the scissor box are dropped as the game clips them.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class GuiGraphics {
    /** One draw: kind (fill, text, blit, sprite, item, outline), its box on the screen, colour and text or texture. */
    public record Drawn(String kind, int x, int y, int w, int h, int argb, String what) {}

    public final List<Drawn> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissor = new ArrayDeque<>();

    public PoseStack pose() { return pose; }

    private void add(String kind, float x0, float y0, float x1, float y1, int argb, String what) {
        Vector3f a = pose.last().pose().transformPosition(x0, y0, 0, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(x1, y1, 0, new Vector3f());
        int l = Math.round(Math.min(a.x, b.x)), t = Math.round(Math.min(a.y, b.y));
        int r = Math.round(Math.max(a.x, b.x)), btm = Math.round(Math.max(a.y, b.y));
        int[] s = scissor.peek();
        // A draw partly inside the scissor box keeps its whole box, unclipped, where the game
        // clips it to the pixel.
        if (s != null && (r <= s[0] || l >= s[2] || btm <= s[1] || t >= s[3])) return;
        drawn.add(new Drawn(kind, l, t, r - l, btm - t, argb, what));
    }

    private static int shaderColor() {
        float[] c = RenderSystem.getShaderColor();
        return Math.round(c[3] * 255) << 24 | Math.round(c[0] * 255) << 16 | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255);
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) { add("fill", x0, y0, x1, y1, argb, ""); }

    public int drawString(Font font, String text, int x, int y, int argb, boolean shadow) {
        add("text", x, y, x + font.width(text), y + font.lineHeight, argb, text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int argb, boolean shadow) {
        return drawString(font, text.getString(), x, y, argb, shadow);
    }

    public int drawCenteredString(Font font, Component text, int x, int y, int argb) {
        return drawString(font, text, x - font.width(text.getString()) / 2, y, argb, true);
    }
    public int m_280653_(Font font, Component text, int x, int y, int argb) { return drawCenteredString(font, text, x, y, argb); }

    public void blit(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
        // The u, v, region and texture sizes are ignored; only the texture, the box and the shader
        // colour are kept.
        add("blit", x, y, x + w, y + h, shaderColor(), texture.toString());
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int w, int h) {
        add("sprite", x, y, x + w, y + h, shaderColor(), sprite.toString());
    }

    public void renderItem(ItemStack stack, int x, int y) { add("item", x, y, x + 16, y + 16, -1, String.valueOf(stack)); }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) { renderItemDecorations(font, stack, x, y, null); }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String count) {
        // With a null count nothing is recorded for it, where the game draws the stack's count
        // when it is not one, and a damage bar on worn items.
        add("decorations", x, y, x + 16, y + 16, -1, count == null ? "" : count);
    }

    public void renderOutline(int x, int y, int w, int h, int argb) { add("outline", x, y, x + w, y + h, argb, ""); }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        int[] outer = scissor.peek();
        scissor.push(outer == null ? new int[] { x0, y0, x1, y1 }
                : new int[] { Math.max(x0, outer[0]), Math.max(y0, outer[1]), Math.min(x1, outer[2]), Math.min(y1, outer[3]) });
    }

    public void disableScissor() { scissor.pop(); }
}
