package com.ralbeza.tv;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131361792;
        public static int ic_launcher_background = 2131361793;
        public static int ic_launcher_foreground = 2131361794;
        public static int ic_launcher_round = 2131361795;
    }

    public static final class drawable {
        private drawable() {}
        public static int app_banner = 2131034113;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131492865;
        public static int login_button = 2131492932;
        public static int login_pass = 2131492933;
        public static int login_server = 2131492934;
        public static int login_title = 2131492935;
        public static int login_user = 2131492936;
    }

    public static final class style {
        private style() {}
        public static int Theme_RalbezaTV = 2131558447;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2131689472;
        public static int network_security_config = 2131689473;
    }
}
