// Stand-in for the host game: the server's command dispatcher, with the game's own commands that the mods run or a
// data pack needs (trigger, function, reload, datapack disable, data modify storage ... set value), those the self-tests
// run (setblock, fill, tp, kill, give, effect give, tellraw, execute positioned ... run, forceload add, time set,
// weather, gamerule), in their plain forms, and the builders of its command trees.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerFunctionManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * Registers a few of the game's commands on one dispatcher. The operator-level world commands
 * receive the rest of the line as a single string split at whitespace, and act on the overworld
 * whatever the source's level is. The game instead parses typed arguments and uses the source's
 * own level. A runtime error in these handlers comes back as a syntax error, which
 * performPrefixedCommand reports to the source.
 */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        dispatcher.register(literal("trigger").then(argument("objective", StringArgumentType.word())
                .executes(c -> trigger(c.getSource(), arg(c, "objective")))));
        dispatcher.register(literal("function").requires(s -> s.hasPermission(2)).then(argument("name", StringArgumentType.word())
                .executes(c -> function(c.getSource(), arg(c, "name")))));
        dispatcher.register(literal("reload").requires(s -> s.hasPermission(2)).executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
            c.getSource().getServer().reloadResources();
            return 0;
        }));
        dispatcher.register(literal("datapack").requires(s -> s.hasPermission(2)).then(literal("disable")
                .then(argument("name", StringArgumentType.string()).executes(c -> disable(c.getSource(), arg(c, "name"))))));
        dispatcher.register(literal("data").requires(s -> s.hasPermission(2)).then(literal("modify").then(literal("storage")
                .then(argument("target", StringArgumentType.word()).then(argument("path", StringArgumentType.word())
                        .then(literal("set").then(literal("value").then(argument("value", StringArgumentType.greedyString())
                                .executes(c -> setStorage(c.getSource(), arg(c, "target"), arg(c, "path"), arg(c, "value")))))))))));
        world("setblock", (s, a) -> {
            // setblock X Y Z BLOCK [replace]
            BlockPos pos = blockPos(s, a, 0);
            BlockState state = state(a[3]);
            if (!s.getServer().overworld().setBlock(pos, state, Block.UPDATE_ALL)) throw new CommandSyntaxException("Could not set the block");
            s.sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
            return 1;
        });
        world("fill", (s, a) -> {
            // fill X1 Y1 Z1 X2 Y2 Z2 BLOCK [replace [FILTER]]: at most 32768 cells, as the game allows
            BlockPos from = blockPos(s, a, 0), to = blockPos(s, a, 3);
            BlockState state = state(a[6]);
            Block only = a.length > 8 && a[7].equals("replace") ? state(a[8]).getBlock() : null;
            long cells = (long) (Math.abs(from.getX() - to.getX()) + 1) * (Math.abs(from.getY() - to.getY()) + 1) * (Math.abs(from.getZ() - to.getZ()) + 1);
            if (cells > 32768) throw new CommandSyntaxException("Too many blocks in the specified area (maximum 32768, specified " + cells + ")");
            ServerLevel level = s.getServer().overworld();
            int changed = 0;
            for (BlockPos pos : BlockPos.betweenClosed(from.getX(), from.getY(), from.getZ(), to.getX(), to.getY(), to.getZ())) {
                if ((only == null || level.getBlockState(pos).is(only)) && level.setBlock(pos, state, Block.UPDATE_ALL)) changed++;
            }
            int n = changed;
            s.sendSuccess(() -> Component.literal("Successfully filled " + n + " block(s)"), true);
            return n;
        });
        world("tp", (s, a) -> {
            // tp TARGETS X Y Z [YAW PITCH | facing X Y Z]
            List<Entity> targets = entities(s, a[0]);
            Vec3 to = new Vec3(coord(s.getPosition().x, a[1], true), coord(s.getPosition().y, a[2], false), coord(s.getPosition().z, a[3], true));
            for (Entity e : targets) {
                float yaw = e.getYRot(), pitch = e.getXRot();
                if (a.length > 7 && a[4].equals("facing")) {
                    double dx = coord(s.getPosition().x, a[5], false) - to.x, dz = coord(s.getPosition().z, a[7], false) - to.z;
                    double dy = coord(s.getPosition().y, a[6], false) - to.y - e.getEyeHeight();
                    yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
                    pitch = (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
                } else if (a.length > 5) {
                    yaw = Float.parseFloat(a[4]);
                    pitch = Float.parseFloat(a[5]);
                }
                e.moveTo(to.x, to.y, to.z, yaw, pitch);
            }
            s.sendSuccess(() -> Component.literal("Teleported " + targets.size() + " entities"), true);
            return targets.size();
        });
        world("kill", (s, a) -> {
            List<Entity> targets = entities(s, a[0]);
            // The game's kill makes each entity die through kill(), which can lead to drops. Here
            // discard() removes the entity outright.
            for (Entity e : targets) e.discard();
            s.sendSuccess(() -> Component.literal("Killed " + targets.size() + " entities"), true);
            return targets.size();
        });
        world("give", (s, a) -> {
            // give TARGETS ITEM [COUNT]: into the inventory, whose slots the player's client is then sent
            Item item = BuiltInRegistries.ITEM.get(id(a[1]));
            if (item == null) throw new CommandSyntaxException("Unknown item '" + a[1] + "'");
            List<ServerPlayer> players = players(s, a[0]);
            for (ServerPlayer p : players) {
                // The game drops on the ground whatever does not fit in the inventory. Here the
                // result of add is ignored.
                p.getInventory().add(new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1));
                for (int i = 0; i < p.getInventory().items.size(); i++) p.connection.send(new ClientboundContainerSetSlotPacket(i, p.getInventory().items.get(i).copy()));
            }
            s.sendSuccess(() -> Component.literal("Gave " + item + " to " + players.size() + " players"), true);
            return players.size();
        });
        world("effect", (s, a) -> {
            // effect give TARGETS EFFECT [SECONDS|infinite] [AMPLIFIER] [HIDE_PARTICLES]
            if (!a[0].equals("give")) throw new CommandSyntaxException("Unknown or incomplete command");
            Holder<MobEffect> effect = null;
            // Only DIG_SPEED and DIG_SLOWDOWN are matched here, whereas the game accepts every
            // registered effect.
            for (Holder<MobEffect> h : List.of(MobEffects.DIG_SPEED, MobEffects.DIG_SLOWDOWN)) if (id(a[2]).equals(new ResourceLocation("minecraft", h.value().toString()))) effect = h;
            if (effect == null) throw new CommandSyntaxException("Unknown effect '" + a[2] + "'");
            int amplifier = a.length > 4 ? Integer.parseInt(a[4]) : 0;
            List<ServerPlayer> players = players(s, a[1]);
            // With no duration given, the effect lasts forever here (-1), while the game defaults
            // to 30 seconds. HIDE_PARTICLES is ignored.
            for (ServerPlayer p : players) p.addEffect(new MobEffectInstance(effect, a.length > 3 && !a[3].equals("infinite") ? Integer.parseInt(a[3]) * 20 : -1, amplifier));
            s.sendSuccess(() -> Component.literal("Applied effect " + a[2] + " to " + players.size() + " targets"), true);
            return players.size();
        });
        world("tellraw", (s, a) -> {
            // tellraw TARGETS TEXT: the text as JSON, the rest of the line
            List<ServerPlayer> players = players(s, a[0]);
            String json = String.join(" ", List.of(a).subList(1, a.length));
            Component text = Component.Serializer.fromJson(json);
            if (text == null) throw new CommandSyntaxException("Invalid chat component: " + json);
            for (ServerPlayer p : players) p.sendSystemMessage(text);
            return players.size();
        });
        world("execute", (s, a) -> {
            // execute positioned X Y Z run COMMAND
            if (a.length < 6 || !a[0].equals("positioned") || !a[4].equals("run")) throw new CommandSyntaxException("Unknown or incomplete command");
            Vec3 at = new Vec3(coord(s.getPosition().x, a[1], false), coord(s.getPosition().y, a[2], false), coord(s.getPosition().z, a[3], false));
            performPrefixedCommand(s.withPosition(at), String.join(" ", List.of(a).subList(5, a.length)));
            return 1;
        });
        world("forceload", (s, a) -> {
            // The stand-in's levels keep every chunk loaded, so a forced one stays as it is.
            if (!a[0].equals("add")) throw new CommandSyntaxException("Unknown or incomplete command");
            s.sendSuccess(() -> Component.literal("Chunks are force loaded"), true);
            return 1;
        });
        world("time", (s, a) -> {
            if (!a[0].equals("set")) throw new CommandSyntaxException("Unknown or incomplete command");
            // Only a plain tick count parses. The game also accepts day, noon, night and midnight,
            // and units such as 20s or 1d.
            s.getServer().overworld().setDayTime(Long.parseLong(a[1]));
            s.sendSuccess(() -> Component.literal("Set the time to " + a[1]), true);
            return 1;
        });
        world("weather", (s, a) -> {
            // The stand-in's world has no weather but clear.
            if (!a[0].equals("clear")) throw new CommandSyntaxException("The stand-in's world has clear weather only");
            s.sendSuccess(() -> Component.literal("Set the weather to clear"), true);
            return 1;
        });
        world("gamerule", (s, a) -> {
            // Without a value, the game reports the rule's current setting. Here a[1] is missing,
            // and the index error becomes a syntax failure.
            s.getServer().overworld().getGameRules().set(a[0], a[1]);
            s.sendSuccess(() -> Component.literal("Gamerule " + a[0] + " is now set to: " + a[1]), true);
            return 1;
        });
    }

    /** A game command for operators, the rest of its line split at spaces. */
    private void world(String name, Handler handler) {
        dispatcher.register(literal(name).requires(s -> s.hasPermission(2)).then(argument("arguments", StringArgumentType.greedyString())
                .executes(c -> {
                    try {
                        return handler.run(c.getSource(), arg(c, "arguments").trim().split("\\s+"));
                    } catch (RuntimeException e) {
                        throw new CommandSyntaxException("Incorrect argument for command: " + e.getMessage());
                    }
                })));
    }

    @FunctionalInterface
    private interface Handler {
        int run(CommandSourceStack source, String[] arguments) throws CommandSyntaxException;
    }

    /** A coordinate: absolute, or after "~" relative to the source's; a whole absolute x or z of an entity is a cell's middle. */
    private static double coord(double from, String s, boolean middle) {
        if (s.startsWith("~")) return from + (s.length() == 1 ? 0 : Double.parseDouble(s.substring(1)));
        return Double.parseDouble(s) + (middle && !s.contains(".") ? 0.5 : 0);
    }

    private static BlockPos blockPos(CommandSourceStack s, String[] a, int i) {
        Vec3 p = s.getPosition();
        return BlockPos.containing(coord(p.x, a[i], false), coord(p.y, a[i + 1], false), coord(p.z, a[i + 2], false));
    }

    /** A block state as "id" or "id[property=value,...]", as setblock and fill read it (the start's actions too). */
    public static BlockState state(String spec) throws CommandSyntaxException {
        int bracket = spec.indexOf('[');
        Block block = BuiltInRegistries.BLOCK.get(id(bracket < 0 ? spec : spec.substring(0, bracket)));
        if (block == null) throw new CommandSyntaxException("Unknown block type '" + spec + "'");
        BlockState state = block.defaultBlockState();
        if (bracket >= 0) {
            for (String pair : spec.substring(bracket + 1, spec.length() - 1).split(",")) {
                String[] kv = pair.split("=");
                Property<?> property = state.getProperties().stream().filter(p -> p.getName().equals(kv[0])).findFirst().orElse(null);
                if (property == null) throw new CommandSyntaxException("Block " + spec + " does not have property '" + kv[0] + "'");
                state = with(state, property, kv[1]);
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) throws CommandSyntaxException {
        for (T v : property.getPossibleValues()) if (property.getName(v).equals(value)) return state.setValue(property, v);
        throw new CommandSyntaxException("Block property '" + property + "' can't take the value '" + value + "'");
    }

    /** A player's name, or @p (the nearest player), @e with [type=ID] or [type=!ID]. */
    private static List<Entity> entities(CommandSourceStack s, String target) throws CommandSyntaxException {
        ServerLevel level = s.getServer().overworld();
        List<Entity> all = new ArrayList<>(level.players());
        List<Entity> out = new ArrayList<>();
        if (!target.startsWith("@")) {
            ServerPlayer p = s.getServer().getPlayerList().getPlayerByName(target);
            if (p == null) throw new CommandSyntaxException("No player was found");
            return List.of(p);
        }
        // Only @p and @e are handled, so @a, @r and @s fail. Of the selector arguments, @e reads
        // only type and ignores the rest.
        switch (target.charAt(1)) {
            case 'p' -> {
                Vec3 at = s.getPosition();
                all.stream().min(Comparator.comparingDouble(e -> e.distanceToSqr(at.x, at.y, at.z))).ifPresent(out::add);
            }
            case 'e' -> {
                all.addAll(level.getAllEntities());
                String type = target.contains("type=") ? target.substring(target.indexOf("type=") + 5, target.indexOf(']')) : null;
                for (Entity e : all) {
                    if (type == null || type.startsWith("!") != id(type.replace("!", "")).equals(type(e))) out.add(e);
                }
            }
            default -> throw new CommandSyntaxException("Unknown selector type '" + target + "'");
        }
        if (out.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return out;
    }

    private static List<ServerPlayer> players(CommandSourceStack s, String target) throws CommandSyntaxException {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities(s, target)) if (e instanceof ServerPlayer p) out.add(p);
        if (out.isEmpty()) throw new CommandSyntaxException("No player was found");
        return out;
    }

    /** The id of an entity's type. */
    private static ResourceLocation type(Entity e) {
        String path = e instanceof Player ? "player" : e instanceof ItemEntity ? "item" : e instanceof Display.BlockDisplay ? "block_display"
                : e instanceof Mob m ? m.getType().toString().substring(10) : e.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        return new ResourceLocation("minecraft", path);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) { return argument(name, type); }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command line, with or without its leading "/"; a failure is told to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
    public void m_230957_(CommandSourceStack source, String command) { performPrefixedCommand(source, command); }

    private static String arg(CommandContext<CommandSourceStack> c, String name) { return StringArgumentType.getString(c, name); }

    private static ResourceLocation id(String id) throws CommandSyntaxException {
        ResourceLocation out = ResourceLocation.tryParse(id);
        if (out == null) throw new CommandSyntaxException("Invalid id '" + id + "'");
        return out;
    }

    /** /trigger OBJECTIVE: adds 1 to the player's score on a trigger objective, which the game then locks until it is read. */
    private static int trigger(CommandSourceStack source, String name) throws CommandSyntaxException {
        // The game's trigger also has "add N" and "set N" forms. This one only adds 1.
        ServerPlayer player = source.getPlayer();
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        Scoreboard scoreboard = source.getServer().getScoreboard();
        Objective objective = scoreboard.getObjective(name);
        if (objective == null || objective.criteria() != ObjectiveCriteria.TRIGGER) throw new CommandSyntaxException("Invalid trigger objective '" + name + "'");
        Score score = scoreboard.getOrCreatePlayerScore(player.getScoreboardName(), objective);
        if (score.isLocked()) throw new CommandSyntaxException("You cannot trigger this objective yet");
        score.setScore(score.getScore() + 1);
        score.setLocked(true);
        source.sendSuccess(() -> Component.literal("Triggered [" + name + "]"), false);
        return score.getScore();
    }

    /** /function ID or #TAG: runs the function's commands, or those of each function the tag lists, with this source. */
    private int function(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerFunctionManager functions = source.getServer().getFunctions();
        boolean tag = name.startsWith("#");
        ResourceLocation id = id(tag ? name.substring(1) : name);
        Collection<ResourceLocation> ids = tag ? functions.getTag(id) : List.of(id);
        if (ids.isEmpty()) throw new CommandSyntaxException("Unknown function tag '" + id + "'");
        int run = 0;
        for (ResourceLocation f : ids) {
            for (String line : functions.get(f).orElseThrow(() -> new CommandSyntaxException("Unknown function '" + f + "'"))) {
                performPrefixedCommand(source, line);
                run++;
            }
        }
        int commands = run;
        source.sendSuccess(() -> Component.literal("Executed " + commands + " commands from " + ids.size() + " functions"), false);
        return run;
    }

    /** /datapack disable NAME: the pack is no longer used in this world, and the data is read again. */
    private static int disable(CommandSourceStack source, String name) throws CommandSyntaxException {
        MinecraftServer server = source.getServer();
        if (server.getPackRepository().getSelectedPacks().stream().noneMatch(p -> p.getId().equals(name))) {
            throw new CommandSyntaxException("Data pack '" + name + "' is not enabled");
        }
        server.world().disabledPacks().add(name);
        source.sendSuccess(() -> Component.literal("Disabled data pack [" + name + "]"), true);
        server.reloadResources();
        return server.getPackRepository().getSelectedPacks().size();
    }

    /** /data modify storage ID PATH set value VALUE: a path of keys joined by dots, the value in the game's text form. */
    private static int setStorage(CommandSourceStack source, String target, String path, String value) throws CommandSyntaxException {
        ResourceLocation id = id(target);
        CompoundTag root = source.getServer().getCommandStorage().get(id).copy(), at = root;
        // Paths here are dot-separated compound keys only. The game's paths also take list
        // indices, quoted keys and filters.
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(at.get(keys[i]) instanceof CompoundTag)) at.put(keys[i], new CompoundTag());
            at = (CompoundTag) at.get(keys[i]);
        }
        at.put(keys[keys.length - 1], TagParser.parse(value));
        source.getServer().getCommandStorage().set(id, root);
        source.sendSuccess(() -> Component.literal("Modified storage " + id), false);
        return 1;
    }
}
