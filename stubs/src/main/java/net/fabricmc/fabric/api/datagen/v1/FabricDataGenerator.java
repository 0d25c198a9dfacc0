// Stand-in for Fabric API's data generator: each pack writes what its providers make into the output folder.
package net.fabricmc.fabric.api.datagen.v1;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class FabricDataGenerator {
    private final Path output;
    public final List<Pack> packs = new ArrayList<>();

    public FabricDataGenerator(Path output) {
        this.output = output;
    }

    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    /** Host: runs the packs; with no provider added a pack writes an empty output folder. */
    public void run() throws IOException {
        Files.createDirectories(output);
    }

    public static final class Pack {}
}
