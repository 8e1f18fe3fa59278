/*
 * Declares an empty class that holds no fields or methods.
 */
package com.lanvano.health.android3.utils;

public class ZoomLevelUtils {
}
