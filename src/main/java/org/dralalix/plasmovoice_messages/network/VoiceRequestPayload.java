/*
 * Defines a network payload with the id voice_request carrying a single message id. Its codec
 * encodes just that string, writing it with method_10814 and reading it with method_19772, and
 * method_56479 returns the shared ID.
 */
package org.dralalix.plasmovoice_messages.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record VoiceRequestPayload(String messageId) implements class_8710 {
    public static final class_8710.class_9154<VoiceRequestPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("plasmovoice_messages", "voice_request"));
    public static final class_9139<class_9129, VoiceRequestPayload> CODEC = class_9139.method_56438(
            (value, buf) -> buf.method_10814(value.messageId),
            (buf) -> new VoiceRequestPayload(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
