package com.mintegral.msdk.reward;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int mintegral_reward_activity_open = 2130771991;
        public static final int mintegral_reward_activity_stay = 2130771992;
    }

    public static final class color {
        private color() {
        }

        public static final int mintegral_reward_kiloo_background = 2131099910;
    }

    public static final class id {
        private id() {
        }

        public static final int mintegral_video_templete_container = 2131297385;
        public static final int mintegral_video_templete_progressbar = 2131297386;
        public static final int mintegral_video_templete_videoview = 2131297387;
        public static final int mintegral_video_templete_webview_parent = 2131297388;
    }

    public static final class layout {
        private layout() {
        }

        public static final int mintegral_reward_activity_video_templete = 2131493171;
        public static final int mintegral_reward_activity_video_templete_transparent = 2131493172;
    }

    public static final class style {
        private style() {
        }

        public static final int mintegral_reward_theme = 2131821120;
        public static final int mintegral_transparent_theme = 2131821121;
    }
}
