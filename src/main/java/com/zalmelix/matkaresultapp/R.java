package com.zalmelix.matkaresultapp;

public final class R {

    public static final class color {
        public static int background = 2131034141;
        public static int black = 2131034146;
        public static int blue = 2131034147;
        public static int colorAccent = 2131034161;
        public static int colorPrimary = 2131034162;
        public static int colorPrimaryDark = 2131034163;
        public static int darkgreen = 2131034175;
        public static int darkyellow = 2131034176;
        public static int et_background = 2131034221;
        public static int green = 2131034224;
        public static int grey = 2131034225;
        public static int light_grey = 2131034228;
        public static int main = 2131034547;
        public static int red = 2131034714;
        public static int teal_200 = 2131034727;
        public static int white = 2131034733;
        public static int yellow = 2131034734;

        private color() {
        }
    }

    public static final class drawable {
        public static int bank = 2131165271;
        public static int bg_box = 2131165272;
        public static int bg_btn = 2131165273;
        public static int bg_btn_home = 2131165274;
        public static int bg_circle = 2131165275;
        public static int bg_et = 2131165276;
        public static int bg_game = 2131165277;
        public static int border_background = 2131165278;
        public static int border_background_bottom = 2131165279;
        public static int border_background_main = 2131165280;
        public static int border_background_startline = 2131165281;
        public static int button_gradient = 2131165290;
        public static int dice3 = 2131165315;
        public static int double_panna = 2131165316;
        public static int full_sangam = 2131165317;
        public static int gpay = 2131165320;
        public static int gradient_background = 2131165321;
        public static int gradient_background_rounded = 2131165322;
        public static int half_sangam = 2131165323;
        public static int howtoplay = 2131165324;
        public static int ic_account_name = 2131165325;
        public static int ic_account_number = 2131165326;
        public static int ic_add_fund = 2131165327;
        public static int ic_back_arrow = 2131165328;
        public static int ic_bank_address = 2131165329;
        public static int ic_bank_name = 2131165330;
        public static int ic_calender = 2131165331;
        public static int ic_call = 2131165332;
        public static int ic_chart = 2131165333;
        public static int ic_chart_new = 2131165334;
        public static int ic_close = 2131165336;
        public static int ic_envelope = 2131165337;
        public static int ic_ifcs_code = 2131165338;
        public static int ic_menu_add_fund = 2131165343;
        public static int ic_menu_bank_name = 2131165344;
        public static int ic_menu_bid_history = 2131165345;
        public static int ic_menu_contact = 2131165346;
        public static int ic_menu_game_rate = 2131165347;
        public static int ic_menu_home = 2131165348;
        public static int ic_menu_how_to_play = 2131165349;
        public static int ic_menu_logout = 2131165350;
        public static int ic_menu_manage_upi = 2131165351;
        public static int ic_menu_rate = 2131165352;
        public static int ic_menu_share = 2131165353;
        public static int ic_menu_transfer_point = 2131165354;
        public static int ic_menu_wallet_settlement = 2131165355;
        public static int ic_menu_win = 2131165356;
        public static int ic_menu_withdraw_fund = 2131165357;
        public static int ic_mobile_number = 2131165358;
        public static int ic_notifications = 2131165363;
        public static int ic_open = 2131165364;
        public static int ic_play = 2131165365;
        public static int ic_small_whatsapp = 2131165366;
        public static int ic_starline = 2131165367;
        public static int ic_wallet = 2131165368;
        public static int ic_whatsapp = 2131165369;
        public static int img_contact = 2131165370;
        public static int jodi_digit = 2131165371;
        public static int logo = 2131165372;
        public static int logo2 = 2131165373;
        public static int paytm = 2131165415;
        public static int phonepe = 2131165416;
        public static int progress = 2131165417;
        public static int radio_button = 2131165419;
        public static int single_digit = 2131165420;
        public static int single_pana = 2131165421;
        public static int triple_pana = 2131165426;

        private drawable() {
        }
    }

    public static final class font {
        public static int interblack = 2131230720;
        public static int interbold = 2131230721;
        public static int intermedium = 2131230722;
        public static int interregular = 2131230723;

        private font() {
        }
    }

