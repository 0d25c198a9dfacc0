// Stand-in for the game's DrawContext: draws into an image, the frame, and notes each call.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class class_332 {
    private static final Map<class_2960, BufferedImage> TEXTURES = new ConcurrentHashMap<>();
    public final BufferedImage image;
    /** Host: one line a call: "fill x1 y1 x2 y2 color", "texture id x y", "text x y string". */
    public final List<String> drawn = new CopyOnWriteArrayList<>();
    private final Graphics2D graphics;

    public class_332(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setColor(new Color(0x6C8FC0));
        graphics.fillRect(0, 0, width, height);
        graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 9));
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        drawn.add("fill " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + Integer.toHexString(color));
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * The pipeline argument is ignored here, whereas the game draws through that render pipeline.
     */
    public void method_25290(String pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        drawn.add("texture " + texture + " " + x + " " + y);
        BufferedImage source = TEXTURES.computeIfAbsent(texture, class_332::load);
        float scaleX = source.getWidth() / (float) textureWidth, scaleY = source.getHeight() / (float) textureHeight;
        graphics.drawImage(source, x, y, x + width, y + height, (int) (u * scaleX), (int) (v * scaleY),
                (int) ((u + width) * scaleX), (int) ((v + height) * scaleY), null);
    }

    private static BufferedImage load(class_2960 texture) {
        try (InputStream in = class_332.class.getClassLoader().getResourceAsStream("assets/" + texture.namespace() + "/" + texture.path())) {
            return ImageIO.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        method_51430(textRenderer, visitor -> {
            for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) visitor.accept(i, class_2583.field_24360, text.codePointAt(i));
            return true;
        }, x, y, color, true);
    }

    public void method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
        method_51430(textRenderer, text, x, y, color, true);
    }

    /**
     * The shadow argument is ignored: no shadow is drawn, though the game draws one when it is
     * true.
     */
    public void method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        StringBuilder string = new StringBuilder();
        int[] left = {x};
        text.accept((index, style, codePoint) -> {
            graphics.setColor(new Color(style.color != null ? 0xFF000000 | style.color : color, true));
            graphics.drawString(Character.toString(codePoint), left[0], y + 7);
            left[0] += textRenderer.method_1727(Character.toString(codePoint));
            string.appendCodePoint(codePoint);
            return true;
        });
        drawn.add("text " + x + " " + y + " " + string);
    }

    /** Host: a tooltip box with its text beside the mouse. */
    public void tooltip(class_2561 text, int x, int y) {
        int width = class_310.method_1551().field_1772.method_1727(text.getString());
        method_25294(x + 8, y - 14, x + 12 + width, y - 2, 0xF0100010);
        method_25303(class_310.method_1551().field_1772, text.getString(), x + 10, y - 12, 0xFFFFFFFF);
    }
}
