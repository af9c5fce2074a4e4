package eu.sellalin.ineoprint;

// Nested resource classes for drawables, dimensions, colours, booleans, attributes, arrays
// and animations, each holding integer resource identifiers.
public final class R {
    public static final class anim {
        public static final int activity_fade_in = 0x7f040000;

        public static final int activity_fade_out = 0x7f040001;
    }

    public static final class array {
        public static final int del_server = 0x7f080002;

        public static final int disp_history = 0x7f080003;

        public static final int km_home_settings_etc_default_paper_items = 0x7f080004;

        public static final int km_home_settings_list_images = 0x7f080000;

        public static final int km_home_settings_list_labels = 0x7f080001;

        public static final int mail_attachment = 0x7f080005;

        public static final int mail_intent_app = 0x7f080006;

        public static final int mail_print = 0x7f080007;

        public static final int mail_search = 0x7f080008;

        public static final int print_nup_detail_allocation = 0x7f080009;

        public static final int print_nup_detail_order = 0x7f08000a;

        public static final int settings_account_type_list = 0x7f08000b;

        public static final int settings_other_camera_action = 0x7f08000c;

        public static final int settings_other_default_paper_size = 0x7f08000d;

        public static final int sort = 0x7f08000e;

        public static final int type_sec = 0x7f08000f;

        public static final int web_print = 0x7f080010;
    }

    public static final class attr {
        public static final int actionbarCompatItemHomeStyle = 0x7f010003;

        public static final int actionbarCompatItemStyle = 0x7f010002;

        public static final int actionbarCompatProgressIndicatorStyle = 0x7f010004;

        public static final int actionbarCompatTitleStyle = 0x7f010001;

        public static final int allowSingleTap = 0x7f01000e;

        public static final int animateOnClick = 0x7f01000f;

        public static final int borderDrawable = 0x7f010006;

        public static final int bottomOffset = 0x7f01000c;

        public static final int buttonSize = 0x7f010010;

        public static final int circleCrop = 0x7f010009;

        public static final int colorScheme = 0x7f010011;

        public static final int content = 0x7f01000b;

        public static final int direction = 0x7f010000;

        public static final int handle = 0x7f01000a;

        public static final int imageAspectRatio = 0x7f010008;

        public static final int imageAspectRatioAdjust = 0x7f010007;

        public static final int maskDrawable = 0x7f010005;

        public static final int scopeUris = 0x7f010012;

        public static final int topOffset = 0x7f01000d;
    }

    public static final class bool {
        public static final int is_tablet = 0x7f090000;
    }

    public static final class color {
        public static final int account_item_name = 0x7f0c0000;

        public static final int account_service_title = 0x7f0c0001;

        public static final int actionbar_title_color = 0x7f0c0002;

        public static final int aliceblue = 0x7f0c0003;

        public static final int antiquewhite = 0x7f0c0004;

        public static final int aqua = 0x7f0c0005;

        public static final int aquamarine = 0x7f0c0006;

        public static final int azure = 0x7f0c0007;

        public static final int beige = 0x7f0c0008;

        public static final int bisque = 0x7f0c0009;

        public static final int black = 0x7f0c000a;

        public static final int blanchedalmond = 0x7f0c000b;

        public static final int blue = 0x7f0c000c;

        public static final int blueviolet = 0x7f0c000d;

        public static final int bookmark_selection = 0x7f0c000e;

        public static final int brown = 0x7f0c000f;

        public static final int burlywood = 0x7f0c0010;

        public static final int button_text_selector = 0x7f0c00a7;

        public static final int cadetblue = 0x7f0c0011;

        public static final int chartreuse = 0x7f0c0012;

        public static final int chocolate = 0x7f0c0013;

        public static final int common_google_signin_btn_text_dark = 0x7f0c00a8;

        public static final int common_google_signin_btn_text_dark_default = 0x7f0c0014;

        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0c0015;

        public static final int common_google_signin_btn_text_dark_focused = 0x7f0c0016;

        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0c0017;

        public static final int common_google_signin_btn_text_light = 0x7f0c00a9;

        public static final int common_google_signin_btn_text_light_default = 0x7f0c0018;

        public static final int common_google_signin_btn_text_light_disabled = 0x7f0c0019;

        public static final int common_google_signin_btn_text_light_focused = 0x7f0c001a;

        public static final int common_google_signin_btn_text_light_pressed = 0x7f0c001b;

        public static final int common_google_signin_btn_tint = 0x7f0c00aa;

