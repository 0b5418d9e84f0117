// Stand-in for the host game: draws the player's hands in first person, each with its item. A new item is lowered
// in and raised; the arm follows its swing. An item is drawn as one flat quad of its texture, and each item drawn is
// also kept in drawn with the pose it was drawn at, so a run can print it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ItemInHandRenderer {
    /** One item drawn: which, how it was held and the pose it was drawn at. */
    public record Drawn(ItemStack stack, ItemDisplayContext context, Matrix4f pose) {}

    public final List<Drawn> drawn = new ArrayList<>();
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private ItemStack offHandItem = ItemStack.EMPTY;
    private float mainHandHeight;
    private float oMainHandHeight;
    private float offHandHeight;
    private float oOffHandHeight;

    /** Each hand rises 0.4 a tick while it holds what the player holds, else sinks and takes it up at the bottom. */
    public void tick() {
        oMainHandHeight = mainHandHeight;
        oOffHandHeight = offHandHeight;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        ItemStack main = player.getMainHandItem(), off = player.getOffhandItem();
        mainHandHeight = Math.max(0, Math.min(1, mainHandHeight + (ItemStack.isSameItemSameComponents(mainHandItem, main) ? 0.4f : -0.4f)));
        offHandHeight = Math.max(0, Math.min(1, offHandHeight + (ItemStack.isSameItemSameComponents(offHandItem, off) ? 0.4f : -0.4f)));
        if (mainHandHeight == 0) mainHandItem = main;
        if (offHandHeight == 0) offHandItem = off;
    }

    public void renderHandsWithItems(float partialTick, PoseStack pose, MultiBufferSource.BufferSource buffers, LocalPlayer player, int light) {
        float attack = player.getAttackAnim(partialTick);
        for (InteractionHand hand : InteractionHand.values()) {
            boolean main = hand == InteractionHand.MAIN_HAND;
            float equip = 1 - Mth.lerp(partialTick, main ? oMainHandHeight : oOffHandHeight, main ? mainHandHeight : offHandHeight);
            renderArmWithItem(player, partialTick, player.getViewXRot(partialTick), hand, hand == player.swingingArm ? attack : 0,
                    main ? mainHandItem : offHandItem, equip, pose, buffers, light);
        }
        buffers.endBatch();
    }

    /** The stand-in draws no bare arm: a hand without an item shows nothing. */
    private void renderArmWithItem(AbstractClientPlayer player, float partialTick, float pitch, InteractionHand hand, float swing,
                                   ItemStack stack, float equip, PoseStack pose, MultiBufferSource buffers, int light) {
        if (stack.isEmpty()) return;
        HumanoidArm arm = hand == InteractionHand.MAIN_HAND ? player.getMainArm() : player.getMainArm().getOpposite();
        boolean right = arm == HumanoidArm.RIGHT;
        pose.pushPose();
        applyItemArmTransform(pose, arm, equip);
        // The swing brings the item forward and down, and back
        pose.mulPose(Axis.XP.rotationDegrees(-70 * (float) Math.sin(swing * Math.PI)));
        renderItem(player, stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                !right, pose, buffers, light);
        pose.popPose();
    }

    /** The hand at its side of the view, low by how far it is from raised. */
    private void applyItemArmTransform(PoseStack pose, HumanoidArm arm, float equip) {
        pose.translate((arm == HumanoidArm.RIGHT ? 1 : -1) * 0.5f, -0.5f - 0.6f * equip, -0.75f);
    }

    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose,
                           MultiBufferSource buffers, int light) {
        if (stack.isEmpty()) return;
        Matrix4f m = pose.last().pose();
        drawn.add(new Drawn(stack, context, new Matrix4f(m)));
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutout(
                ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/item/" + id.getPath() + ".png")));
        Vector3f n = m.transformDirection(new Vector3f(0, 0, 1)).normalize();
        float[][] corners = {{-0.25f, 0}, {-0.25f, 0.5f}, {0.25f, 0.5f}, {0.25f, 0}};
        for (float[] c : corners) {
            Vector3f p = m.transformPosition(new Vector3f(c[0], c[1], 0));
            vc.addVertex(p.x, p.y, p.z, -1, c[0] + 0.25f, c[1] * 2, OverlayTexture.NO_OVERLAY, light, n.x, n.y, n.z);
        }
    }
}
