package uts.sdk.modules.uaFastingWidget;

public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static int widget_root = 0x7F08017C;
        public static int widget_title = 0x7F080180;
        public static int widget_water = 0x7F080181;
        public static int widget_calories = 0x7F080179;
        public static int widget_protein = 0x7F08017B;
        public static int widget_meals = 0x7F08017A;
        public static int widget_sticker_0 = 0x7F08017D;
        public static int widget_sticker_1 = 0x7F08017E;
        public static int widget_sticker_2 = 0x7F08017F;
    }

    public static final class xml {
        private xml() {}
        public static int fasting_widget_info = 0x7F110002;
    }

    public static final class layout {
        private layout() {}
        public static int fasting_widget_small = 0x7F0B0045;
        public static int fasting_widget_large = 0x7F0B0044;
    }

    public static final class drawable {
        private drawable() {}
        public static int fasting_widget_background = 0x7F0700B5;
        public static int fasting_widget_stat_background = 0x7F0700B6;
    }

    public static final class color {
        private color() {}
        public static int fasting_widget_text_primary = 0x7F050036;
        public static int fasting_widget_text_secondary = 0x7F050037;
        public static int fasting_widget_text_muted = 0x7F050035;
    }
}