        public static final int coral = 0x7f0c001c;

        public static final int cornflowerblue = 0x7f0c001d;

        public static final int cornsilk = 0x7f0c001e;

        public static final int crimson = 0x7f0c001f;

        public static final int cyan = 0x7f0c0020;

        public static final int darkblue = 0x7f0c0021;

        public static final int darkcyan = 0x7f0c0022;

        public static final int darkgoldenrod = 0x7f0c0023;

        public static final int darkgray = 0x7f0c0024;

        public static final int darkgreen = 0x7f0c0025;

        public static final int darkkhaki = 0x7f0c0026;

        public static final int darkmagenta = 0x7f0c0027;

        public static final int darkolivegreen = 0x7f0c0028;

        public static final int darkorange = 0x7f0c0029;

        public static final int darkorchid = 0x7f0c002a;

        public static final int darkred = 0x7f0c002b;

        public static final int darksalmon = 0x7f0c002c;

        public static final int darkseagreen = 0x7f0c002d;

        public static final int darkslateblue = 0x7f0c002e;

        public static final int darkslategray = 0x7f0c002f;

        public static final int darkturquoise = 0x7f0c0030;

        public static final int darkviolet = 0x7f0c0031;

        public static final int deeppink = 0x7f0c0032;

        public static final int deepskyblue = 0x7f0c0033;

        public static final int dimgray = 0x7f0c0034;

        public static final int dodgerblue = 0x7f0c0035;

        public static final int firebrick = 0x7f0c0036;

        public static final int floralwhite = 0x7f0c0037;

        public static final int folder_tree_focus = 0x7f0c0038;

        public static final int forestgreen = 0x7f0c0039;

        public static final int fuchsia = 0x7f0c003a;

        public static final int gainsboro = 0x7f0c003b;

        public static final int ghostwhite = 0x7f0c003c;

        public static final int gold = 0x7f0c003d;

        public static final int goldenrod = 0x7f0c003e;

        public static final int gray = 0x7f0c003f;

        public static final int green = 0x7f0c0040;

        public static final int greenyellow = 0x7f0c0041;

        public static final int highlightgray = 0x7f0c0042;

        public static final int honeydew = 0x7f0c0043;

        public static final int hotpink = 0x7f0c0044;

        public static final int indianred = 0x7f0c0045;

        public static final int indigo = 0x7f0c0046;

        public static final int ivory = 0x7f0c0047;

        public static final int khaki = 0x7f0c0048;

        public static final int lavender = 0x7f0c0049;

        public static final int lavenderblush = 0x7f0c004a;

        public static final int lawngreen = 0x7f0c004b;

        public static final int lemonchiffon = 0x7f0c004c;

        public static final int lightGray = 0x7f0c004d;

        public static final int lightblue = 0x7f0c004e;

        public static final int lightcoral = 0x7f0c004f;

        public static final int lightcyan = 0x7f0c0050;

        public static final int lightgoldenrodyellow = 0x7f0c0051;

        public static final int lightgreen = 0x7f0c0052;

        public static final int lightgrey = 0x7f0c0053;

        public static final int lightpink = 0x7f0c0054;

        public static final int lightsalmon = 0x7f0c0055;

        public static final int lightseagreen = 0x7f0c0056;

        public static final int lightskyblue = 0x7f0c0057;

        public static final int lightslategray = 0x7f0c0058;

        public static final int lightsteelblue = 0x7f0c0059;

        public static final int lightyellow = 0x7f0c005a;

        public static final int lime = 0x7f0c005b;

        public static final int limegreen = 0x7f0c005c;

        public static final int linen = 0x7f0c005d;

        public static final int longclick_item_focus = 0x7f0c005e;

        public static final int magenta = 0x7f0c005f;

        public static final int mail_list_selected = 0x7f0c0060;

        public static final int mail_selection = 0x7f0c0061;

        public static final int maroon = 0x7f0c0062;

        public static final int mediumaquamarine = 0x7f0c0063;

        public static final int mediumblue = 0x7f0c0064;

        public static final int mediumorchid = 0x7f0c0065;

        public static final int mediumpurple = 0x7f0c0066;

        public static final int mediumseagreen = 0x7f0c0067;

        public static final int mediumslateblue = 0x7f0c0068;

        public static final int mediumspringgreen = 0x7f0c0069;

        public static final int mediumturquoise = 0x7f0c006a;

        public static final int mediumvioletred = 0x7f0c006b;

        public static final int midnightblue = 0x7f0c006c;

