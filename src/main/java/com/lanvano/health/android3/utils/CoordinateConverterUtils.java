/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.lanvano.health.android3.utils;

public class CoordinateConverterUtils {

}
