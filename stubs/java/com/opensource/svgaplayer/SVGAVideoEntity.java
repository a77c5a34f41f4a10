// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer, not served): a parsed SVGA animation.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
}
