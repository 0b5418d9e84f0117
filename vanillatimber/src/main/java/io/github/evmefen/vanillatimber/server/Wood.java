/*
 * Decides whether a neighbouring block state belongs to the same tree as a trunk block by
 * comparing parts parsed from registry ids. name parses and caches each id, sameWood needs a
 * matching mod and a known trunk kind, and joins adds a rule on stripping and the above flag.
 */
package io.github.evmefen.vanillatimber.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class Wood {
    public static final TagKey<Block> BRANCHES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("timber", "branches"));

    private static final Pattern LOG = Pattern.compile("(stripped_)?(.+?)_(log|wood|stem|hyphae)");
    private static final Map<Block, Name> NAMES = new ConcurrentHashMap<>();

    private Wood() {}

    static boolean joins(Block trunk, BlockState from, BlockState state, boolean above) {
        if (state.m_60713_(trunk)) {
            return true;
        }
        if (!sameWood(trunk, state)) {
            return false;
        }

        Name otherName = name(state.m_60734_());
        // When above is false, a log that passes sameWood joins only if its stripped flag matches
        // the state it is reached from, so stripped_oak_log beside oak_log does not join.
        return otherName.kind().equals("branch")
                || state.m_204336_(BRANCHES)
                || above
                || otherName.stripped() == name(from.m_60734_()).stripped();
    }

    static boolean sameWood(Block trunk, BlockState state) {
        if (state.m_60713_(trunk)) {
            return true;
        }
        if (state.m_60795_() || state.m_204336_(TreeTypes.NEVER)) {
            return false;
        }

        Name trunkName = name(trunk);
        Name otherName = name(state.m_60734_());
        // A trunk of unknown kind matches only itself, through the first check.
        if (trunkName.kind().isEmpty() || !trunkName.mod().equals(otherName.mod())) {
            return false;
        }

        // && binds tighter than ||, so a tagged branch passes whatever its wood name; oak_branch
        // or oak_wood matches an oak_log trunk, crimson_stem does not.
        return state.m_204336_(BRANCHES)
                || trunkName.wood().equals(otherName.wood())
                && (otherName.kind().equals("branch") || otherName.kind().equals(trunkName.kind()));
    }

    static boolean branch(BlockState state) {
        return state.m_204336_(BRANCHES) || name(state.m_60734_()).kind().equals("branch");
    }

    // Splits a block id into mod, wood type, stripped flag and kind ("branch", "log", "stem" or "" if unknown).
    private static Name name(Block block) {
        // Each block is parsed once and cached; the lazy group gives "stripped_dark_oak_wood" wood
        // "dark_oak", stripped true, kind "log", and 7 is the length of "_branch".
        return NAMES.computeIfAbsent(block, key -> {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(key);
            String path = id.m_135815_();
            if (path.endsWith("_branch")) {
                return new Name(id.m_135827_(), path.substring(0, path.length() - 7), false, "branch");
            }

            Matcher matcher = LOG.matcher(path);
            if (!matcher.matches()) {
                return new Name(id.m_135827_(), path, false, "");
            }

            String kind = !matcher.group(3).equals("stem") && !matcher.group(3).equals("hyphae") ? "log" : "stem";
            return new Name(id.m_135827_(), matcher.group(2), matcher.group(1) != null, kind);
        });
    }

    private record Name(String mod, String wood, boolean stripped, String kind) {}
}
