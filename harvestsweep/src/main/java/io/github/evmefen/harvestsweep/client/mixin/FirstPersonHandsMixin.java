/*
 * While the sweep pose runs and the player is not scoping, this cancels vanilla first-person hand
 * drawing at its head and redraws both hands itself. The hand not named by Sweeper.hand() goes
 * through the shadowed vanilla arm renderer. The sweeping hand gets the equip transform, then a
 * SweepPose array built from Sweeper's timing, and only its item is drawn.
 */
package io.github.evmefen.harvestsweep.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.evmefen.harvestsweep.client.anim.SweepPose;
import io.github.evmefen.harvestsweep.client.anim.Sweeper;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sweeps the held item in first person as a pose on the vanilla arm (see {@link SweepPose}).
 * Takes over hand rendering only while {@link Sweeper}'s pose is active and the player isn't scoping.
 */
@Mixin(value = ItemInHandRenderer.class, priority = 400)
public abstract class FirstPersonHandsMixin {
    /**
     * Shadowed vanilla state: the held stacks plus current and previous equip heights, which are
     * lerped by partial tick below.
     */
    @Shadow private ItemStack mainHandItem;
    @Shadow private ItemStack offHandItem;
    @Shadow private float mainHandHeight;
    @Shadow private float oMainHandHeight;
    @Shadow private float offHandHeight;
    @Shadow private float oOffHandHeight;

    /**
     * Shadow bodies never run; Mixin binds these to the real ItemInHandRenderer methods.
     */
    @Shadow private void renderArmWithItem(AbstractClientPlayer p, float pt, float pitch, InteractionHand hand,
                                           float swing, ItemStack stack, float equip, PoseStack pose,
                                           MultiBufferSource buf, int light) {
        throw new AssertionError();
    }

    @Shadow private void applyItemArmTransform(PoseStack pose, HumanoidArm arm, float equip) {
        throw new AssertionError();
    }

    @Shadow public abstract void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context,
                                            boolean lh, PoseStack pose, MultiBufferSource buf, int light);

    // The other hand is drawn by vanilla; the sweeping hand gets the sweep pose.
    @Inject(method = "renderHandsWithItems", at = @At("HEAD"), cancellable = true)
    private void harvestsweep$sweep(float pt, PoseStack pose, MultiBufferSource.BufferSource buf,
                                    LocalPlayer player, int light, CallbackInfo ci) {
        if (player.isScoping() || !Sweeper.poseActive()) return;
        // Cancelling skips all vanilla hand drawing, so both hands must be drawn in this method.
        ci.cancel();
        // View sway is the gap between the view angle and its lagging bob value, scaled by 0.1
        // degrees; a 30° pitch with a 20° bob tilts 1°.
        pose.mulPose(Axis.XP.rotationDegrees((player.getViewXRot(pt) - Mth.lerp(pt, player.xBobO, player.xBob)) * 0.1f));
        pose.mulPose(Axis.YP.rotationDegrees((player.getViewYRot(pt) - Mth.lerp(pt, player.yBobO, player.yBob)) * 0.1f));
        for (InteractionHand hand : InteractionHand.values()) {
            boolean main = hand == InteractionHand.MAIN_HAND;
            ItemStack item = main ? mainHandItem : offHandItem;
            // With previous height 0.6, current 1.0 and pt 0.5, the height is 0.8 and equip is
            // 0.2; a fully raised hand gives 0.
            float equip = 1.0f - Mth.lerp(pt, main ? oMainHandHeight : oOffHandHeight, main ? mainHandHeight : offHandHeight);
            if (hand != Sweeper.hand()) {
                // A swing of 0 keeps the vanilla attack swing off the other hand.
                renderArmWithItem(player, pt, player.getViewXRot(pt), hand, 0.0f, item, equip, pose, buf, light);
                continue;
            }
            // The off hand sits on the arm opposite the main arm.
            HumanoidArm arm = (main ? player.getMainArm() : player.getMainArm().getOpposite());
            boolean right = arm == HumanoidArm.RIGHT;
            float[] p = new float[SweepPose.N];
            SweepPose.at(Sweeper.tau(pt), Sweeper.swing(), Sweeper.contact(), p);
            // Push and pop keep the equip and sweep transforms from reaching the next hand.
            pose.pushPose();
            applyItemArmTransform(pose, arm, equip);
            // The sign mirrors the pose: 1 for the right arm, -1 for the left.
            SweepPose.apply(pose, right ? 1 : -1, p);
            renderItem(player, item, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
                    !right, pose, buf, light);
            pose.popPose();
        }
        // Sends the geometry buffered for both hands to be drawn before returning.
        buf.endBatch();
    }
}
