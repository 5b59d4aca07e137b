// Stand-in for brigadier's com.mojang.brigadier.suggestion.Suggestions (called members only).
package com.mojang.brigadier.suggestion;

import java.util.Collections;
import java.util.List;

/** Completions offered for the text being typed. */
public final class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = Collections.unmodifiableList(list);
    }

    public List<String> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "Suggestions" + list;
    }
}
