// Stand-in for the host game: the server's command dispatcher, with the game's own commands that the mods run or a
// data pack needs (trigger, function, reload, datapack disable, data modify storage ... set value), and the builders of
// its command trees.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerFunctionManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Score;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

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
