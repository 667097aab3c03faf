/*
 * Parses an SVG from a stream with AndroidSVG and renders it to a Picture.
 */
package com.payu.assetprovider.svgHandler;

import android.graphics.Picture;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.InputStream;

/** Stand-in for PayU's SVG handler, rendering with the AndroidSVG library. */
public final class SvgDocument {
    private final SVG svg;

    private SvgDocument(SVG svg) {
        this.svg = svg;
    }

    public static SvgDocument fromInputStream(InputStream in) throws SVGParseException {
        return new SvgDocument(SVG.getFromInputStream(in));
    }

    public Picture toPicture() {
        return svg.renderToPicture();
    }
}
