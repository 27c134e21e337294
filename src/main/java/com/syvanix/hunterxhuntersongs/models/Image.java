/*
 * Holds one image URL string, with no accessors declared.
 */
package com.syvanix.hunterxhuntersongs.models;

public class Image {
    String url;
}
