package com.ixrodor.overwatch;

public final class R {
    public static final class attr {
        public static final int hive_animDuration = 2130968804;
        public static final int hive_color = 2130968805;
        public static final int hive_cornerRadius = 2130968806;
        public static final int hive_maxAlpha = 2130968807;
        public static final int hive_rainbow = 2130968808;
        public static final int hive_shrink = 2130968809;
    }

    public static final class string {
        public static final int app_name = 2131623981;
    }

    public static final class styleable {
        public static final int HiveProgressView_hive_animDuration = 0;
        public static final int HiveProgressView_hive_color = 1;
        public static final int HiveProgressView_hive_cornerRadius = 2;
        public static final int HiveProgressView_hive_maxAlpha = 3;
        public static final int HiveProgressView_hive_rainbow = 4;
        public static final int HiveProgressView_hive_shrink = 5;
        public static final int[] HiveProgressView;

        static {
            HiveProgressView = new int[]{R.attr.hive_animDuration, R.attr.hive_color, R.attr.hive_cornerRadius, R.attr.hive_maxAlpha, R.attr.hive_rainbow, R.attr.hive_shrink};
        }
    }
}
