/*
 * Four plain constants, MANAGE, COPY, STEAL and GIVE, with no fields or behavior.
 */
package net.jalsanex.corewithstuff.network;

public enum PowerGuiMode {
    MANAGE,
    COPY,
    STEAL,
    GIVE
}