    public static final class id {
        public static int btn_add_fund = 2131296356;
        public static int btn_bid_history = 2131296357;
        public static int btn_continue = 2131296358;
        public static int btn_process = 2131296359;
        public static int btn_resend = 2131296360;
        public static int btn_search = 2131296361;
        public static int btn_submit = 2131296362;
        public static int btn_transfer_fund = 2131296363;
        public static int btn_update = 2131296364;
        public static int btn_win_history = 2131296365;
        public static int btn_withdraw_fund = 2131296366;
        public static int close = 2131296393;
        public static int container = 2131296399;
        public static int content_frame = 2131296402;
        public static int deleteButton = 2131296418;
        public static int drawer_layout = 2131296442;
        public static int dropDowmImageBtn = 2131296443;
        public static int edt_account_number = 2131296454;
        public static int edt_bank_address = 2131296455;
        public static int edt_bank_name = 2131296456;
        public static int edt_close_digit = 2131296457;
        public static int edt_close_pana = 2131296458;
        public static int edt_confirm_account_number = 2131296459;
        public static int edt_date = 2131296460;
        public static int edt_email = 2131296461;
        public static int edt_end_date = 2131296462;
        public static int edt_ifsc_code = 2131296463;
        public static int edt_mpin = 2131296464;
        public static int edt_msg = 2131296465;
        public static int edt_new_confirm_password = 2131296466;
        public static int edt_new_password = 2131296467;
        public static int edt_number = 2131296468;
        public static int edt_open_digit = 2131296469;
        public static int edt_open_pana = 2131296470;
        public static int edt_password = 2131296471;
        public static int edt_phone = 2131296472;
        public static int edt_points = 2131296473;
        public static int edt_start_date = 2131296474;
        public static int edt_username = 2131296475;
        public static int eight = 2131296476;
        public static int errorMessage = 2131296482;
        public static int five = 2131296496;
        public static int four = 2131296501;
        public static int google_pay = 2131296512;
        public static int idGRV = 2131296528;
        public static int image_bank = 2131296533;
        public static int image_banner = 2131296534;
        public static int image_google_pay = 2131296535;
        public static int image_paytm = 2131296536;
        public static int image_phone_pe = 2131296537;
        public static int image_upi = 2131296538;
        public static int img_chart = 2131296539;
        public static int img_close = 2131296540;
        public static int img_double_pana = 2131296541;
        public static int img_full_sangam = 2131296542;
        public static int img_half_sangam = 2131296543;
        public static int img_jodi_digit = 2131296544;
        public static int img_profile = 2131296545;
        public static int img_single_digit = 2131296546;
        public static int img_single_pana = 2131296547;
        public static int img_status = 2131296548;
        public static int img_triple_pana = 2131296549;
        public static int layout_milan = 2131296565;
        public static int layout_sign_in = 2131296566;
        public static int layout_sign_up = 2131296567;
        public static int ll_add_fund = 2131296578;
        public static int ll_bank = 2131296579;
        public static int ll_call = 2131296580;
        public static int ll_email = 2131296581;
        public static int ll_googlepay = 2131296582;
        public static int ll_paytm = 2131296583;
        public static int ll_phonepe = 2131296584;
        public static int ll_single_digit = 2131296585;
        public static int ll_starline = 2131296586;
        public static int ll_wallet = 2131296587;
        public static int ll_whatsapp = 2131296588;
        public static int menu_chart = 2131296612;
        public static int menu_wallet = 2131296613;
        public static int nav_add_bank = 2131296648;
        public static int nav_add_fund = 2131296649;
        public static int nav_bid_history = 2131296650;
        public static int nav_change_password = 2131296651;
        public static int nav_contact_us = 2131296652;
        public static int nav_enquiry = 2131296653;
        public static int nav_google_pay = 2131296654;
        public static int nav_home = 2131296655;
        public static int nav_how_to_play = 2131296656;
        public static int nav_logout = 2131296657;
        public static int nav_paytm = 2131296658;
        public static int nav_phonepe = 2131296659;
        public static int nav_rate = 2131296660;
        public static int nav_rate_app = 2131296661;
        public static int nav_share = 2131296662;
        public static int nav_transfer_points = 2131296663;
        public static int nav_view = 2131296664;
        public static int nav_wallet_history = 2131296665;
        public static int nav_win_history = 2131296666;
        public static int nav_withdraw = 2131296667;
        public static int navigation_contact = 2131296674;
        public static int navigation_home = 2131296676;
        public static int navigation_profile = 2131296677;
        public static int navigation_share = 2131296678;
        public static int navigation_wallet = 2131296679;
        public static int nine = 2131296683;
        public static int one = 2131296695;
        public static int open = 2131296696;
        public static int pager = 2131296701;
        public static int paytm = 2131296710;
        public static int phone_pe = 2131296713;
        public static int pinView = 2131296715;
        public static int pin_entry_edit = 2131296716;
        public static int rg_bank = 2131296726;
        public static int rg_google_pay = 2131296727;
        public static int rg_paytm = 2131296728;
        public static int rg_phonepe = 2131296729;
        public static int rgroup = 2131296730;
        public static int rv_bid = 2131296737;
        public static int rv_bid_history = 2131296738;
        public static int rv_chart = 2131296739;
        public static int rv_list = 2131296740;
        public static int rv_rate = 2131296741;
        public static int rv_wallet_history = 2131296742;
        public static int rv_win_history = 2131296743;
        public static int seven = 2131296767;
        public static int six = 2131296775;
        public static int sub_grid = 2131296804;
        public static int swipeContainer = 2131296808;
        public static int tabs = 2131296810;
        public static int three = 2131296844;
        public static int tly_close_digit = 2131296849;
        public static int tly_close_pana = 2131296850;
        public static int tly_open_digit = 2131296851;
        public static int tly_open_pana = 2131296852;
        public static int toggle = 2131296853;
        public static int toolbar = 2131296854;
        public static int two = 2131296866;
        public static int txt = 2131296867;
        public static int txt_balance = 2131296868;
        public static int txt_bank_details = 2131296869;
        public static int txt_call = 2131296870;
        public static int txt_center = 2131296871;
        public static int txt_close_digit = 2131296872;
        public static int txt_close_pana = 2131296873;
        public static int txt_contact_us = 2131296874;
        public static int txt_current_balance = 2131296875;
        public static int txt_date = 2131296876;
        public static int txt_day = 2131296877;
        public static int txt_email = 2131296878;
        public static int txt_forgot_password = 2131296879;
        public static int txt_google_pay = 2131296880;
        public static int txt_history_details = 2131296881;
        public static int txt_left = 2131296882;
        public static int txt_link = 2131296883;
        public static int txt_list_name = 2131296884;
        public static int txt_market_info = 2131296885;
        public static int txt_name = 2131296886;
        public static int txt_number = 2131296887;
        public static int txt_open_close = 2131296888;
        public static int txt_open_close_2 = 2131296889;
        public static int txt_open_digit = 2131296890;
        public static int txt_open_pana = 2131296891;
        public static int txt_paytm = 2131296892;
        public static int txt_phone = 2131296893;
        public static int txt_phone_pe = 2131296894;
        public static int txt_points = 2131296895;
        public static int txt_points_label = 2131296896;
        public static int txt_rate = 2131296897;
        public static int txt_result = 2131296898;
        public static int txt_right = 2131296899;
        public static int txt_status = 2131296900;
        public static int txt_tax = 2131296901;
        public static int txt_time = 2131296902;
        public static int txt_title = 2131296903;
        public static int txt_website = 2131296904;
        public static int txt_whatsapp = 2131296905;
        public static int txt_wnumber = 2131296906;
        public static int view_pager = 2131296914;
        public static int zero = 2131296930;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_change_password = 2131492892;
        public static int activity_chart = 2131492893;
        public static int activity_contact_us = 2131492894;
        public static int activity_forgot_password = 2131492895;
        public static int activity_login = 2131492896;
        public static int activity_main = 2131492897;
        public static int activity_main_second = 2131492898;
        public static int activity_mpin = 2131492899;
        public static int activity_otp_verify = 2131492900;
        public static int activity_point = 2131492901;
        public static int activity_reset_password = 2131492902;
        public static int activity_sign_up = 2131492903;
        public static int activity_splash = 2131492904;
        public static int activity_starline = 2131492905;
        public static int activity_starline_point = 2131492906;
        public static int activity_starline_type = 2131492907;
        public static int activity_type = 2131492908;
        public static int dialog_progress = 2131492925;
        public static int fragment_add_bank = 2131492927;
        public static int fragment_add_fund = 2131492928;
        public static int fragment_bid_history = 2131492929;
        public static int fragment_chart = 2131492930;
        public static int fragment_enquiry = 2131492931;
        public static int fragment_home = 2131492932;
        public static int fragment_home_second = 2131492933;
        public static int fragment_how_to_play = 2131492934;
        public static int fragment_rate = 2131492935;
        public static int fragment_transfer = 2131492936;
        public static int fragment_upi = 2131492937;
        public static int fragment_wallet_history = 2131492938;
        public static int fragment_wallet_transaction = 2131492939;
        public static int fragment_win_history = 2131492940;
        public static int fragment_withdraw = 2131492941;
        public static int item_bid_history = 2131492942;
        public static int item_chart = 2131492943;
        public static int item_main = 2131492944;
        public static int item_point = 2131492945;
        public static int item_rate = 2131492946;
        public static int item_slider = 2131492947;
        public static int item_starline_chart = 2131492948;
        public static int item_starline_main = 2131492949;
        public static int item_starline_rate = 2131492950;
        public static int item_sub_chart = 2131492951;
        public static int item_wallet = 2131492952;
        public static int item_wallet_history = 2131492953;
        public static int item_win_history = 2131492954;
        public static int nav_header_main = 2131493003;
        public static int nav_header_main_second = 2131493004;
        public static int toast_custom_error = 2131493032;

