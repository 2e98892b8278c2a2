// Stand-in for Brigadier's Suggestions: only the members corewithstuff calls.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private final List<String> list;

    /**
     * Keeps only the texts, with no range or tooltip, unlike Brigadier's.
     */
    public Suggestions(List<String> list) { this.list = List.copyOf(list); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(new Suggestions(List.of())); }
}
