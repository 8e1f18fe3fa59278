/*
 * Serializable on/off switch value: OFF, ON.
 */
package com.android.lanvofen.blecorelib.mode;

import java.io.Serializable;

public enum SwithMode implements Serializable {
    OFF,
    ON
}
