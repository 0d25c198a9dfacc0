/*
 * Defines a network payload with the id voice_deleted that carries only a message id. The id is
 * encoded as one string, written by method_10814 and read back by method_19772, so the writer and
 * reader must stay paired.
 */
package org.dralalix.plasmovoice_messages.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record VoiceDeletedPayload(String messageId) implements class_8710 {
    public static final class_8710.class_9154<VoiceDeletedPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("plasmovoice_messages", "voice_deleted"));
    public static final class_9139<class_9129, VoiceDeletedPayload> CODEC = class_9139.method_56438(
            (value, buf) -> buf.method_10814(value.messageId),
            (buf) -> new VoiceDeletedPayload(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
