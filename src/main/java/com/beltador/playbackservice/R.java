package com.beltador.playbackservice;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int button_foreground = 2130968639;
        public static final int content = 2130968684;
        public static final int mode_button_foreground = 2130968710;
        public static final int progress_bg = 2130968722;
        public static final int progress_fg = 2130968723;
        public static final int title = 2130968736;

        private color() {
        }
    }

    public static final class drawable {
        public static final int btn_last_evolplayer_xxhdpi = 2131099822;
        public static final int btn_loop_evolplayer_xxhdpi = 2131099823;
        public static final int btn_next_evolplayer_xxhdpi = 2131099824;
        public static final int btn_pause_evolplayer_xxhdpi = 2131099825;
        public static final int btn_play_evolplayer_xxhdpi = 2131099826;
        public static final int btn_shuffle_evolplayer_xxhdpi = 2131099831;
        public static final int btn_singleloop_evolplayer_xxhdpi = 2131099832;
        public static final int ic_cover_default = 2131099891;
        public static final int ic_media_empty = 2131099893;
        public static final int ic_media_loop = 2131099894;
        public static final int ic_media_next = 2131099895;
        public static final int ic_media_pause = 2131099896;
        public static final int ic_media_play = 2131099897;
        public static final int ic_media_previous = 2131099898;
        public static final int ic_media_shuffle = 2131099899;
        public static final int ic_media_single = 2131099900;
        public static final int img_cover_evolplayer_xxhdpi = 2131099935;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btnNext = 2131230910;
        public static final int btnPlay = 2131230911;
        public static final int btnPrev = 2131230912;
        public static final int imageArtist = 2131231001;
        public static final int lblTitle = 2131231013;
        public static final int progressBar = 2131231048;
        public static final int textContent = 2131231116;
        public static final int textDuration = 2131231117;
        public static final int textTime = 2131231120;

        private id() {
        }
    }

    public static final class layout {
        public static final int playing_controller_big = 2131427434;
        public static final int playing_controller_big_n = 2131427435;
        public static final int playing_controller_small = 2131427436;

        private layout() {
        }
    }

    public static final class string {
        public static final int channel_description = 2131624027;
        public static final int channel_name = 2131624028;
        public static final int media_button_next = 2131624086;
        public static final int media_button_playpause = 2131624087;
        public static final int media_button_prev = 2131624088;

        private string() {
        }
    }

    public static final class style {
        public static final int Button = 2131689635;
        public static final int ModeButton = 2131689639;
        public static final int ProgressBar = 2131689651;

        private style() {
        }
    }
}
