/*
 * Turns SDK result codes and Android permission names into readable text taken from the app's
 * string resources. Two static maps are built when the class loads, and each lookup returns either
 * a resolved string or the input it was given. Both the maps and the lookups call
 * PluginApplication.getInstance(), so that instance has to be available before this class is first
 * used.
 */
package com.beltador.sdk;

import android.Manifest;

import com.beltador.androidplugin.PluginApplication;
import com.beltador.sdk.utils.ResourceUtil;
import com.beltador.sdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class NSDKMsg {
    /**
     * Maps each numeric result code to the name of a string resource, not to the text itself; the
     * name is resolved only when getErrorMsg runs. Codes are grouped by area, such as 50–53 for
     * init, 100–106 for login, 130–136 for pay and 180–198 for share.
     */
    private static final Map<Integer, String> codeMsgs = new HashMap<Integer, String>() {{
        put(1, "pape_unknown_error");
        put(2, "pape_no_network");
        put(3, "pape_network_error");
        put(4, "pape_result_error");
        put(11, "pape_image_not_exist");

        put(21, "pape_param_error");
        put(22, "pape_param_not_complete");
        put(50, "pape_init_success");
        put(51, "pape_init_fail");
        put(52, "pape_init_not");
        put(53, "pape_init_fail_exit");
        put(100, "pape_login_success");
        put(101, "pape_login_fail");
        put(102, "pape_login_timeout");
        put(103, "pape_login_cancel");
        put(104, "pape_login_not");
        put(105, "pape_login_token_fail");
        put(106, "pape_login_token_expired");
        put(110, "pape_real_name_reg_suc");
        put(111, "pape_real_name_reg_failed");
        put(112, "pape_real_name_undo");
        put(113, "pape_got_user_info");
        put(116, "pape_addiction_anti_result");

        put(120, "pape_logout_success");
        put(121, "pape_logout_fail");
        put(125, "pape_quit_success");
        put(126, "pape_quit_fail");
        put(127, "pape_quit_cancel");
        put(130, "pape_pay_success");
        put(131, "pape_pay_fail");
        put(132, "pape_pay_cancel");
        put(133, "pape_pay_inprogress");
        put(134, "pape_pay_duplicate");
        put(135, "pape_pay_ret_unknown");
        put(136, "pape_pay_init_failed");

        put(150, "pape_tag_add_suc");
        put(151, "pape_tag_add_fail");
        put(152, "pape_tag_del_suc");
        put(153, "pape_tag_del_fail");
        put(160, "pape_alias_add_suc");
        put(161, "pape_alias_add_fail");
        put(162, "pape_alias_remove_suc");
        put(163, "pape_alias_remove_fail");

        put(170, "pape_push_msg_recieved");
        put(180, "pape_share_success");
        put(181, "pape_share_failed");
        put(182, "pape_share_cancel");
        put(190, "pape_code_update_success");
        put(191, "pape_code_update_failed");
        put(192, "pape_code_update_cancel");
        put(194, "share_instagram_failed_noapp");
        put(193, "share_instagram_failed_noimg");
        put(195, "share_instagram_failed");
        put(197, "share_line_failed_noapp");
        put(196, "share_line_failed_noimg");
        put(198, "share_line_failed");

    }};

    /**
     * These texts are resolved once, while the class is loading, so they keep the language in
     * effect at that moment.
     */
    private static final Map<String, String> permissionMsgs = new HashMap<String, String>() {{
        put(Manifest.permission.READ_PHONE_STATE,
                ResourceUtil.getString(PluginApplication.getInstance(), "pape_premission_phone_state"));
        put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ResourceUtil.getString(PluginApplication.getInstance(), "pape_premission_external_storage"));
        put(Manifest.permission.RECORD_AUDIO,
                ResourceUtil.getString(PluginApplication.getInstance(), "pape_premission_record_audio"));
    }};

    /**
     * A caller-supplied message wins whenever Util.isNullOrEmpty(msg) is false. Otherwise the
     * code's resource name is looked up. For example, (130, "") resolves "pape_pay_success", while
     * an unmapped code such as (999, null) falls back to code 1, "pape_unknown_error".
     */
    public static final String getErrorMsg(int errCode, String msg) {
        if (Util.isNullOrEmpty(msg)) {
            if (codeMsgs.containsKey(errCode)) {
                return ResourceUtil.getString(PluginApplication.getInstance(), codeMsgs.get(errCode));
            }
            return ResourceUtil.getString(PluginApplication.getInstance(), codeMsgs.get(1));

        }
        return msg;
    }
    /**
     * An unmapped permission is returned unchanged, so the caller always gets a non-null string
     * back for a non-null input.
     */
    public static final String getPermissionMsg(String permission) {
        if (permissionMsgs.containsKey(permission)) {
            return permissionMsgs.get(permission);
        }
        return permission;
    }
}
