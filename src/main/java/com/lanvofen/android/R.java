package com.lanvofen.android;

public final class R {
    public static final class drawable {
        public static int icon = 0x7f070094;
        private drawable() {
        }
    }
    private R() {
    }
}
