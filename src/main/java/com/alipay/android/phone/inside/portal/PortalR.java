/*
 * Holds Android resource ids as plain int fields, grouped into nested classes named after resource
 * types, in the shape of an R class. Every class has a private constructor, so only the static
 * fields are used. The fields are static but not final, so callers read their values at run time.
 * The values must match the ids in the packaged resource table, or lookups return the wrong
 * resource or fail.
 */
package com.alipay.android.phone.inside.portal;

public final class PortalR {
    private PortalR() {
        
    }
    
    /**
     * Ids of the account_uniformity and login_expire drawables: button, button text, dialog and
     * pressed backgrounds.
     */
    public static final class drawable {

        private drawable() {
            
        }
        
        public static int alipay_ins_account_uniformity_button_bg = 2131231322;
        public static int alipay_ins_account_uniformity_button_text = 2131231323;
        public static int alipay_ins_account_uniformity_dialog_bg = 2131231324;
        public static int alipay_ins_account_uniformity_pressed_bg = 2131231325;
        public static int alipay_ins_login_expire_button_bg = 2131231326;
        public static int alipay_ins_login_expire_button_text = 2131231327;
        public static int alipay_ins_login_expire_dialog_bg = 2131231328;
        public static int alipay_ins_login_expire_pressed_bg = 2131231329;

    }

    /**
     * Background colour ids for the account and login views.
     */
    public static final class color {

        private color() {
            
        }
        
        public static int alipay_ins_account_bg = 2131099798;
        public static int alipay_ins_login_bg = 2131099799;
    }
    
    /**
     * Ids of the string resources, mostly network-error texts and dialog texts.
     */
    public static final class string {

        private string() {
            
        }
        
        public static int alipay_exception_network_error_check_network = 2131820598;
        public static int alipay_exception_network_error_retry = 2131820599;
        public static int alipay_exception_network_error_wait_retry = 2131820600;
        public static int alipay_exception_network_slow = 2131820601;
        public static int alipay_exception_too_many_people_wait_retry = 2131820602;
        public static int alipay_ins_common_biz_account_inconsistent = 2131820603;
        public static int alipay_ins_common_biz_login_expire = 2131820604;
        public static int alipay_ins_common_biz_ok = 2131820605;
        public static int alipay_ins_common_biz_tips = 2131820606;
        public static int alipay_inside_sdk_huoban = 2131820607;
        public static int app_name = 2131820613;

    }
    
    /**
     * View ids used inside the layouts listed below.
     */
    public static final class id {

        private id() {
            
        }
        
        public static int button_ll = 2131296419;
        public static int ensure = 2131296745;

    }

    /**
     * Layout ids for the account-uniformity and login-expire screens.
     */
    public static final class layout {

        private layout() {
            
        }

        public static int alipay_ins_account_uniformity_layout = 2131492899;
        public static int alipay_ins_login_expire = 2131492900;

    }

}
