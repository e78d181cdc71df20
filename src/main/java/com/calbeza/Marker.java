package com.calbeza;

/**
 * 标记
 */
public final class Marker {
}
