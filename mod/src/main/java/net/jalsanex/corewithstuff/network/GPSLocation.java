/*
 * Immutable value pairing x and z coordinates with a dimension name.
 */
package net.jalsanex.corewithstuff.network;

public record GPSLocation(double x, double z, String dimension) {
}
