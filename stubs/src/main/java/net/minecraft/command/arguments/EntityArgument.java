// Stand-in for Minecraft 1.16.5's net.minecraft.command.arguments.EntityArgument (called members only).
package net.minecraft.command.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;

/** A player argument: a name, @s (the source) or @p (the nearest player). */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    /** The parsed selector text, resolved against a source when read. */
    public static final class Selector {
        final String text;

        Selector(String text) {
            this.text = text;
        }
    }

    public static EntityArgument func_197096_c() { return new EntityArgument(); }

    public static ServerPlayerEntity func_197089_d(CommandContext<CommandSource> context, String name) throws CommandSyntaxException {
        String text = context.getArgument(name, Selector.class).text;
        CommandSource source = context.getSource();
        if (text.equals("@s")) return source.func_197035_h();
        ServerPlayerEntity found = null;
        if (text.equals("@p")) {
            Entity from = source.func_197022_f();
            double best = Double.MAX_VALUE;
            for (ServerPlayerEntity player : source.func_197028_i().func_184103_al().func_181057_v()) {
                if (from != null && player.func_71121_q() != from.field_70170_p) continue;
                // With no entity (the console), every player scores 0, so the first listed player
                // is chosen, unlike Minecraft, which measures from the source's position.
                double d = from == null ? 0 : Math.pow(player.func_226277_ct_() - from.func_226277_ct_(), 2)
                        + Math.pow(player.func_226278_cu_() - from.func_226278_cu_(), 2) + Math.pow(player.func_226281_cx_() - from.func_226281_cx_(), 2);
                if (d < best) {
                    best = d;
                    found = player;
                }
            }
        } else {
            found = source.func_197028_i().func_184103_al().byName(text);
        }
        if (found == null) throw new CommandSyntaxException("No player was found");
        return found;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String kind = reader.readUnquotedString();
            // Only @s and @p parse in this stub, unlike Minecraft, which also takes @a, @e, @r,
            // UUIDs and bracketed options.
            if (kind.equals("s") || kind.equals("p")) return new Selector("@" + kind);
            reader.setCursor(start);
            throw reader.error("Unknown selector type '@" + kind + "'");
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw reader.error("Expected a player");
        return new Selector(name);
    }
}
