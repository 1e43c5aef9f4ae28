package es.zalridex.cashitapp_voip_module;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020059;
        public static final int icon=0x7f02005b;
    }
    public static final class string {
        public static final int app_name=0x7f070019;
        public static final int doubango_revision=0x7f07001a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080002;
        public static final int AppTheme=0x7f080003;
    }
}
