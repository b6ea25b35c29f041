// Stand-in for Mojang's Brigadier com.mojang.brigadier.CommandDispatcher: the command tree, parsing a line and running its command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.*;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        root.addChild(command.build());
        return root.getChild(command.getLiteral());
    }

    /** Parses the whole input through the tree and runs the command of the node it ends on. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        Failure failure = new Failure();
        CommandNode<S> end = parse(root, new StringReader(input), args, failure);
        if (end == null) {
            if (failure.exception != null) throw failure.exception;
            String msg = failure.consumed == 0 ? "Unknown or incomplete command, see below for error"
                    : failure.leftover ? "Incorrect argument for command" : "Unknown or incomplete command, see below for error";
            throw new CommandSyntaxException(msg, input, failure.consumed);
        }
        // Only the end node's command runs, given the collected arguments; Brigadier's redirects,
        // forks and result consumers have no counterpart here.
        return end.getCommand().run(new CommandContext<>(source, args));
    }

    private static final class Failure {
        int consumed; // furthest cursor a node was matched to
        boolean leftover; // whether input remained there
        CommandSyntaxException exception; // an argument's own parse error, when nothing else matched
    }

    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> args, Failure failure) {
        int start = reader.getCursor();
        if (node != root && start >= failure.consumed) {
            failure.consumed = start;
            failure.leftover = reader.canRead();
        }
        if (!reader.canRead()) return node.getCommand() != null ? node : null;
        if (node != root) {
            if (reader.peek() != ' ' || reader.getString().length() < start + 2) return null; // needs " x" to go on
            reader.skip();
            start++;
            failure.consumed = Math.max(failure.consumed, start);
        }
        String word = reader.getString().substring(start).split(" ", 2)[0];
        List<CommandNode<S>> candidates = new ArrayList<>();
        // Every child is tried for every source here, since these nodes carry no requirement;
        // Brigadier also skips any child whose requirement the source fails.
        CommandNode<S> literal = node.getChild(word);
        if (literal != null && literal.isLiteral()) candidates.add(literal); // as Brigadier: a matching literal wins
        else node.getChildren().stream().filter(c -> !c.isLiteral()).forEach(candidates::add);
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            Object value = null;
            if (child.isLiteral()) {
                reader.setCursor(start + word.length());
            } else {
                try {
                    value = child.getType().parse(reader);
                } catch (CommandSyntaxException e) {
                    if (failure.exception == null) failure.exception = e;
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    if (failure.exception == null)
                        failure.exception = new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader.getString(), reader.getCursor());
                    continue;
                }
                args.put(child.getName(), value);
            }
            CommandNode<S> end = parse(child, reader, args, failure);
            if (end != null) return end;
            if (value != null) args.remove(child.getName());
        }
        return null;
    }
}
