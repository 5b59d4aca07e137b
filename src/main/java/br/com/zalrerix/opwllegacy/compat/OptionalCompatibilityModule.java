/*
 * Contract for a module: the mod id it needs and its initialization step.
 */
package br.com.zalrerix.opwllegacy.compat;

public interface OptionalCompatibilityModule {
    String requiredModId();

    void initialize();
}
