// Stand-in for the game's RegistryByteBuf: what is written is read back in the same order.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class class_9129 {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private ByteBuffer reader;

    private ByteBuffer reader() {
        if (reader == null) reader = ByteBuffer.wrap(written.toByteArray());
        return reader;
    }

    public class_9129 method_53002(int value) {
        written.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
        return this;
    }

    public int readInt() {
        return reader().getInt();
    }

    public class_9129 method_52964(boolean value) {
        written.write(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return reader().get() != 0;
    }

    /**
     * The length goes first as a four-byte int, where the game writes a VarInt, and nothing limits
     * how long a string read back may be.
     */
    public class_9129 method_10813(byte[] value) {
        method_53002(value.length);
        written.writeBytes(value);
        return this;
    }

    public byte[] method_10795() {
        byte[] value = new byte[readInt()];
        reader().get(value);
        return value;
    }

    public class_9129 method_10814(String value) {
        return method_10813(value.getBytes(StandardCharsets.UTF_8));
    }

    public String method_19772() {
        return new String(method_10795(), StandardCharsets.UTF_8);
    }
}
