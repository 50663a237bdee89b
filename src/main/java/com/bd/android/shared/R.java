package com.bd.android.shared;

public final class R {

    public static final class bool {
        public static int IS_NOTIF_COLORIZED = 2131034112;
        public static int IS_TABLET = 2131034113;

        private bool() {
        }
    }

    public static final class color {
        public static int notification_icon_color = 2131100425;

        private color() {
        }
    }

    public static final class drawable {
        public static int icon_list = 2131230918;
        public static int notification_app_logo = 2131230989;

        private drawable() {
        }
    }

    public static final class id {
        public static int ToastImage = 2131296270;
        public static int ToastText = 2131296271;
        public static int toast_layout_root = 2131296832;
        public static int unlock_frame = 2131296851;

        private id() {
        }
    }

    public static final class layout {
        public static int sphoto_activity = 2131493013;
        public static int toast_custom = 2131493015;

        private layout() {
        }
    }

    public static final class string {
        public static int FGND_SERVICES_ID = 2131820544;
        public static int NIMBUS_AM_TARGET = 2131820546;
        public static int NIMBUS_TARGET = 2131820547;
        public static int WEB_SEC_PKG_NAMES = 2131820550;
        public static int accessibility_service_description = 2131820579;
        public static int app_name = 2131820583;
        public static int app_name_long = 2131820584;
        public static int company_name = 2131820637;
        public static int notif_cat_foreground_services = 2131820803;
        public static int notif_cat_foreground_services_desc = 2131820804;
        public static int notification_fg_service_content = 2131820807;
        public static int notification_fg_service_title = 2131820808;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Transparent = 2131886751;

        private style() {
        }
    }

    public static final class xml {
        public static int accessibility_service_config = 2132017152;

        private xml() {
        }
    }

    private R() {
    }
}
