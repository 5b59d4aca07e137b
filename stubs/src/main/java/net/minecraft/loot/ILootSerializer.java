// Stand-in for Minecraft 1.16.5's net.minecraft.loot.ILootSerializer (JSON form of a loot part).
package net.minecraft.loot;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

public interface ILootSerializer<T> {
    void func_230424_a_(JsonObject json, T value, JsonSerializationContext context);

    T func_230423_a_(JsonObject json, JsonDeserializationContext context);
}