        public static final int mintcream = 0x7f0c006d;

        public static final int mistyrose = 0x7f0c006e;

        public static final int moccasin = 0x7f0c006f;

        public static final int navajowhite = 0x7f0c0070;

        public static final int navy = 0x7f0c0071;

        public static final int oldlace = 0x7f0c0072;

        public static final int olive = 0x7f0c0073;

        public static final int olivedrab = 0x7f0c0074;

        public static final int orange = 0x7f0c0075;

        public static final int orangered = 0x7f0c0076;

        public static final int orchid = 0x7f0c0077;

        public static final int palegoldenrod = 0x7f0c0078;

        public static final int palegreen = 0x7f0c0079;

        public static final int paleturquoise = 0x7f0c007a;

        public static final int palevioletred = 0x7f0c007b;

        public static final int papayawhip = 0x7f0c007c;

        public static final int peachpuff = 0x7f0c007d;

        public static final int peru = 0x7f0c007e;

        public static final int pink = 0x7f0c007f;

        public static final int plum = 0x7f0c0080;

        public static final int powderblue = 0x7f0c0081;

        public static final int print_scan_setting_list_group_color = 0x7f0c0082;

        public static final int printer_detail_color = 0x7f0c0083;

        public static final int printer_error_color = 0x7f0c0084;

        public static final int purple = 0x7f0c0085;

        public static final int red = 0x7f0c0086;

        public static final int rosybrown = 0x7f0c0087;

        public static final int royalblue = 0x7f0c0088;

        public static final int saddlebrown = 0x7f0c0089;

        public static final int salmon = 0x7f0c008a;

        public static final int sandybrown = 0x7f0c008b;

        public static final int seagreen = 0x7f0c008c;

        public static final int seashell = 0x7f0c008d;

        public static final int separator = 0x7f0c008e;

        public static final int sienna = 0x7f0c008f;

        public static final int silver = 0x7f0c0090;

        public static final int skyblue = 0x7f0c0091;

        public static final int slateblue = 0x7f0c0092;

        public static final int slategray = 0x7f0c0093;

        public static final int snow = 0x7f0c0094;

        public static final int springgreen = 0x7f0c0095;

        public static final int status_text = 0x7f0c0096;

        public static final int steelblue = 0x7f0c0097;

        public static final int tan = 0x7f0c0098;

        public static final int teal = 0x7f0c0099;

        public static final int thistle = 0x7f0c009a;

        public static final int tomato = 0x7f0c009b;

        public static final int transparent = 0x7f0c009c;

        public static final int turquoise = 0x7f0c009d;

        public static final int viewfinder_frame = 0x7f0c009e;

        public static final int viewfinder_laser = 0x7f0c009f;

        public static final int viewfinder_mask = 0x7f0c00a0;

        public static final int violet = 0x7f0c00a1;

        public static final int wheat = 0x7f0c00a2;

        public static final int white = 0x7f0c00a3;

        public static final int whitesmoke = 0x7f0c00a4;

        public static final int yellow = 0x7f0c00a5;

        public static final int yellowgreen = 0x7f0c00a6;
    }

    public static final class dimen {
        public static final int actionbar_compat_button_home_width = 0x7f0a002d;

        public static final int actionbar_compat_button_width = 0x7f0a002e;

        public static final int actionbar_compat_height = 0x7f0a002f;

        public static final int dialog_text_l = 0x7f0a001b;

        public static final int dialog_text_m = 0x7f0a001c;

        public static final int dialog_text_s = 0x7f0a001d;

        public static final int headSize = 0x7f0a0030;

        public static final int image_size = 0x7f0a0031;

        public static final int image_size_L = 0x7f0a0032;

        public static final int km_button_height = 0x7f0a0033;

        public static final int km_button_layout_area = 0x7f0a0034;

        public static final int km_button_padding = 0x7f0a0035;

        public static final int km_button_width = 0x7f0a0036;

        public static final int km_home_button_text = 0x7f0a001e;

        public static final int km_home_land_grid_colomun_space = 0x7f0a0037;

        public static final int km_home_land_grid_row_space = 0x7f0a0038;

        public static final int km_home_port_grid_colomun_space = 0x7f0a0039;

        public static final int km_home_port_grid_row_space = 0x7f0a003a;

        public static final int km_home_settings_list_text_size = 0x7f0a001f;

        public static final int km_list_header_medium = 0x7f0a003b;

        public static final int km_list_header_small = 0x7f0a003c;

