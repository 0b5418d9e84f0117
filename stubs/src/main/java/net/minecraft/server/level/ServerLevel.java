// Stand-in for the host game: the server's level; every change is sent to the connected clients. Sounds, particles
// and world events are recorded in effects (and sounds sent to the players near), not played.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LightChunkGetter;
import net.minecraft.world.level.storage.DimensionDataStorage;

import standin.LoaderEvents;

public class ServerLevel extends Level {
    /** How far a sound or particles reach, in blocks. */
    private static final double HEARD = 16, SEEN = 32;

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage;
    /** The data of the displays the clients were last sent, by entity id. */
    private final Map<Integer, Display.Data> sent = new HashMap<>();
    /** The time of day, in ticks, as the time command set it. */
    private long dayTime;
    /** The sounds, particles, world events and block cracks sent so far, one line each. */
    public final List<String> effects = new ArrayList<>();

    /** A level whose saved data lives in the given store of the world. */
    public ServerLevel(MinecraftServer server, Map<String, CompoundTag> savedData) {
        super(new LightChunkGetter() {});
        this.server = server;
        dataStorage = new DimensionDataStorage(savedData, server.registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }

    public List<ServerPlayer> players() { return players; }
    public List<ServerPlayer> m_6907_() { return players(); }

    public ServerChunkCache getChunkSource() { return chunkSource; }
    public ServerChunkCache m_7726_() { return getChunkSource(); }

    public void setDayTime(long time) { dayTime = time; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public DimensionDataStorage m_8895_() { return getDataStorage(); }

    public void tick(BooleanSupplier haveTime) {
        LoaderEvents.levelTickStart(this);
        gameTime++;
        for (ServerPlayer p : new ArrayList<>(players)) {
            p.gameMode.tick();
            p.tick();
        }
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(this);
        sendDisplays();
    }

    /** The clients are sent the displays added, changed and removed since the last tick. */
    private void sendDisplays() {
        Map<Integer, Display.Data> now = new HashMap<>();
        for (Entity e : getAllEntities()) {
            if (!(e instanceof Display d)) continue;
            Display.Data data = d.data();
            now.put(d.getId(), data);
            Display.Data was = sent.get(d.getId());
            if (was == null) server.broadcast(new ClientboundAddEntityPacket(d.getId(), data));
            else if (!was.equals(data)) server.broadcast(new ClientboundSetEntityDataPacket(d.getId(), data));
        }
        List<Integer> gone = new ArrayList<>(sent.keySet());
        gone.removeAll(now.keySet());
        if (!gone.isEmpty()) server.broadcast(new ClientboundRemoveEntitiesPacket(gone));
        sent.clear();
        sent.putAll(now);
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        LoaderEvents.entityLoad(entity, this);
        return true;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        server.broadcast(new ClientboundBlockUpdatePacket(pos.immutable(), now));
    }

    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        effects.add(String.format(Locale.ROOT, "sound %s at (%.1f, %.1f, %.1f)", sound.location(), x, y, z));
        for (ServerPlayer p : players) {
            if (p != except && p.distanceToSqr(x, y, z) < HEARD * HEARD * Math.max(1, volume * volume)) {
                p.connection.send(new ClientboundSoundPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source, x, y, z, volume, pitch,
                        random.nextLong()));
            }
        }
    }

    @Override
    public void levelEvent(Player except, int type, BlockPos pos, int data) { effects.add("event " + type + " at " + pos + " (" + data + ")"); }

    /** Particles for every player near; returns how many players were sent them. */
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : players) if (sendParticles(p, particle, false, x, y, z, count, dx, dy, dz, speed)) sent++;
        return sent;
    }
    public int m_8767_(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return sendParticles(particle, x, y, z, count, dx, dy, dz, speed);
    }

    /** Particles for one player, when near enough (or always, with force); false when not sent. */
    public boolean sendParticles(ServerPlayer player, ParticleOptions particle, boolean force, double x, double y, double z, int count,
                                 double dx, double dy, double dz, double speed) {
        if (!force && player.distanceToSqr(x, y, z) > SEEN * SEEN) return false;
        effects.add(String.format(Locale.ROOT, "%d particles %s at (%.1f, %.1f, %.1f) for %s", count, particle, x, y, z, player.getScoreboardName()));
        return true;
    }
    public boolean m_8624_(ServerPlayer player, ParticleOptions particle, boolean force, double x, double y, double z, int count,
                           double dx, double dy, double dz, double speed) {
        return sendParticles(player, particle, force, x, y, z, count, dx, dy, dz, speed);
    }

    /** Shows the crack of a block being broken (stage 0 to 9; another value takes it away). */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int stage) {
        effects.add("crack " + (stage >= 0 && stage < 10 ? stage : "cleared") + " at " + pos + " (" + breakerId + ")");
    }
    public void m_6801_(int breakerId, BlockPos pos, int stage) { destroyBlockProgress(breakerId, pos, stage); }
}
