package android.support.transition;

public final class R {
    public static final class id {
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_text = 2131296281;
        public static final int actions = 2131296283;
        public static final int async = 2131296289;
        public static final int blocking = 2131296294;
        public static final int chronometer = 2131296307;
        public static final int forever = 2131296350;
        public static final int ghost_view = 2131296353;
        public static final int icon = 2131296358;
        public static final int icon_group = 2131296359;
        public static final int info = 2131296364;
        public static final int italic = 2131296366;
        public static final int line1 = 2131296371;
        public static final int line3 = 2131296372;
        public static final int normal = 2131296386;
        public static final int notification_background = 2131296387;
        public static final int notification_main_column = 2131296388;
        public static final int notification_main_column_container = 2131296389;
        public static final int parent_matrix = 2131296395;
        public static final int right_icon = 2131296403;
        public static final int right_side = 2131296404;
        public static final int save_image_matrix = 2131296405;
        public static final int save_non_transition_alpha = 2131296406;
        public static final int save_scale_type = 2131296407;
        public static final int tag_transition_group = 2131296452;
        public static final int text = 2131296453;
        public static final int text2 = 2131296454;
        public static final int time = 2131296465;
        public static final int title = 2131296466;
        public static final int transition_current_scene = 2131296473;
        public static final int transition_layout_save = 2131296474;
        public static final int transition_position = 2131296475;
        public static final int transition_scene_layoutid_cache = 2131296476;
        public static final int transition_transform = 2131296477;
    }
}
