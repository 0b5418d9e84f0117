// Stand-in for the host game: a button that runs its action when clicked.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractWidget {
    public static final CreateNarration DEFAULT_NARRATION = Supplier::get;
    private final OnPress onPress;

    /**
     * The narration argument is dropped, so no narration is ever built.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    @Override
    public void onClick(double mouseX, double mouseY) { onPress.onPress(this); }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A flat grey fill stands for the button, with no sprite and no hover or inactive look as
        // the game has.
        g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF6F6F6F);
        String text = getMessage().getString();
        g.drawString(Minecraft.getInstance().font, text, getX() + (width - Minecraft.getInstance().font.width(text)) / 2,
                getY() + (height - 8) / 2, 0xFFFFFFFF, true);
    }

    public static Builder builder(Component message, OnPress onPress) { return new Builder(message, onPress); }
    public static Builder m_253074_(Component message, OnPress onPress) { return builder(message, onPress); }

    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }
        public Builder m_252987_(int x, int y, int width, int height) { return bounds(x, y, width, height); }

        public Button build() { return new Button(x, y, width, height, message, onPress, DEFAULT_NARRATION); }
        public Button m_253136_() { return build(); }
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultMessage);
    }
}
