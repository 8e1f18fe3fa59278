package com.android.lanvofen.blecorelib;

/** The R.java template.
 * 
 * @generated */
public final class R {
    
    private R() {}
    
    public static final class string {
        public static int app_name = 2131558460;
        
        private string() {}
    }
}
