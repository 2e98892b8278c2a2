// Stand-in for Minecraft's DefaultVertexFormat: only the members corewithstuff calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * Built with no elements, unlike the game's formats, which list theirs.
     */
    public static final VertexFormat f_85811_ = new VertexFormat();
    public static final VertexFormat f_85812_ = new VertexFormat();
    public static final VertexFormat f_85813_ = new VertexFormat();
    public static final VertexFormat f_85814_ = new VertexFormat();
    public static final VertexFormat f_85815_ = new VertexFormat();
    public static final VertexFormat f_85817_ = new VertexFormat();
    public static final VertexFormat f_85818_ = new VertexFormat();
    public static final VertexFormat f_85819_ = new VertexFormat();
    public static final VertexFormat f_85822_ = new VertexFormat();
}
