/*
 * Defines a network payload that carries one chunk of a voice message under the id voice_chunk. It
 * holds the message id, the chunk index, a last-chunk flag, the raw bytes and a target string.
 */
package org.dralalix.plasmovoice_messages.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record VoiceChunkPayload(String messageId, int chunkIndex, boolean isLast, byte[] chunkData, String target) implements class_8710 {
    public static final class_8710.class_9154<VoiceChunkPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("plasmovoice_messages", "voice_chunk"));
    public static final class_9139<class_9129, VoiceChunkPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                buf.method_10814(value.messageId);
                buf.method_53002(value.chunkIndex);
                buf.method_52964(value.isLast);
                buf.method_10813(value.chunkData);
                buf.method_10814(value.target);
            },
            (buf) -> new VoiceChunkPayload(buf.method_19772(), buf.readInt(), buf.readBoolean(), buf.method_10795(), buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
