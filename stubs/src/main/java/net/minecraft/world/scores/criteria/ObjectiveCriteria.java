// Stand-in for the host game: what an objective counts; a trigger objective is set by its players' /trigger.
package net.minecraft.world.scores.criteria;

public record ObjectiveCriteria(String name) {
    public static final ObjectiveCriteria TRIGGER = new ObjectiveCriteria("trigger");
    public static final ObjectiveCriteria f_83589_ = TRIGGER;

    public enum RenderType { INTEGER }
}
