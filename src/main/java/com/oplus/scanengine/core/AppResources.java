/*
 * Holds fixed integer values grouped by kind in three nested holder classes, color, dimen and
 * string, each reached as AppResources.<kind>.<name>. Neither the outer class nor any holder can
 * be instantiated, since every constructor is private, so the values are only read through static
 * access. The fields are public static but not final, so they are not compile-time constants:
 * readers fetch the current value at run time, a reassignment anywhere is seen by all later
 * readers, and the fields cannot serve as switch case labels. Nothing here checks or resolves the
 * values; the class only stores them.
 */
package com.oplus.scanengine.core;

/**
 * app resources
 *
 */
public final class AppResources {

    /**
     * Private so the class acts purely as a namespace for its nested holders; no instance is ever
     * created.
     */
    private AppResources() {
    }

    /**
     *  color.
     *
     */
    public static final class color {
        /**
         * The only entry in the color holder; the lowercase holder name makes callers write
         * AppResources.color.black_alpha80, and because the field is not final, the value read is
         * whatever is stored at call time.
         */
        public static int black_alpha80 = 2131099825;

        /**
         * Private constructor, as in each holder, keeps color static-only.
         */
        private color() {
        }

    }

    /**
     *  dimen.
     *
     */
    public static final class dimen {
        /**
         * The dimen list is not sorted by stored value: dp_1 holds 2131166751, the next field
         * dp_1_3 holds 2131166820, and dp_10 after it holds 2131166752, so no value can be
         * inferred from its neighbours and an entry's place in the list has no effect on what it
         * holds.
         */
        public static int dp_0_1 = 2131166742;
        public static int dp_0_2 = 2131166743;
        public static int dp_0_3 = 2131166744;
        public static int dp_0_4 = 2131166745;
        public static int dp_0_5 = 2131166746;
        public static int dp_0_67 = 2131166748;
        public static int dp_0_7 = 2131166749;
        public static int dp_1 = 2131166751;
        public static int dp_1_3 = 2131166820;
        public static int dp_1_4 = 2131166821;
        public static int dp_10 = 2131166752;
        public static int dp_100 = 2131166753;
        public static int dp_104 = 2131166756;
        public static int dp_105 = 2131166757;
        public static int dp_106 = 2131166758;
        public static int dp_110 = 2131166762;
        public static int dp_112 = 2131166763;
        public static int dp_115 = 2131166764;
        public static int dp_116 = 2131166765;
        public static int dp_12 = 2131166767;
        public static int dp_120 = 2131166768;
        public static int dp_122 = 2131166769;
        public static int dp_124 = 2131166770;
        public static int dp_125 = 2131166771;
        public static int dp_128 = 2131166772;
        public static int dp_13 = 2131166775;
        public static int dp_130 = 2131166776;
        public static int dp_134 = 2131166779;
        public static int dp_135 = 2131166780;
        public static int dp_136 = 2131166781;
        public static int dp_138 = 2131166782;
        public static int dp_139 = 2131166783;
        public static int dp_14 = 2131166784;
        public static int dp_140 = 2131166785;
        public static int dp_142 = 2131166787;
        public static int dp_144 = 2131166789;
        public static int dp_148 = 2131166790;
        public static int dp_15 = 2131166791;
        public static int dp_150 = 2131166792;
        public static int dp_158 = 2131166795;
        public static int dp_16 = 2131166796;
        public static int dp_160 = 2131166797;
        public static int dp_168 = 2131166800;
        public static int dp_17 = 2131166802;
        public static int dp_170 = 2131166803;
        public static int dp_175 = 2131166804;
        public static int dp_176 = 2131166805;
        public static int dp_17_8 = 2131166807;
        public static int dp_18 = 2131166808;
        public static int dp_180 = 2131166809;
        /**
         * Another spot where list order and values diverge: dp_18_5 holds 2131166812 yet sits
         * before dp_188, which holds the smaller 2131166811.
         */
        public static int dp_18_5 = 2131166812;
        public static int dp_188 = 2131166811;
        public static int dp_19 = 2131166813;
        public static int dp_19_3 = 2131166818;
        public static int dp_19_5 = 2131166819;
        public static int dp_194 = 2131166814;
        /**
         * dp_2_5 and dp_2_7 are listed ahead of dp_20 but hold 2131166856 and 2131166857, well
         * above dp_20's 2131166824.
         */
        public static int dp_2 = 2131166823;
        public static int dp_2_5 = 2131166856;
        public static int dp_2_7 = 2131166857;
        public static int dp_20 = 2131166824;
        public static int dp_200 = 2131166825;
        public static int dp_207 = 2131166826;
        public static int dp_21 = 2131166827;
        public static int dp_212 = 2131166828;
        public static int dp_22 = 2131166830;
        public static int dp_220 = 2131166831;
        public static int dp_224 = 2131166832;
        public static int dp_225 = 2131166833;
        public static int dp_229 = 2131166835;
        public static int dp_23 = 2131166836;
        public static int dp_230 = 2131166837;
        public static int dp_232 = 2131166838;
        public static int dp_238 = 2131166839;
        public static int dp_24 = 2131166840;
        public static int dp_247 = 2131166842;
        public static int dp_25 = 2131166845;
        public static int dp_254 = 2131166846;
        public static int dp_26 = 2131166848;
        public static int dp_27 = 2131166849;
        public static int dp_28 = 2131166850;
        public static int dp_280 = 2131166851;
        public static int dp_284 = 2131166852;
        public static int dp_294 = 2131166854;
        public static int dp_3 = 2131166858;
        public static int dp_3_2 = 2131166880;
        public static int dp_30 = 2131166859;
        public static int dp_31 = 2131166861;
        public static int dp_32 = 2131166862;
        public static int dp_322 = 2131166863;
        public static int dp_328 = 2131166864;
        public static int dp_33 = 2131166865;
        public static int dp_330 = 2131166866;
        public static int dp_34 = 2131166867;
        public static int dp_36 = 2131166872;
        public static int dp_360 = 2131166873;
        public static int dp_37 = 2131166874;
        public static int dp_370 = 2131166875;
        public static int dp_38 = 2131166878;
        public static int dp_39 = 2131166879;
        public static int dp_4 = 2131166881;
        public static int dp_40 = 2131166882;
        public static int dp_41 = 2131166885;
        public static int dp_42 = 2131166886;
        public static int dp_43 = 2131166888;
        public static int dp_44 = 2131166889;
        public static int dp_44_5 = 2131166890;
        public static int dp_45 = 2131166891;
        public static int dp_46 = 2131166893;
        public static int dp_47 = 2131166894;
        public static int dp_48 = 2131166895;
        public static int dp_49 = 2131166897;
        public static int dp_5 = 2131166899;
        public static int dp_50 = 2131166900;
        public static int dp_500 = 2131166901;
        public static int dp_52 = 2131166902;
        public static int dp_54 = 2131166904;
        public static int dp_56 = 2131166905;
        public static int dp_57 = 2131166906;
        public static int dp_572 = 2131166907;
        public static int dp_58 = 2131166908;
        public static int dp_6 = 2131166911;
        public static int dp_60 = 2131166912;
        public static int dp_61 = 2131166913;
        public static int dp_62 = 2131166914;
        public static int dp_628 = 2131166915;
        public static int dp_64 = 2131166916;
        public static int dp_66 = 2131166917;
        public static int dp_66_67 = 2131166918;
        public static int dp_67 = 2131166919;
        public static int dp_68 = 2131166920;
        public static int dp_69 = 2131166921;
        public static int dp_7 = 2131166922;
        public static int dp_70 = 2131166923;
        public static int dp_72 = 2131166924;
        public static int dp_73 = 2131166925;
        public static int dp_74 = 2131166926;
        public static int dp_75 = 2131166927;
        public static int dp_76 = 2131166928;
        public static int dp_77 = 2131166929;
        public static int dp_78 = 2131166930;
        public static int dp_8 = 2131166932;
        public static int dp_80 = 2131166933;
        public static int dp_82 = 2131166935;
        public static int dp_83 = 2131166936;
        public static int dp_84 = 2131166937;
        public static int dp_85 = 2131166938;
        public static int dp_86 = 2131166939;
        public static int dp_87 = 2131166940;
        public static int dp_88 = 2131166941;
        public static int dp_9 = 2131166943;
        public static int dp_90 = 2131166944;
        public static int dp_92 = 2131166945;
        public static int dp_93 = 2131166946;
        public static int dp_93_5 = 2131166947;
        public static int dp_94 = 2131166948;
        public static int dp_96 = 2131166949;
        public static int dp_98 = 2131166951;
        /**
         * The sp_ entries form a separate run after every dp_ entry, listed in rising order from
         * sp_10 at 2131167775 to sp_18 at 2131167780, with one skipped value between sp_14 and
         * sp_16.
         */
        public static int sp_10 = 2131167775;
        public static int sp_12 = 2131167776;
        public static int sp_14 = 2131167777;
        public static int sp_16 = 2131167779;
        public static int sp_18 = 2131167780;