        public static final int km_list_item_height_1 = 0x7f0a003d;

        public static final int km_list_item_height_2 = 0x7f0a003e;

        public static final int km_list_item_icon_size = 0x7f0a003f;

        public static final int km_list_item_padding_left = 0x7f0a0040;

        public static final int km_list_item_padding_right = 0x7f0a0041;

        public static final int km_list_item_text_size = 0x7f0a0042;

        public static final int km_padding_bottom_medium = 0x7f0a0043;

        public static final int km_padding_bottom_small = 0x7f0a0044;

        public static final int km_padding_large = 0x7f0a0045;

        public static final int km_padding_left_medium = 0x7f0a0046;

        public static final int km_padding_left_small = 0x7f0a0047;

        public static final int km_padding_medium = 0x7f0a0048;

        public static final int km_padding_right_medium = 0x7f0a0049;

        public static final int km_padding_right_small = 0x7f0a004a;

        public static final int km_padding_small = 0x7f0a004b;

        public static final int km_padding_top_medium = 0x7f0a004c;

        public static final int km_padding_top_small = 0x7f0a004d;

        public static final int km_padding_xsmall = 0x7f0a004e;

        public static final int km_text_font_large = 0x7f0a004f;

        public static final int km_text_font_medium = 0x7f0a0050;

        public static final int km_text_font_small = 0x7f0a0051;

        public static final int listMinHeight = 0x7f0a0052;

        public static final int mail_attachment = 0x7f0a0053;

        public static final int margin = 0x7f0a0054;

        public static final int margin_download_progress = 0x7f0a0055;

        public static final int margin_download_progress_s = 0x7f0a0056;

        public static final int margin_l = 0x7f0a0000;

        public static final int margin_ll = 0x7f0a0001;

        public static final int margin_ls = 0x7f0a0002;

        public static final int margin_m = 0x7f0a0003;

        public static final int margin_ml = 0x7f0a0004;

        public static final int margin_ms = 0x7f0a0005;

        public static final int margin_s = 0x7f0a0006;

        public static final int margin_sl = 0x7f0a0007;

        public static final int margin_ss = 0x7f0a0008;

        public static final int margin_xl = 0x7f0a0009;

        public static final int margin_xll = 0x7f0a000a;

        public static final int margin_xls = 0x7f0a000b;

        public static final int margin_xs = 0x7f0a000c;

        public static final int margin_xsl = 0x7f0a000d;

        public static final int margin_xss = 0x7f0a000e;

        public static final int margin_xxl = 0x7f0a000f;

        public static final int margin_xxll = 0x7f0a0010;

        public static final int margin_xxls = 0x7f0a0011;

        public static final int mydoc_security_password_text_l = 0x7f0a0020;

        public static final int mydoc_security_password_text_m = 0x7f0a0021;

        public static final int paddingLargeSize_L = 0x7f0a0057;

        public static final int paddingLargeSize_M = 0x7f0a0058;

        public static final int paddingLargeSize_S = 0x7f0a0059;

        public static final int paddingSize_L = 0x7f0a005a;

        public static final int paddingSize_LL = 0x7f0a005b;

        public static final int paddingSize_M = 0x7f0a005c;

        public static final int paddingSize_S = 0x7f0a005d;

        public static final int paddingSize_SS = 0x7f0a005e;

        public static final int print_setting_image_color_set_height = 0x7f0a0022;

        public static final int print_setting_image_comment_height = 0x7f0a0023;

        public static final int print_setting_image_copies_height = 0x7f0a0024;

        public static final int print_setting_image_shift_height = 0x7f0a0025;

        public static final int print_setting_image_sort_height = 0x7f0a0026;

        public static final int print_setting_image_view_height_in_padding = 0x7f0a0027;

        public static final int print_setting_image_view_long_height = 0x7f0a0028;

        public static final int print_setting_image_view_padding_bottom = 0x7f0a0029;

        public static final int print_setting_image_view_padding_right = 0x7f0a002a;

        public static final int print_setting_image_view_width_height = 0x7f0a002b;

        public static final int print_setting_image_view_width_in_padding = 0x7f0a002c;

        public static final int printer_add_layout = 0x7f0a005f;

        public static final int shape_corners_Radius = 0x7f0a0060;

        public static final int shape_corners_Radius_L = 0x7f0a0061;

        public static final int tailSize = 0x7f0a0062;

        public static final int textSize = 0x7f0a0063;

        public static final int textSizeL = 0x7f0a0064;

        public static final int textSizeS = 0x7f0a0065;

