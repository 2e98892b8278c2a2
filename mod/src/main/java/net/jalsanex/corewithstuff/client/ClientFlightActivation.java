/*
 * Declares an empty client-side class with no fields or methods.
 */
package net.jalsanex.corewithstuff.client;

public class ClientFlightActivation{
}