        /**
         * Private constructor keeps dimen static-only, matching the other holders.
         */
        private dimen() {
        }

    }

    /**
     *  string.
     *
     */
    public static final class string {
        /**
         * The string holder is ordered alphabetically by field name, and here the values do rise
         * with that order, from agree_download at 2131820580 to wechat_back_default at 2131821597,
         * though the gaps between neighbours are uneven.
         */
        public static int agree_download = 2131820580;
        public static int ali = 2131820595;
        public static int ali_back_default = 2131820596;
        /**
         * The app_name_ entries run consecutively from 2131820614 to 2131820631, except for one
         * skipped value between app_name_classin and app_name_feishu.
         */
        public static int app_name_ali_lst = 2131820614;
        public static int app_name_alibaba = 2131820615;
        public static int app_name_baidu_map = 2131820616;
        public static int app_name_baidu_netdisk = 2131820617;
        public static int app_name_bili = 2131820618;
        public static int app_name_blued = 2131820619;
        public static int app_name_classin = 2131820620;
        public static int app_name_feishu = 2131820622;
        public static int app_name_idlefish = 2131820623;
        public static int app_name_kuaiya = 2131820624;
        public static int app_name_liantong = 2131820625;
        public static int app_name_momo = 2131820626;
        public static int app_name_soul = 2131820627;
        public static int app_name_team_talk = 2131820628;
        public static int app_name_tim = 2131820629;
        public static int app_name_weibo = 2131820630;
        public static int app_name_zhidao = 2131820631;
        public static int app_permission_camera_content = 2131820632;
        public static int app_select_dialog_title = 2131820633;
        public static int baidu = 2131820643;
        public static int bank_email = 2131820644;
        public static int bank_icbc = 2131820645;
        public static int cancel = 2131820672;
        public static int change_choose = 2131820696;
        public static int dialog_text_title = 2131820781;
        public static int dialog_tool_copy = 2131820782;
        public static int dialog_tool_copy_all = 2131820783;
        public static int dialog_tool_search = 2131820784;
        public static int dingding = 2131820785;
        /**
         * These entries are sorted by the spelled-out word, so they read five, four, one, seven,
         * six, three, two; their values 2131820941 to 2131820947 follow that alphabetical order,
         * so evil_class_one holds 2131820943, not the lowest value.
         */
        public static int evil_class_five = 2131820941;
        public static int evil_class_four = 2131820942;
        public static int evil_class_one = 2131820943;
        public static int evil_class_seven = 2131820944;
        public static int evil_class_six = 2131820945;
        public static int evil_class_three = 2131820946;
        public static int evil_class_two = 2131820947;
        /**
         * The go_to_wechat_to_scan_ group holds five consecutive values, 2131820976 through
         * 2131820980, in alphabetical order of suffix.
         */
        public static int go_to_wechat_to_scan_content = 2131820976;
        public static int go_to_wechat_to_scan_go = 2131820977;
        public static int go_to_wechat_to_scan_tip = 2131820978;
        public static int go_to_wechat_to_scan_title = 2131820979;
        public static int go_to_wechat_to_scan_toast = 2131820980;
        public static int jingdong = 2131821068;
        public static int kuaishou = 2131821078;
        public static int kuaishouQuick = 2131821079;
        public static int meituan = 2131821196;
        /**
         * The need_install_ group holds six consecutive values from 2131821270 to 2131821275;
         * need_install_app_default sorts after need_install_app because it extends that name.
         */
        public static int need_install_ali = 2131821270;
        public static int need_install_app = 2131821271;
        public static int need_install_app_default = 2131821272;
        public static int need_install_dy = 2131821273;
        public static int need_install_tb = 2131821274;
        public static int need_install_wx = 2131821275;
        public static int open = 2131821284;
        public static int opening_please_wait = 2131821287;
        public static int payment = 2131821300;
        public static int permission_camera_title = 2131821301;
        public static int permission_image_title = 2131821302;
        public static int pinduoduo = 2131821312;
        public static int qq = 2131821365;
        public static int rembmer_chooice = 2131821370;
        public static int safety_monitoring_tips = 2131821389;
        public static int setting = 2131821462;
        public static int storage_permission_content = 2131821479;
        public static int taobao = 2131821499;
        public static int taote = 2131821500;
        public static int tencent_meeting = 2131821503;
        public static int tiktok = 2131821523;
        public static int toast_copy_msg = 2131821528;
        public static int union_back_default = 2131821574;
        public static int unionpay = 2131821575;
        /**
         * wallet and its three variants hold four consecutive values, 2131821587 to 2131821590,
         * with wallet first because its name is a prefix of the others.
         */
        public static int wallet = 2131821587;
        public static int wallet_one_pay = 2131821588;
        public static int wallet_op_pay = 2131821589;
        public static int wallet_real = 2131821590;
        public static int wechat = 2131821596;
        public static int wechat_back_default = 2131821597;

        /**
         * Private constructor keeps string static-only; like the other holders it adds nothing
         * beyond the fields.
         */
        private string() {
        }

    }

}