        private layout() {
        }
    }

    public static final class menu {
        public static int activity_main_navigation = 2131558400;
        public static int bottom_navigation_menu = 2131558401;
        public static int menu_chart = 2131558404;
        public static int menu_main = 2131558405;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher1 = 2131623937;
        public static int ic_launcher2 = 2131623938;
        public static int ic_launcher_round = 2131623939;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820581;
        public static int eight = 2131820600;
        public static int five = 2131820606;
        public static int four = 2131820607;
        public static int gcm_defaultSenderId = 2131820608;
        public static int google_api_key = 2131820609;
        public static int google_app_id = 2131820610;
        public static int google_crash_reporting_api_key = 2131820611;
        public static int google_storage_bucket = 2131820612;
        public static int hint_close_digit = 2131820614;
        public static int hint_close_pana = 2131820615;
        public static int hint_date = 2131820616;
        public static int hint_email = 2131820617;
        public static int hint_mpin = 2131820618;
        public static int hint_new_confirm_password = 2131820619;
        public static int hint_new_password = 2131820620;
        public static int hint_old_password = 2131820621;
        public static int hint_open_digit = 2131820622;
        public static int hint_open_pana = 2131820623;
        public static int hint_password = 2131820624;
        public static int hint_phone = 2131820625;
        public static int hint_points = 2131820626;
        public static int hint_points_to_purchase = 2131820627;
        public static int hint_receiver_number = 2131820628;
        public static int hint_start_date = 2131820629;
        public static int hint_username = 2131820630;
        public static int internal_server_msg = 2131820632;
        public static int internet_msg = 2131820633;
        public static int laxmi_matka_nstarline_result = 2131820636;
        public static int menu_home = 2131820672;
        public static int menu_wallet = 2131820673;
        public static int msg_auth = 2131820674;
        public static int msg_logout = 2131820675;
        public static int navigation_drawer_close = 2131820712;
        public static int navigation_drawer_open = 2131820713;
        public static int nine = 2131820714;
        public static int one = 2131820715;
        public static int project_id = 2131820721;
        public static int seven = 2131820723;
        public static int six = 2131820724;
        public static int three = 2131820729;
        public static int title_auth = 2131820730;
        public static int two = 2131820731;
        public static int zero = 2131820732;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme_AppBarOverlay = 2131886088;
        public static int AppTheme_PopupOverlay = 2131886089;
        public static int DialogSheet = 2131886354;
        public static int NavigationDrawerStyle = 2131886375;
        public static int SplashTheme = 2131886459;
        public static int Theme_MainApp = 2131886619;
        public static int Theme_MainApp_NoActionBar = 2131886620;
        public static int sixDigitCode = 2131887143;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int network_security_config = 2132017154;

        private xml() {
        }
    }

    private R() {
    }
}
