/*
 * Interface exposing a crew identity string and a boolean identity-change check.
 */
package br.com.zalrerix.opwllegacy.compat;

public interface NativeCrewIdentity {
    String opwllegacy$crewIdentity();
    boolean opwllegacy$consumeIdentityChange();
}