        public static final int textSizeXL = 0x7f0a0066;

        public static final int textSizeXS = 0x7f0a0067;

        public static final int textSizeXXL = 0x7f0a0068;

        public static final int textSizeXXS = 0x7f0a0069;

        public static final int text_size_l = 0x7f0a0012;

        public static final int text_size_ll = 0x7f0a0013;

        public static final int text_size_m = 0x7f0a0014;

        public static final int text_size_ml = 0x7f0a0015;

        public static final int text_size_ms = 0x7f0a0016;

        public static final int text_size_s = 0x7f0a0017;

        public static final int text_size_ss = 0x7f0a0018;

        public static final int text_size_xl = 0x7f0a0019;

        public static final int text_size_xs = 0x7f0a001a;

        public static final int titleSize = 0x7f0a006a;

        public static final int titleSizeL = 0x7f0a006b;

        public static final int titleSizeS = 0x7f0a006c;

        public static final int titleSizeXL = 0x7f0a006d;

        public static final int webTitleSize = 0x7f0a006e;
    }

    public static final class drawable {
        public static final int pat7_left_top_2_vertical_land_9in1 = 0x7f020150;

        public static final int pat7_left_top_2_vertical_port_16in1 = 0x7f020151;

        public static final int pat7_left_top_2_vertical_port_4in1 = 0x7f020152;

        public static final int pat7_left_top_2_vertical_port_6in1 = 0x7f020153;

        public static final int pat7_left_top_2_vertical_port_9in1 = 0x7f020154;

        public static final int pat7_right_2_left = 0x7f020155;

        public static final int pat7_right_2_left_land = 0x7f020156;

        public static final int pat7_right_top_2_horizontal_land_16in1 = 0x7f020157;

        public static final int pat7_right_top_2_horizontal_land_4in1 = 0x7f020158;

        public static final int pat7_right_top_2_horizontal_land_6in1 = 0x7f020159;

        public static final int pat7_right_top_2_horizontal_land_9in1 = 0x7f02015a;

        public static final int pat7_right_top_2_horizontal_port_16in1 = 0x7f02015b;

        public static final int pat7_right_top_2_horizontal_port_4in1 = 0x7f02015c;

        public static final int pat7_right_top_2_horizontal_port_6in1 = 0x7f02015d;

        public static final int pat7_right_top_2_horizontal_port_9in1 = 0x7f02015e;

        public static final int pat7_right_top_2_vertical_land_16in1 = 0x7f02015f;

        public static final int pat7_right_top_2_vertical_land_4in1 = 0x7f020160;

        public static final int pat7_right_top_2_vertical_land_6in1 = 0x7f020161;

        public static final int pat7_right_top_2_vertical_land_9in1 = 0x7f020162;

        public static final int pat7_right_top_2_vertical_port_16in1 = 0x7f020163;

        public static final int pat7_right_top_2_vertical_port_4in1 = 0x7f020164;

        public static final int pat7_right_top_2_vertical_port_6in1 = 0x7f020165;

        public static final int pat7_right_top_2_vertical_port_9in1 = 0x7f020166;

        public static final int print_preview_pagenum_background = 0x7f020167;

        public static final int print_scan_favorite_button = 0x7f020168;

        public static final int print_scan_select_mfp_background = 0x7f020169;

        public static final int print_scan_setting_blue_button = 0x7f02016a;

        public static final int print_scan_setting_gray_button = 0x7f02016b;

        public static final int scan_setting_icon_lef = 0x7f02016c;

        public static final int scan_setting_icon_sef = 0x7f02016d;

        public static final int search_area = 0x7f02016e;

        public static final int search_button = 0x7f02016f;

        public static final int search_button_focus = 0x7f020170;

        public static final int search_button_gray = 0x7f020171;

        public static final int search_icon_box = 0x7f020172;

        public static final int search_icon_box_file = 0x7f020173;

        public static final int search_icon_clear = 0x7f020174;

        public static final int search_icon_file = 0x7f020175;

        public static final int search_icon_search = 0x7f020176;

        public static final int search_icon_setting = 0x7f020177;

        public static final int seekbar_folder_slide = 0x7f020178;

        public static final int seekbar_folder_slide_back = 0x7f020179;

        public static final int select_icon_box = 0x7f02017a;

        public static final int select_icon_folder = 0x7f02017b;

        public static final int select_icon_num1 = 0x7f02017c;

        public static final int select_icon_num2 = 0x7f02017d;

