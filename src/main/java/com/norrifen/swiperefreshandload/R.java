package com.norrifen.swiperefreshandload;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f020058;
    }

    public static final class id {
        public static final int action_settings = 0x7f0e0286;
        public static final int list = 0x7f0e0129;
        public static final int swipe_container = 0x7f0e0128;


    }

    public static final class layout {
        public static final int activity_main = 0x7f040029;
    }

    public static final class menu {
        public static final int main = 0x7f0f0001;
    }

    public static final class string {
        public static final int action_other = 0x7f070019;
        public static final int app_name = 0x7f07001b;
        public static final int hello_world = 0x7f070059;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f090004;
        public static final int AppTheme = 0x7f090079;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f080016;
        public static final int activity_vertical_margin = 0x7f080049;

    }
}
