// Stand-in for the game's MutableText: a literal or a translation from the mods' en_us.json, with its style
// and the texts appended to it.
package net.minecraft;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.fabricmc.loader.api.FabricLoader;

public class class_5250 implements class_2561 {
    private static Map<String, String> language;
    private final String literal, key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String literal, String key, Object... args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public class_5250 method_27692(class_124 formatting) {
        style = style.method_10977(formatting);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    private static synchronized String translate(String key) {
        if (language == null) {
            language = new HashMap<>();
            // Only the mods' en_us.json files are read, so a key that only the game's own language
            // files define comes back as the key itself, whatever language is chosen.
            for (String mod : FabricLoader.getInstance().getModIds()) {
                InputStream in = class_5250.class.getClassLoader().getResourceAsStream("assets/" + mod + "/lang/en_us.json");
                if (in != null) language.putAll(new Gson().fromJson(new InputStreamReader(in), new TypeToken<Map<String, String>>() {}.getType()));
            }
        }
        return language.getOrDefault(key, key);
    }

    private String content() {
        if (key == null) return literal;
        Object[] values = args.clone();
        for (int i = 0; i < values.length; i++) if (values[i] instanceof class_2561 text) values[i] = text.getString();
        return String.format(translate(key), values);
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(content());
        siblings.forEach(sibling -> text.append(sibling.getString()));
        return text.toString();
    }

    @Override
    public class_5481 method_30937() {
        return visitor -> visit(visitor, class_2583.field_24360);
    }

    private boolean visit(class_5224 visitor, class_2583 parent) {
        class_2583 effective = style.method_27702(parent);
        String content = content();
        for (int i = 0; i < content.length(); i += Character.charCount(content.codePointAt(i))) {
            if (!visitor.accept(i, effective, content.codePointAt(i))) return false;
        }
        for (class_2561 sibling : siblings) {
            if (!((class_5250) sibling).visit(visitor, effective)) return false;
        }
        return true;
    }
}