        public static final int select_icon_num3 = 0x7f02017e;

        public static final int select_icon_print_dropbox = 0x7f02017f;

        public static final int select_icon_print_evernote = 0x7f020180;

        public static final int select_icon_print_googledoc = 0x7f020181;

        public static final int select_icon_print_network = 0x7f020182;

        public static final int select_icon_print_sharepoint = 0x7f020183;

        public static final int select_icon_scan_dropbox = 0x7f020184;

        public static final int select_icon_scan_evernote = 0x7f020185;

        public static final int select_icon_scan_googledoc = 0x7f020186;

        public static final int select_icon_scan_network = 0x7f020187;

        public static final int select_icon_scan_sharepoint = 0x7f020188;

        public static final int select_mfp_auto_search_button = 0x7f020189;

        public static final int select_mfp_custom_switch_drawable = 0x7f02018a;

        public static final int select_mfp_custom_switch_select_drawable = 0x7f02018b;

        public static final int select_thumbnail = 0x7f02018c;

        public static final int settings = 0x7f02018d;

        public static final int sort_button = 0x7f02018e;

        public static final int spinner_default_holo_dark = 0x7f02018f;

        public static final int spinner_disabled_holo_dark = 0x7f020190;

        public static final int spinner_focused_holo_dark = 0x7f020191;

        public static final int spinner_pressed_holo_dark = 0x7f020192;

        public static final int splash = 0x7f020193;

        public static final int step_1_blue = 0x7f020194;

        public static final int step_1_gray = 0x7f020195;

        public static final int step_2_blue = 0x7f020196;

        public static final int step_2_gray = 0x7f020197;

        public static final int switch1 = 0x7f020198;

        public static final int switch_bg = 0x7f020199;

        public static final int switch_focus = 0x7f02019a;

        public static final int switch_gray = 0x7f02019b;

        public static final int switch_normal = 0x7f02019c;

        public static final int switch_off = 0x7f02019d;

        public static final int switch_off_gray = 0x7f02019e;

        public static final int switch_on = 0x7f02019f;

        public static final int switch_on_gray = 0x7f0201a0;

        public static final int switch_select = 0x7f0201a1;

        public static final int switch_select_gray = 0x7f0201a2;

        public static final int switch_selector = 0x7f0201a3;

        public static final int text_edit = 0x7f0201a4;

        public static final int textview_shape = 0x7f0201a5;

        public static final int title_icon_box = 0x7f0201a6;

        public static final int title_icon_browser = 0x7f0201a7;

        public static final int title_icon_deviceinfo = 0x7f0201a8;

        public static final int title_icon_integration = 0x7f0201a9;

        public static final int title_icon_job = 0x7f0201aa;

        public static final int title_icon_mail = 0x7f0201ab;

        public static final int title_icon_mfpselect = 0x7f0201ac;

        public static final int title_icon_mydoc = 0x7f0201ad;

        public static final int title_icon_preview = 0x7f0201ae;

        public static final int title_icon_print = 0x7f0201af;

        public static final int title_icon_saas = 0x7f0201b0;

        public static final int title_icon_scan = 0x7f0201b1;

        public static final int title_icon_webdavscan = 0x7f0201b2;

        public static final int top_album = 0x7f0201b3;

        public static final int top_album_down = 0x7f0201b4;

        public static final int top_box = 0x7f0201b5;

        public static final int top_box_down = 0x7f0201b6;

        public static final int top_browser = 0x7f0201b7;

        public static final int top_browser_down = 0x7f0201b8;

        public static final int top_camera = 0x7f0201b9;

        public static final int top_camera_down = 0x7f0201ba;

        public static final int top_email = 0x7f0201bb;

        public static final int top_email_down = 0x7f0201bc;

        public static final int top_mydoc = 0x7f0201bd;

        public static final int top_mydoc_down = 0x7f0201be;

        public static final int top_onetap = 0x7f0201bf;

        public static final int top_onetap_down = 0x7f0201c0;

        public static final int top_onlinestrage = 0x7f0201c1;

        public static final int top_onlinestrage_down = 0x7f0201c2;

        public static final int top_saas = 0x7f0201c3;

        public static final int top_saas_down = 0x7f0201c4;

        public static final int top_scan = 0x7f0201c5;

        public static final int top_scan_down = 0x7f0201c6;

        public static final int top_webdavscan = 0x7f0201c7;

        public static final int top_webdavscan_down = 0x7f0201c8;

        public static final int transparent_button_back = 0x7f0201c9;
    }

}
