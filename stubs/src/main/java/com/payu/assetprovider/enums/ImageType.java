package com.payu.assetprovider.enums;

/** Stand-in for PayU's asset library: the image formats it tells apart. */
public enum ImageType { SVG }
