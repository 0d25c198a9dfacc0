// Stand-in for brigadier's dispatcher: parses a typed command word by word along the registered nodes,
// runs it and gives tab-completion suggestions.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    private final ArgumentBuilder<S> root = new ArgumentBuilder<>("", false);

    public void register(ArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S> node = root;
        for (String word : input.trim().split(" +")) {
            // The first child that fits is taken, with no backtracking and with any word accepted
            // as an argument; brigadier instead tries each fitting node, keeps the best parse, and
            // limits word arguments to unquoted-string characters.
            node = node.child(word, source);
            if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            if (node.argument) arguments.put(node.name, word);
        }
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, arguments));
    }

    /** Host: the suggestions for the last, partly typed word of the input. */
    public List<String> suggest(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        String[] words = input.split(" ", -1);
        ArgumentBuilder<S> node = root;
        for (int i = 0; i < words.length - 1 && node != null; i++) {
            node = node.child(words[i], source);
            if (node != null && node.argument) arguments.put(node.name, words[i]);
        }
        List<String> suggestions = new ArrayList<>();
        if (node == null) return suggestions;
        String last = words[words.length - 1];
        for (ArgumentBuilder<S> child : node.children) {
            if (!child.requirement.test(source)) continue;
            if (!child.argument && child.name.startsWith(last.toLowerCase())) suggestions.add(child.name);
            if (child.argument && child.suggestions != null) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, input.length() - last.length());
                suggestions.addAll(child.suggestions.getSuggestions(new CommandContext<>(source, arguments), builder).join());
            }
        }
        return suggestions;
    }
}
