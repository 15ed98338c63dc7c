package ru.zennera.bellflow;

public final class R {
    private R() {}
    public static final class drawable {
        public static int widget_bg_moon_sq = 2131165286;
        public static int widget_bg_moon_wide = 2131165287;
        public static int widget_bg_mountains_sq = 2131165288;
        public static int widget_bg_mountains_wide = 2131165289;
        public static int widget_bg_ocean_sq = 2131165290;
        public static int widget_bg_ocean_wide = 2131165291;
        public static int widget_glass_bg = 2131165292;
        public static int widget_outline = 2131165293;
        public static int widget_progress = 2131165294;
        private drawable() {}
    }
    public static final class id {
        public static int w_bg = 2131230895;
        public static int w_next = 2131230896;
        public static int w_progress = 2131230897;
        public static int w_root = 2131230898;
        public static int w_schedule = 2131230899;
        public static int w_status = 2131230900;
        public static int w_timer = 2131230901;
        public static int w_title = 2131230902;
        private id() {}
    }
    public static final class layout {
        public static int widget_bellflow_full = 2131427367;
        public static int widget_bellflow_small = 2131427368;
        public static int widget_bellflow_wide = 2131427369;
        private layout() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        private mipmap() {}
    }
    public static final class style {
        public static int Theme_BellFlow = 2131624202;
        private style() {}
    }
    public static final class xml {
        public static int bellflow_widget_full = 2131755008;
        public static int bellflow_widget_small = 2131755009;
        public static int bellflow_widget_wide = 2131755010;
        private xml() {}
    }
}
