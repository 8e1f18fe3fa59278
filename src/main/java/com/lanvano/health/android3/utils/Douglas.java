/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanvano.health.android3.utils;

public class Douglas {

}
