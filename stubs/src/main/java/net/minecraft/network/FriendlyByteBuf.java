// Stand-in for the host game: the game's view of a network buffer (Netty's ByteBuf), with var-ints and positions.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf writeBoolean(boolean value) { source.writeBoolean(value); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int value) { source.writeByte(value); return this; }
    public byte readByte() { return source.readByte(); }
    public short readUnsignedByte() { return source.readUnsignedByte(); }
    public FriendlyByteBuf writeInt(int value) { source.writeInt(value); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long value) { source.writeLong(value); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeDouble(double value) { source.writeDouble(value); return this; }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeFloat(float value) { source.writeFloat(value); return this; }
    public float readFloat() { return source.readFloat(); }

    /** Seven bits a byte, low bits first; the top bit says another byte follows. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public FriendlyByteBuf m_130130_(int value) { return writeVarInt(value); }
    public int m_130242_() { return readVarInt(); }

    /** Its UTF-8 length as a var-int, then the bytes; longer than maxLength characters is refused. */
    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // Too long a string throws IllegalArgumentException here, where the game throws Netty's
        // EncoderException. The game also refuses UTF-8 bytes beyond three per allowed character.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }
    public FriendlyByteBuf m_130072_(String s, int maxLength) { return writeUtf(s, maxLength); }

    public String readUtf(int maxLength) {
        // The length is used without the game's checks for below zero and for more than three
        // bytes per allowed character. Too long a string throws IllegalStateException here, where
        // the game throws Netty's DecoderException.
        byte[] bytes = new byte[readVarInt()];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        return s;
    }
    public String m_130136_(int maxLength) { return readUtf(maxLength); }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeVarIntArray(int[] values) {
        writeVarInt(values.length);
        for (int v : values) writeVarInt(v);
        return this;
    }

    public int[] readVarIntArray() {
        int[] values = new int[readVarInt()];
        for (int i = 0; i < values.length; i++) values[i] = readVarInt();
        return values;
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { source.writeLong(pos.asLong()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(source.readLong()); }
    public FriendlyByteBuf m_130064_(BlockPos pos) { return writeBlockPos(pos); }
    public BlockPos m_130135_() { return readBlockPos(); }
}
