package com.quatelix.movieflix;

/* 
 * Generated R.java Identifier Mapping
 */
public final class R {
    private R() {}

    public static final class id {
        private id() {}        
        public static int webView             = 2131231240;
        public static int fullscreenContainer = 2131230925;
        public static int splashScreen        = 2131231158;
        public static int adOverlay           = 2131230791;
        public static int adBannerContainer   = 2131230790;
        public static int adTimer             = 2131230793;
        public static int adSkipBtn           = 2131230792;
        public static int bannerContainer     = 2131230813;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131427356;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131689500;
    }

    public static final class drawable {
        private drawable() {}        
        public static int ic_launcher_foreground   = 2131165345;
        public static int ic_launcher_background   = 2131165344;
    }

    public static final class mipmap {
        private mipmap() {}        
        public static int ic_launcher        = 2131558400;
        public static int ic_launcher_round  = 2131558402;
        public static int ic_launcher_foreground = 2131558401;
    }

    public static final class xml {
        private xml() {}       
        public static int backup_rules              = 2131886080;
        public static int data_extraction_rules     = 2131886081;
    }

    public static final class color {
        private color() {}
        public static int black      = 2131034145;
        public static int white      = 2131034866;
        public static int ic_launcher_background = 2131034217;
    }

    public static final class style {
        private style() {}
        public static int Theme_MovieFlix = 2131755633;
    }
}
