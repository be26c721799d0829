// Stand-in for Mojang's command library (brigadier): parses a typed line against the registered
// tree, runs its command and completes its last word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the whole line first, then runs the command it reaches and returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Splits the line on runs of spaces, so every argument is exactly one word; brigadier
        // reads with a StringReader instead and also parses quoted and greedy strings.
        String[] words = input.trim().split(" +");
        Map<String, Object> arguments = new HashMap<>();
        Failure failure = new Failure(input);
        Command<S> command = parse(root, words, 0, source, arguments, failure);
        if (command == null) {
            throw new CommandSyntaxException(failure.message);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    /** Children are tried in the order they were added; the first that parses the rest wins. */
    private Command<S> parse(CommandNode<S> node, String[] words, int index, S source,
                             Map<String, Object> arguments, Failure failure) {
        if (index == words.length) {
            if (node.getCommand() == null) {
                failure.offer(index, "Incomplete command: " + failure.input);
            }
            return node.getCommand();
        }
        // Every usable child is tried in insertion order and the first full parse wins; brigadier
        // tries only the literal child whose name equals the word, and tries the argument children
        // only when no such literal exists.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            Object value;
            if (child.getType() == null) {
                if (!child.getName().equals(words[index])) {
                    continue;
                }
                value = null;
            } else {
                try {
                    value = child.getType().parse(words[index]);
                } catch (CommandSyntaxException ex) {
                    failure.offer(index, ex.getMessage() + " at '" + words[index] + "' in: " + failure.input);
                    continue;
                }
            }
            Map<String, Object> attempt = new HashMap<>(arguments);
            if (value != null) {
                attempt.put(child.getName(), value);
            }
            Command<S> command = parse(child, words, index + 1, source, attempt, failure);
            if (command != null) {
                arguments.putAll(attempt);
                return command;
            }
        }
        failure.offer(index, "Unknown or incomplete command at '" + words[index] + "' in: " + failure.input);
        return null;
    }

    /** Completions for the last word of a partial line, from literals and argument providers. */
    public List<String> getCompletionSuggestions(String partial, S source) {
        // Takes the raw line and returns a sorted list of plain strings, where brigadier takes
        // parse results and returns a CompletableFuture of Suggestions.
        String[] words = partial.split(" ", -1);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        for (int i = 0; i < words.length - 1; i++) {
            node = step(node, words[i], source, arguments);
            if (node == null) {
                return List.of();
            }
        }
        String last = words[words.length - 1];
        TreeSet<String> result = new TreeSet<>();
        CommandContext<S> context = new CommandContext<>(source, arguments);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child.getType() == null) {
                if (child.getName().startsWith(last.toLowerCase(Locale.ROOT))) {
                    result.add(child.getName());
                }
            } else if (child.getSuggestions() != null) {
                try {
                    result.addAll(child.getSuggestions().getSuggestions(context, new SuggestionsBuilder(last)).join().getList());
                } catch (CommandSyntaxException ignored) {
                    // A provider that cannot complete offers nothing.
                }
            }
        }
        return new ArrayList<>(result);
    }

    private CommandNode<S> step(CommandNode<S> node, String word, S source, Map<String, Object> arguments) {
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child.getType() == null) {
                if (child.getName().equals(word)) {
                    return child;
                }
                continue;
            }
            try {
                arguments.put(child.getName(), child.getType().parse(word));
                return child;
            } catch (CommandSyntaxException ignored) {
                // Try the next child.
            }
        }
        return null;
    }

    /** Keeps the error found furthest into the line, which is the one a player needs to see. */
    private static final class Failure {
        final String input;
        int index = -1;
        String message;

        Failure(String input) {
            this.input = input;
        }

        void offer(int at, String text) {
            if (at > index) {
                index = at;
                message = text;
            }
        }
    }
}
