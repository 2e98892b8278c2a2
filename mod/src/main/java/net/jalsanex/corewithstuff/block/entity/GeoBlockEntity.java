/*
 * Declares GeoBlockEntity as an empty class with no fields or methods.
 */
package net.jalsanex.corewithstuff.block.entity;

public class GeoBlockEntity {}
