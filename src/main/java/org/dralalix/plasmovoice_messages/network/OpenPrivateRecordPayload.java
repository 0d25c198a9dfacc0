/*
 * Defines a network payload carrying one target name, registered under the id open_private_record.
 * Its codec writes the name with method_10814 and reads it with method_19772, so both sides must
 * keep that single string field in step.
 */
package org.dralalix.plasmovoice_messages.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenPrivateRecordPayload(String targetName) implements class_8710 {
    public static final class_8710.class_9154<OpenPrivateRecordPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("plasmovoice_messages", "open_private_record"));
    public static final class_9139<class_9129, OpenPrivateRecordPayload> CODEC = class_9139.method_56438(
            (value, buf) -> buf.method_10814(value.targetName),
            (buf) -> new OpenPrivateRecordPayload(buf.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
