/*
 * Defines integer message codes that name a request and its outcome, error codes that say why a
 * request failed, and an event object that carries one result: message code, payload, error code
 * and description. The two-argument constructor builds success events and stamps the shared
 * CODE_SUCCESSFUL value. The four-argument constructor builds failure events and is mostly reached
 * through two factories. BaseOnFailureOmegaEvent reads an OkHttp error body as JSON into
 * OmegaCommonFailResponse and maps its string code onto the 4902xxxx codes.
 * BestOnFailureRetrofitEvent maps a Throwable's class onto connectivity, timeout, JSON-parse or
 * catch-all codes. HandleMessages.name turns a message code back into readable text.
 */
package com.pelsavio.directpass.event;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelsavio.directpass.model.omega.OmegaCommonFailResponse;
import com.pelsavio.directpass.utils.CommonUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

/**
 * Each instance is one request result: what identifies the request and whether it succeeded,
 * errorCode holds a ReturnCode value, and obj holds any payload. All four fields are public and
 * mutable, so receivers read them directly and any holder can change them after construction.
 */
public class RetrofitHttpEvent {

    /**
     * Most groups pair SUCC with FAIL equal to SUCC plus one, e.g. TOWER_VAULT_SUCC 1320 and
     * TOWER_VAULT_FAIL 1321. The TOWER pair usually takes x0/x1 of a block of ten and the PORTAL
     * pair x2/x3. Declaration order does not follow numeric order. Values must stay distinct:
     * name() switches on them, and Java rejects duplicate case labels, so a clash between two
     * constants that both have a case fails compilation.
     */
    public final static class HandleMessages {
        /*
        * Tower
        * */
        public static final int TOWER_GETTOWERINFO_SUCC = 1200;
        /**
         * The 1200 block has only a TOWER pair; 1202 and 1203 are not assigned.
         */
        public static final int TOWER_GETTOWERINFO_FAIL = 1201;

        /**
         * The 1210 block holds three pairs: TOWER at 1210/1211, PORTAL at 1212/1213, and a
         * PORTAL-only license-check pair at 1214/1215 that fills the next free slot.
         */
        public static final int TOWER_SETTINGS_SUCC = 1210;
        public static final int TOWER_SETTINGS_FAIL = 1211;
        public static final int PORTAL_SETTINGS_SUCC = 1212;
        public static final int PORTAL_SETTINGS_FAIL = 1213;
        public static final int PORTAL_CHECKUSERLICENSE_SUCC = 1214;
        public static final int PORTAL_CHECKUSERLICENSE_FAIL = 1215;

        public static final int TOWER_SETTINGSFORCE_SUCC = 1220;
        public static final int TOWER_SETTINGSFORCE_FAIL = 1221;
        public static final int PORTAL_SETTINGSFORCE_SUCC = 1222;
        public static final int PORTAL_SETTINGSFORCE_FAIL = 1223;

        /**
         * Shares the 1220 block with the two SETTINGSFORCE pairs and takes the next free pair,
         * 1224/1225. The migration pair below then restarts at 1230.
         */
        public static final int PORTAL_GETCLOUD_SETTINGSFORCE_SUCC = 1224;
        public static final int PORTAL_GETCLOUD_SETTINGSFORCE_FAIL = 1225;

        public static final int PORTAL_MIGRATION_SUCC = 1230;
        public static final int PORTAL_MIGRATION_FAIL = 1231;

        public static final int TOWER_RESETMASTERPASSWORD_SUCC = 1240;
        public static final int TOWER_RESETMASTERPASSWORD_FAIL = 1241;
        public static final int PORTAL_RESETMASTERPASSWORD_SUCC = 1242;
        public static final int PORTAL_RESETMASTERPASSWORD_FAIL = 1243;

        public static final int TOWER_ADDSECURENOTE_SUCC = 1250;
        public static final int TOWER_ADDSECURENOTE_FAIL = 1251;
        public static final int PORTAL_ADDSECURENOTE_SUCC = 1252;
        public static final int PORTAL_ADDSECURENOTE_FAIL = 1253;


        public static final int TOWER_DELSECURENOTE_SUCC = 1260;
        public static final int TOWER_DELSECURENOTE_FAIL = 1261;
        public static final int PORTAL_DELSECURENOTE_SUCC = 1262;
        public static final int PORTAL_DELSECURENOTE_FAIL = 1263;


        public static final int TOWER_EDITSECURENOTE_SUCC = 1270;
        public static final int TOWER_EDITSECURENOTE_FAIL = 1271;
        public static final int PORTAL_EDITSECURENOTE_SUCC = 1272;
        public static final int PORTAL_EDITSECURENOTE_FAIL = 1273;


        public static final int TOWER_SECURENOTE_SUCC = 1280;
        public static final int TOWER_SECURENOTE_FAIL = 1281;
        public static final int PORTAL_SECURENOTE_SUCC = 1282;
        public static final int PORTAL_SECURENOTE_FAIL = 1283;

        public static final int TOWER_PASSCARD_SUCC = 1290;
        public static final int TOWER_PASSCARD_FAIL = 1291;
        public static final int PORTAL_PASSCARD_SUCC = 1292;
        public static final int PORTAL_PASSCARD_FAIL = 1293;

        public static final int TOWER_EDIT_SETTINGS_SUCC = 1300;
        public static final int TOWER_EDIT_SETTINGS_FAIL = 1301;
        public static final int PORTAL_EDIT_SETTINGS_SUCC = 1302;
        public static final int PORTAL_EDIT_SETTINGS_FAIL = 1303;

        /**
         * Logout has only a TOWER pair, so 1312 and 1313 are not assigned.
         */
        public static final int TOWER_LOGOUT_SUCC = 1310;
        public static final int TOWER_LOGOUT_FAIL = 1311;

        public static final int TOWER_VAULT_SUCC = 1320;
        public static final int TOWER_VAULT_FAIL = 1321;
        public static final int PORTAL_VAULT_SUCC = 1322;
        public static final int PORTAL_VAULT_FAIL = 1323;

        public static final int TOWER_EDIT_VAULT_SUCC = 1330;
        public static final int TOWER_EDIT_VAULT_FAIL = 1331;
        public static final int PORTAL_EDIT_VAULT_SUCC = 1332;
        public static final int PORTAL_EDIT_VAULT_FAIL = 1333;

        public static final int TOWER_DELETE_VAULT_SUCC = 1340;
        public static final int TOWER_DELETE_VAULT_FAIL = 1341;
        public static final int PORTAL_DELETE_VAULT_SUCC = 1342;
        public static final int PORTAL_DELETE_VAULT_FAIL = 1343;

        public static final int TOWER_GET_ALL_VAULT_SUCC = 1350;
        public static final int TOWER_GET_ALL_VAULT_FAIL = 1351;
        public static final int PORTAL_GET_ALL_VAULT_SUCC = 1352;
        public static final int PORTAL_GET_ALL_VAULT_FAIL = 1353;

        public static final int TOWER_GET_VAULT_SUCC = 1360;
        public static final int TOWER_GET_VAULT_FAIL = 1361;
        public static final int PORTAL_GET_VAULT_SUCC = 1362;
        public static final int PORTAL_GET_VAULT_FAIL = 1363;

        public static final int TOWER_GET_SETTINGS_SUCC = 1370;
        public static final int TOWER_GET_SETTINGS_FAIL = 1371;
        public static final int PORTAL_GET_SETTINGS_SUCC = 1372;
        public static final int PORTAL_GET_SETTINGS_FAIL = 1373;

        /**
         * Jumps to 1490, past the 1200–1373 run above. The 1380–1473 range between them is used by
         * the OMEGA, Mars, subscription and last-used codes declared further down.
         */
        public static final int TOWER_GET_PATTERN_BY_DOMAIN_SUCC = 1490;
        public static final int TOWER_GET_PATTERN_BY_DOMAIN_FAIL = 1491;

        /*
       * Portal
       * */
        public static final int TOWER_CREATEMASTERPASSWORD_SUCC = 1130;
        /**
         * This block is numbered 1130–1153, below the Tower block declared above it, yet it keeps
         * the TOWER x0/x1, PORTAL x2/x3 layout.
         */
        public static final int TOWER_CREATEMASTERPASSWORD_FAIL = 1131;
        public static final int PORTAL_CREATEMASTERPASSWORD_SUCC = 1132;
        public static final int PORTAL_CREATEMASTERPASSWORD_FAIL = 1133;

        public static final int TOWER_MASTERPASSWORD_SUCC = 1140;
        public static final int TOWER_MASTERPASSWORD_FAIL = 1141;

        public static final int PORTAL_MASTERPASSWORD_SUCC = 1142;
        public static final int PORTAL_MASTERPASSWORD_FAIL = 1143;

        /**
         * Takes 1144/1145, the slot after the PORTAL pair in the 1140 block.
         */
        public static final int PORTAL_GETCLOUDMASTERPASSWORD_SUCC = 1144;
        public static final int PORTAL_GETCLOUDMASTERPASSWORD_FAIL = 1145;

        public static final int TOWER_USERDATA_SUCC = 1150;
        public static final int TOWER_USERDATA_FAIL = 1151;
        public static final int PORTAL_USERDATA_SUCC = 1152;
        public static final int PORTAL_USERDATA_FAIL = 1153;

        /**
         * The 1190 block holds three PORTAL-only pairs with no TOWER counterpart: 1190/1191 for
         * the credential check, 1192/1193 for the MFA check and 1194/1195 for the OIDC-token
         * check.
         */
        public static final int PORTAL_CHECKACCOUNT_BY_CREDENTIAL_SUCC = 1190;
        public static final int PORTAL_CHECKACCOUNT_BY_CREDENTIAL_FAIL = 1191;

        public static final int PORTAL_MFA_CHECKACCOUNT_SUCC = 1192;
        public static final int PORTAL_MFA_CHECKACCOUNT_FAIL = 1193;

        public static final int PORTAL_CHECKACCOUNTBYCREDENTIAL_WITH_OIDC_TOKENS_SUCC = 1194;
        public static final int PORTAL_CHECKACCOUNTBYCREDENTIAL_WITH_OIDC_TOKENS_FAIL = 1195;

        /*
        * Tower
        * */
        public static final int TOWER_SESSIONKEY_SUCC = 1160;
        /**
         * The session-key and device-status pairs exist only on the TOWER side, at 1160/1161 and
         * 1170/1171.
         */
        public static final int TOWER_SESSIONKEY_FAIL = 1161;

        public static final int TOWER_READDEVICESTATUS_SUCC = 1170;
        public static final int TOWER_READDEVICESTATUS_FAIL = 1171;

        /*
        * IAP
        * */
        public static final int PORTAL_UPDATELICENSEBYIAP_SUCC = 1180;
        /**
         * The IAP license pair takes 1180/1181, between the Tower device-status block and the 1190
         * account-check block.
         */
        public static final int PORTAL_UPDATELICENSEBYIAP_FAIL = 1181;

        /*
        * LOCAL MODE
        * */
        public static final int LOCALMODE_SETTINGS_SUCC = 1100;
        /**
         * Local-mode codes use the lowest numbers in the class, 1100–1121, with one pair per block
         * of ten and no TOWER/PORTAL split.
         */
        public static final int LOCALMODE_SETTINGS_FAIL = 1101;

        public static final int LOCALMODE_CREATEMASTERPASSWORD_SUCC = 1110;
        public static final int LOCALMODE_CREATEMASTERPASSWORD_FAIL = 1111;

        public static final int LOCALMODE_UPLOADLOCALDATA_SUCC = 1120;
        public static final int LOCALMODE_UPLOADLOCALDATA_FAIL = 1121;

        /*
        * import passcards
        */
        public static final int PORTAL_IS_ABLE_TO_MERGE_SUCC = 1500;
        /**
         * Import groups add BEGIN and END codes to the SUCC/FAIL pair. For passcards, 1502 is
         * skipped, which gives BEGIN 1503, SUCC 1504, END 1505 and FAIL 1506. In these groups FAIL
         * is SUCC plus two, not plus one.
         */
        public static final int PORTAL_IS_ABLE_TO_MERGE_FAIL = 1501;
        public static final int PORTAL_DATACONTROL_IMPORT_PASSCARDS_BEGIN = 1503;
        public static final int PORTAL_DATACONTROL_IMPORT_PASSCARDS_SUCC = 1504;
        public static final int PORTAL_DATACONTROL_IMPORT_PASSCARDS_END = 1505;
        public static final int PORTAL_DATACONTROL_IMPORT_PASSCARDS_FAIL = 1506;

        /*
        * import securenotes
        */
        public static final int PORTAL_SECURENOTE_IMPORT_BEGIN = 1510;
        /**
         * The four secure-note import codes run contiguously from 1510 in the order BEGIN, SUCC,
         * END, FAIL. That differs from the passcard import group, which skips a number before
         * BEGIN.
         */
        public static final int PORTAL_SECURENOTE_IMPORT_SUCC = 1511;
        public static final int PORTAL_SECURENOTE_IMPORT_END = 1512;
        public static final int PORTAL_SECURENOTE_IMPORT_FAIL = 1513;

        /*
        * import vaults
         */
        public static final int PORTAL_VAULT_IMPORT_BEGIN = 1520;
        /**
         * The vault import group follows the same contiguous BEGIN, SUCC, END, FAIL order from
         * 1520.
         */
        public static final int PORTAL_VAULT_IMPORT_SUCC = 1521;
        public static final int PORTAL_VAULT_IMPORT_END = 1522;
        public static final int PORTAL_VAULT_IMPORT_FAIL = 1523;

        /*
        * CROSS PORTAL
        * */
        public static final int PORTAL_GET_JWT_SUCC = 1530;
        /**
         * The JWT pair takes 1530/1531. The alert-history, monitor-list and password-search pairs
         * below continue in steps of ten from 1560 to 1590. The 1540s and 1550s pin-code codes are
         * declared later in the class.
         */
        public static final int PORTAL_GET_JWT_FAIL = 1531;

        /**
         * Declared before the 1540–1555 pin-code codes even though its value is higher; only the
         * values matter when the codes are compared.
         */
        public static final int PORTAL_GET_ALERT_HISTORY_SUCC = 1560;
        public static final int PORTAL_GET_ALERT_HISTORY_FAIL = 1561;

        public static final int PORTAL_GET_MONITOR_LIST_SUCC = 1570;
        public static final int PORTAL_GET_MONITOR_LIST_FAIL = 1571;

        public static final int PORTAL_PUT_MONITOR_LIST_SUCC = 1580;
        public static final int PORTAL_PUT_MONITOR_LIST_FAIL = 1581;

        public static final int PORTAL_IDS_SEARCH_PASSWORD_SUCC = 1590;
        public static final int PORTAL_IDS_SEARCH_PASSWORD_FAIL = 1591;

        /*
        * AWS
        * */
        public static final int AWS_GET_ENDOINT_ARN_SUCC = 1600;
        /**
         * The AWS pair takes 1600/1601, right after the 1590 search pair.
         */
        public static final int AWS_GET_ENDOINT_ARN_FAIL = 1601;


        /*
        * dwm
        * */

        public static final int PORTAL_MFA_SEND_CODE_SUCC = 1610;
        /**
         * The three MFA pairs take 1610, 1620 and 1630, each with FAIL equal to SUCC plus one.
         */
        public static final int PORTAL_MFA_SEND_CODE_FAIL = 1611;


        public static final int PORTAL_MFA_VERIFICATION_SUCC = 1620;
        public static final int PORTAL_MFA_VERIFICATION_FAIL = 1621;


        public static final int PORTAL_MFA_CONFIG_SUCC = 1630;
        public static final int PORTAL_MFA_CONFIG_FAIL = 1631;


        public static final int PORTAL_IDS_GET_MONITORS_SUCC = 1640;
        public static final int PORTAL_IDS_GET_MONITORS_FAIL = 1641;


        public static final int IDS_GET_MYACCOUNT_MONITORS_SUCC = 1650;
        public static final int IDS_GET_MYACCOUNT_MONITORS_FAIL = 1651;


        /**
         * Pin-code requests and verifications interleave across two blocks. Requests take
         * 1540/1541, 1542/1543 and 1544/1545, and verifications take 1550/1551, 1552/1553 and
         * 1554/1555. A request and its verification share the last digit: common email x0, account
         * email x2, account phone x4.
         */
        public static final int PORTAL_GET_COMMON_EMAIL_PIN_CODE_SUCC = 1540;
        public static final int PORTAL_GET_COMMON_EMAIL_PIN_CODE_FAIL = 1541;


        public static final int PORTAL_VERIFY_COMMON_EMAIL_SUCC = 1550;
        public static final int PORTAL_VERIFY_COMMON_EMAIL_FAIL = 1551;


        public static final int PORTAL_GET_ACCOUNT_EMAIL_PIN_CODE_SUCC = 1542;
        public static final int PORTAL_GET_ACCOUNT_EMAIL_PIN_CODE_FAIL = 1543;


        public static final int PORTAL_VERIFY_ACCOUNT_EMAIL_SUCC = 1552;
        public static final int PORTAL_VERIFY_ACCOUNT_EMAIL_FAIL = 1553;


        public static final int PORTAL_GET_ACCOUNT_PHONE_PIN_CODE_SUCC = 1544;
        public static final int PORTAL_GET_ACCOUNT_PHONE_PIN_CODE_FAIL = 1545;


        public static final int PORTAL_VERIFY_ACCOUNT_PHONE_SUCC = 1554;
        public static final int PORTAL_VERIFY_ACCOUNT_PHONE_FAIL = 1555;

        /**
         * 1660 continues the 1610–1650 run in steps of ten; it does not follow the 1550s
         * verification layout.
         */
        public static final int PORTAL_VERIFY_PHONE_PIN_CODE_SUCC = 1660;
        public static final int PORTAL_VERIFY_PHONE_PIN_CODE_FAIL = 1661;



        /*
        * OMEGA
        * */

        public static final int OMEGA_GET_ACCESS_TOKEN_SUCC = 1380;
        /**
         * The OMEGA pairs run from 1380 to 1420 in steps of ten, inside the gap between the 1373
         * Tower codes and the 1490 pattern codes.
         */
        public static final int OMEGA_GET_ACCESS_TOKEN_FAIL = 1381;

        public static final int OMEGA_CHECK_LICENSE_SUCC = 1390;
        public static final int OMEGA_CHECK_LICENSE_FAIL = 1391;

        public static final int OMEGA_CREATE_CREDENTIAL_SUCC = 1400;
        public static final int OMEGA_CREATE_CREDENTIAL_FAIL = 1401;

        public static final int OMEGA_QUERY_CREDENTIAL_SUCC = 1410;
        public static final int OMEGA_QUERY_CREDENTIAL_FAIL = 1411;

        public static final int OMEGA_SET_CREDENTIAL_USED_SUCC = 1420;
        public static final int OMEGA_SET_CREDENTIAL_USED_FAIL = 1421;


        /**
         * The subscription, product-list and Google-token pairs take 1440, 1450 and 1460. They
         * leave 1430 to the Mars codes and 1470 to the last-used codes.
         */
        public static final int PORTAL_UPDATE_LICENSE_BY_IAP_SUBSCRIPTION_SUCC = 1440;
        public static final int PORTAL_UPDATE_LICENSE_BY_IAP_SUBSCRIPTION_FAIL = 1441;

        public static final int PORTAL_GET_PRODUCT_INFO_LIST_SUCC = 1450;
        public static final int PORTAL_GET_PRODUCT_INFO_LIST_FAIL = 1451;
        
        public static final int PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_SUCC = 1460;
        public static final int PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_FAIL = 1461;


        /**
         * The last-used codes follow the TOWER x0/x1, PORTAL x2/x3 layout inside the 1470 block.
         */
        public static final int TOWER_PASSCARD_UPDATE_LAST_USED_SUCC = 1470;
        public static final int TOWER_PASSCARD_UPDATE_LAST_USED_FAIL = 1471;

        public static final int PORTAL_PASSCARD_UPDATE_LAST_USED_SUCC = 1472;
        public static final int PORTAL_PASSCARD_UPDATE_LAST_USED_FAIL = 1473;
        
        /*
        * Mars
        * */

        public static final int MARS_SCAN_RESULT_SUCC = 1430;
        /**
         * Mars has a third outcome, NOT_SUPPORT at 1432, next to its SUCC/FAIL pair. A receiver
         * that only checks SUCC and FAIL will not handle it.
         */
        public static final int MARS_SCAN_RESULT_FAIL = 1431;
        public static final int MARS_SCAN_RESULT_NOT_SUPPORT = 1432;


        /*
        * Readable name of a message code, or "" when it has none
        * */
        public static String name(int msgWhat) {
            // Lookup goes by value, not by the position of a case, so cases can sit in any order.
            // Each case returns at once, so no fall-through happens between cases. Most returned
            // labels match the constant's name exactly. The exceptions are marked below.
            switch (msgWhat) {
                /*
                * Tower
                * */
                case HandleMessages.TOWER_GETTOWERINFO_SUCC:
                    return "TOWER_GETTOWERINFO_SUCC";

                case HandleMessages.TOWER_GETTOWERINFO_FAIL:
                    return "TOWER_GETTOWERINFO_FAIL";

                case HandleMessages.TOWER_SETTINGS_SUCC:
                    return "TOWER_SETTINGS_SUCC";

                case HandleMessages.TOWER_SETTINGS_FAIL:
                    return "TOWER_SETTINGS_FAIL";

                case HandleMessages.TOWER_SETTINGSFORCE_SUCC:
                    return "TOWER_SETTINGSFORCE_SUCC";

                case HandleMessages.TOWER_SETTINGSFORCE_FAIL:
                    return "TOWER_SETTINGSFORCE_FAIL";

                case HandleMessages.TOWER_RESETMASTERPASSWORD_SUCC:
                    return "TOWER_RESETMASTERPASSWORD_SUCC";

                case HandleMessages.TOWER_RESETMASTERPASSWORD_FAIL:
                    return "TOWER_RESETMASTERPASSWORD_FAIL";

                case HandleMessages.TOWER_ADDSECURENOTE_SUCC:
                    return "TOWER_ADDSECURENOTE_SUCC";

                case HandleMessages.TOWER_ADDSECURENOTE_FAIL:
                    return "TOWER_ADDSECURENOTE_FAIL";

                case HandleMessages.TOWER_DELSECURENOTE_SUCC:
                    return "TOWER_DELSECURENOTE_SUCC";

                case HandleMessages.TOWER_DELSECURENOTE_FAIL:
                    return "TOWER_DELSECURENOTE_FAIL";

                case HandleMessages.TOWER_EDITSECURENOTE_SUCC:
                    return "TOWER_EDITSECURENOTE_SUCC";

                case HandleMessages.TOWER_EDITSECURENOTE_FAIL:
                    return "TOWER_EDITSECURENOTE_FAIL";

                case HandleMessages.TOWER_SECURENOTE_SUCC:
                    return "TOWER_SECURENOTE_SUCC";

                case HandleMessages.TOWER_SECURENOTE_FAIL:
                    return "TOWER_SECURENOTE_FAIL";

                case HandleMessages.TOWER_PASSCARD_SUCC:
                    return "TOWER_PASSCARD_SUCC";

                case HandleMessages.TOWER_PASSCARD_FAIL:
                    return "TOWER_PASSCARD_FAIL";

                case HandleMessages.TOWER_EDIT_SETTINGS_SUCC:
                    return "TOWER_EDIT_SETTINGS_SUCC";

                case HandleMessages.TOWER_EDIT_SETTINGS_FAIL:
                    return "TOWER_EDIT_SETTINGS_FAIL";

                case HandleMessages.TOWER_LOGOUT_SUCC:
                    return "TOWER_LOGOUT_SUCC";

                case HandleMessages.TOWER_LOGOUT_FAIL:
                    return "TOWER_LOGOUT_FAIL";

                case HandleMessages.TOWER_VAULT_SUCC:
                    return "TOWER_VAULT_SUCC";

                case HandleMessages.TOWER_VAULT_FAIL:
                    return "TOWER_VAULT_FAIL";

                case HandleMessages.TOWER_EDIT_VAULT_SUCC:
                    return "TOWER_EDIT_VAULT_SUCC";

                case HandleMessages.TOWER_EDIT_VAULT_FAIL:
                    return "TOWER_EDIT_VAULT_FAIL";

                case HandleMessages.TOWER_DELETE_VAULT_SUCC:
                    return "TOWER_DELETE_VAULT_SUCC";

                case HandleMessages.TOWER_DELETE_VAULT_FAIL:
                    return "TOWER_DELETE_VAULT_FAIL";

                case HandleMessages.TOWER_GET_ALL_VAULT_SUCC:
                    return "TOWER_GET_ALL_VAULT_SUCC";

                case HandleMessages.TOWER_GET_ALL_VAULT_FAIL:
                    return "TOWER_GET_ALL_VAULT_FAIL";

                case HandleMessages.TOWER_GET_VAULT_SUCC:
                    return "TOWER_GET_VAULT_SUCC";

                case HandleMessages.TOWER_GET_VAULT_FAIL:
                    return "TOWER_GET_VAULT_FAIL";

                case HandleMessages.TOWER_GET_SETTINGS_SUCC:
                    return "TOWER_GET_SETTINGS_SUCC";

                case HandleMessages.TOWER_GET_SETTINGS_FAIL:
                    return "TOWER_GET_SETTINGS_FAIL";

                case HandleMessages.TOWER_SESSIONKEY_SUCC:
                    return "TOWER_SESSIONKEY_SUCC";

                case HandleMessages.TOWER_SESSIONKEY_FAIL:
                    return "TOWER_SESSIONKEY_FAIL";

                case HandleMessages.TOWER_READDEVICESTATUS_SUCC:
                    return "TOWER_READDEVICESTATUS_SUCC";

                case HandleMessages.TOWER_READDEVICESTATUS_FAIL:
                    return "TOWER_READDEVICESTATUS_FAIL";

                case HandleMessages.TOWER_GET_PATTERN_BY_DOMAIN_SUCC:
                    return "TOWER_GET_PATTERN_BY_DOMAIN_SUCC";

                case HandleMessages.TOWER_GET_PATTERN_BY_DOMAIN_FAIL:
                    return "TOWER_GET_PATTERN_BY_DOMAIN_FAIL";

                // Unqualified names resolve to the same constants as the HandleMessages.-qualified
                // ones, because the switch sits inside HandleMessages.
                case TOWER_USERDATA_SUCC:
                    return "TOWER_USERDATA_SUCC";
                case TOWER_USERDATA_FAIL:
                    return "TOWER_USERDATA_FAIL";

                case TOWER_CREATEMASTERPASSWORD_SUCC:
                    return "TOWER_CREATEMASTERPASSWORD_SUCC";
                case TOWER_CREATEMASTERPASSWORD_FAIL:
                    return "TOWER_CREATEMASTERPASSWORD_FAIL";

                case TOWER_MASTERPASSWORD_SUCC:
                    return "TOWER_MASTERPASSWORD_SUCC";
                case TOWER_MASTERPASSWORD_FAIL:
                    return "TOWER_MASTERPASSWORD_FAIL";

                /*
                * Portal
                * */
                case HandleMessages.PORTAL_CREATEMASTERPASSWORD_SUCC:
                    return "PORTAL_CREATEMASTERPASSWORD_SUCC";

                case HandleMessages.PORTAL_CREATEMASTERPASSWORD_FAIL:
                    return "PORTAL_CREATEMASTERPASSWORD_FAIL";

                case HandleMessages.PORTAL_MASTERPASSWORD_SUCC:
                    return "PORTAL_MASTERPASSWORD_SUCC";

                case HandleMessages.PORTAL_MASTERPASSWORD_FAIL:
                    return "PORTAL_MASTERPASSWORD_FAIL";

                case HandleMessages.PORTAL_GETCLOUDMASTERPASSWORD_SUCC:
                    return "PORTAL_GETCLOUDMASTERPASSWORD_SUCC";

                case HandleMessages.PORTAL_GETCLOUDMASTERPASSWORD_FAIL:
                    return "PORTAL_GETCLOUDMASTERPASSWORD_FAIL";

                case PORTAL_SETTINGS_SUCC:
                    return "PORTAL_SETTINGS_SUCC";
                case PORTAL_SETTINGS_FAIL:
                    return "PORTAL_SETTINGS_FAIL";
                case PORTAL_CHECKUSERLICENSE_SUCC:
                    return "PORTAL_CHECKUSERLICENSE_SUCC";
                case PORTAL_CHECKUSERLICENSE_FAIL:
                    return "PORTAL_CHECKUSERLICENSE_FAIL";

                case PORTAL_SETTINGSFORCE_SUCC:
                    return "PORTAL_SETTINGSFORCE_SUCC";
                case PORTAL_SETTINGSFORCE_FAIL:
                    return "PORTAL_SETTINGSFORCE_FAIL";

                case PORTAL_GETCLOUD_SETTINGSFORCE_SUCC:
                    return "PORTAL_GETCLOUD_SETTINGSFORCE_SUCC";
                case PORTAL_GETCLOUD_SETTINGSFORCE_FAIL:
                    return "PORTAL_GETCLOUD_SETTINGSFORCE_FAIL";

                case PORTAL_MIGRATION_SUCC:
                    return "PORTAL_MIGRATION_SUCC";
                case PORTAL_MIGRATION_FAIL:
                    return "PORTAL_MIGRATION_FAIL";

                case PORTAL_RESETMASTERPASSWORD_SUCC:
                    return "PORTAL_RESETMASTERPASSWORD_SUCC";
                case PORTAL_RESETMASTERPASSWORD_FAIL:
                    return "PORTAL_RESETMASTERPASSWORD_FAIL";

                case PORTAL_ADDSECURENOTE_SUCC:
                    return "PORTAL_ADDSECURENOTE_SUCC";
                case PORTAL_ADDSECURENOTE_FAIL:
                    return "PORTAL_ADDSECURENOTE_FAIL";

                case PORTAL_DELSECURENOTE_SUCC:
                    return "PORTAL_DELSECURENOTE_SUCC";
                case PORTAL_DELSECURENOTE_FAIL:
                    return "PORTAL_DELSECURENOTE_FAIL";

                case PORTAL_EDITSECURENOTE_SUCC:
                    return "PORTAL_EDITSECURENOTE_SUCC";
                case PORTAL_EDITSECURENOTE_FAIL:
                    return "PORTAL_EDITSECURENOTE_FAIL";

                case PORTAL_SECURENOTE_SUCC:
                    return "PORTAL_SECURENOTE_SUCC";
                case PORTAL_SECURENOTE_FAIL:
                    return "PORTAL_SECURENOTE_FAIL";

                case PORTAL_PASSCARD_SUCC:
                    return "PORTAL_PASSCARD_SUCC";
                case PORTAL_PASSCARD_FAIL:
                    return "PORTAL_PASSCARD_FAIL";

                case PORTAL_EDIT_SETTINGS_SUCC:
                    return "PORTAL_EDIT_SETTINGS_SUCC";
                case PORTAL_EDIT_SETTINGS_FAIL:
                    return "PORTAL_EDIT_SETTINGS_FAIL";

                case PORTAL_VAULT_SUCC:
                    return "PORTAL_VAULT_SUCC";
                case PORTAL_VAULT_FAIL:
                    return "PORTAL_VAULT_FAIL";

                case PORTAL_EDIT_VAULT_SUCC:
                    return "PORTAL_EDIT_VAULT_SUCC";
                case PORTAL_EDIT_VAULT_FAIL:
                    return "PORTAL_EDIT_VAULT_FAIL";

                case PORTAL_DELETE_VAULT_SUCC:
                    return "PORTAL_DELETE_VAULT_SUCC";
                case PORTAL_DELETE_VAULT_FAIL:
                    return "PORTAL_DELETE_VAULT_FAIL";

                case PORTAL_GET_ALL_VAULT_SUCC:
                    return "PORTAL_GET_ALL_VAULT_SUCC";
                case PORTAL_GET_ALL_VAULT_FAIL:
                    return "PORTAL_GET_ALL_VAULT_FAIL";

                case PORTAL_GET_VAULT_SUCC:
                    return "PORTAL_GET_VAULT_SUCC";
                case PORTAL_GET_VAULT_FAIL:
                    return "PORTAL_GET_VAULT_FAIL";

                case PORTAL_GET_SETTINGS_SUCC:
                    return "PORTAL_GET_SETTINGS_SUCC";
                case PORTAL_GET_SETTINGS_FAIL:
                    return "PORTAL_GET_SETTINGS_FAIL";

                case PORTAL_USERDATA_SUCC:
                    return "PORTAL_USERDATA_SUCC";
                case PORTAL_USERDATA_FAIL:
                    return "PORTAL_USERDATA_FAIL";

                case PORTAL_CHECKACCOUNT_BY_CREDENTIAL_SUCC:
                    return "PORTAL_CHECKACCOUNT_BY_CREDENTIAL_SUCC";
                case PORTAL_CHECKACCOUNT_BY_CREDENTIAL_FAIL:
                    return "PORTAL_CHECKACCOUNT_BY_CREDENTIAL_FAIL";

                case PORTAL_CHECKACCOUNTBYCREDENTIAL_WITH_OIDC_TOKENS_SUCC:
                    return "PORTAL_CHECKACCOUNTBYCREDENTIAL_WITH_OIDC_TOKENS_SUCC";
                case PORTAL_CHECKACCOUNTBYCREDENTIAL_WITH_OIDC_TOKENS_FAIL:
                    return "PORTAL_CHECKACCOUNTBYCREDENTIAL_WITH_OIDC_TOKENS_FAIL";

                case PORTAL_MFA_CHECKACCOUNT_SUCC:
                    return "PORTAL_MFA_CHECKACCOUNT_SUCC";
                case PORTAL_MFA_CHECKACCOUNT_FAIL:
                    return "PORTAL_MFA_CHECKACCOUNT_FAIL";

                case PORTAL_UPDATELICENSEBYIAP_SUCC:
                    return "PORTAL_UPDATELICENSEBYIAP_SUCC";
                case PORTAL_UPDATELICENSEBYIAP_FAIL:
                    return "PORTAL_UPDATELICENSEBYIAP_FAIL";

                case LOCALMODE_SETTINGS_SUCC:
                    return "LOCALMODE_SETTINGS_SUCC";

                case LOCALMODE_SETTINGS_FAIL:
                    return "LOCALMODE_SETTINGS_FAIL";

                case LOCALMODE_CREATEMASTERPASSWORD_SUCC:
                    return "LOCALMODE_CREATEMASTERPASSWORD_SUCC";

                case LOCALMODE_CREATEMASTERPASSWORD_FAIL:
                    return "LOCALMODE_CREATEMASTERPASSWORD_FAIL";

                case LOCALMODE_UPLOADLOCALDATA_SUCC:
                    return "LOCALMODE_UPLOADLOCALDATA_SUCC";

                case LOCALMODE_UPLOADLOCALDATA_FAIL:
                    return "LOCALMODE_UPLOADLOCALDATA_FAIL";

                case PORTAL_IS_ABLE_TO_MERGE_SUCC:
                    return "PORTAL_IS_ABLE_TO_MERGE_SUCC";
                case PORTAL_IS_ABLE_TO_MERGE_FAIL:
                    return "PORTAL_IS_ABLE_TO_MERGE_FAIL";

                case PORTAL_DATACONTROL_IMPORT_PASSCARDS_BEGIN:
                    return "PORTAL_DATACONTROL_IMPORT_PASSCARDS_BEGIN";
                case PORTAL_DATACONTROL_IMPORT_PASSCARDS_SUCC:
                    return "PORTAL_DATACONTROL_IMPORT_PASSCARDS_SUCC";
                case PORTAL_DATACONTROL_IMPORT_PASSCARDS_END:
                    return "PORTAL_DATACONTROL_IMPORT_PASSCARDS_END";
                case PORTAL_DATACONTROL_IMPORT_PASSCARDS_FAIL:
                    return "PORTAL_DATACONTROL_IMPORT_PASSCARDS_FAIL";

                case PORTAL_SECURENOTE_IMPORT_BEGIN:
                    return "PORTAL_SECURENOTE_IMPORT_BEGIN";
                case PORTAL_SECURENOTE_IMPORT_SUCC:
                    return "PORTAL_SECURENOTE_IMPORT_SUCC";
                case PORTAL_SECURENOTE_IMPORT_END:
                    return "PORTAL_SECURENOTE_IMPORT_END";
                case PORTAL_SECURENOTE_IMPORT_FAIL:
                    return "PORTAL_SECURENOTE_IMPORT_FAIL";

                case PORTAL_VAULT_IMPORT_BEGIN:
                    return "PORTAL_VAULT_IMPORT_BEGIN";
                case PORTAL_VAULT_IMPORT_SUCC:
                    return "PORTAL_VAULT_IMPORT_SUCC";
                case PORTAL_VAULT_IMPORT_END:
                    return "PORTAL_VAULT_IMPORT_END";
                case PORTAL_VAULT_IMPORT_FAIL:
                    return "PORTAL_VAULT_IMPORT_FAIL";

                case PORTAL_GET_JWT_SUCC:
                    return "PORTAL_GET_JWT_SUCC";
                case PORTAL_GET_JWT_FAIL:
                    return "PORTAL_GET_JWT_FAIL";

                // The label differs from the constant's name. PORTAL_GET_COMMON_EMAIL_PIN_CODE_*
                // reports as PORTAL_REQUEST_PIN_CODE_*, so a text search for the constant name
                // will not find these strings.
                case PORTAL_GET_COMMON_EMAIL_PIN_CODE_SUCC:
                    return "PORTAL_REQUEST_PIN_CODE_SUCC";
                case PORTAL_GET_COMMON_EMAIL_PIN_CODE_FAIL:
                    return "PORTAL_REQUEST_PIN_CODE_FAIL";

                // The label differs from the constant's name as well: PORTAL_VERIFY_COMMON_EMAIL_*
                // reports as PORTAL_VERIFY_PIN_CODE_*.
                case PORTAL_VERIFY_COMMON_EMAIL_SUCC:
                    return "PORTAL_VERIFY_PIN_CODE_SUCC";
                case PORTAL_VERIFY_COMMON_EMAIL_FAIL:
                    return "PORTAL_VERIFY_PIN_CODE_FAIL";

                case PORTAL_GET_ALERT_HISTORY_SUCC:
                    return "PORTAL_GET_ALERT_HISTORY_SUCC";
                case PORTAL_GET_ALERT_HISTORY_FAIL:
                    return "PORTAL_GET_ALERT_HISTORY_FAIL";

                case PORTAL_GET_MONITOR_LIST_SUCC:
                    return "PORTAL_GET_MONITOR_LIST_SUCC";
                case PORTAL_GET_MONITOR_LIST_FAIL:
                    return "PORTAL_GET_MONITOR_LIST_FAIL";

                case PORTAL_PUT_MONITOR_LIST_SUCC:
                    return "PORTAL_PUT_MONITOR_LIST_SUCC";
                case PORTAL_PUT_MONITOR_LIST_FAIL:
                    return "PORTAL_PUT_MONITOR_LIST_FAIL";
                case PORTAL_IDS_SEARCH_PASSWORD_SUCC:
                    return "PORTAL_IDS_SEARCH_PASSWORD_SUCC";
                case PORTAL_IDS_SEARCH_PASSWORD_FAIL:
                    return "PORTAL_IDS_SEARCH_PASSWORD_FAIL";

                case AWS_GET_ENDOINT_ARN_SUCC:
                    return "AWS_GET_ENDOINT_ARN_SUCC";

                case PORTAL_IDS_GET_MONITORS_SUCC:
                    return "PORTAL_IDS_GET_MONITORS_SUCC";

                // IDS_GET_MYACCOUNT_MONITORS_* reports under the label
                // PORTAL_IDS_GET_WSE_MONITORS_*, which shares no wording with the constant after
                // the IDS_GET prefix.
                case IDS_GET_MYACCOUNT_MONITORS_SUCC:
                    return "PORTAL_IDS_GET_WSE_MONITORS_SUCC";

                case IDS_GET_MYACCOUNT_MONITORS_FAIL:
                    return "PORTAL_IDS_GET_WSE_MONITORS_FAIL";

                // These FAIL cases sit apart from their SUCC cases above. That has no effect on
                // the result because every case returns directly.
                case AWS_GET_ENDOINT_ARN_FAIL:
                    return "AWS_GET_ENDOINT_ARN_FAIL";

                case PORTAL_IDS_GET_MONITORS_FAIL:
                    return "PORTAL_IDS_GET_MONITORS_FAIL";

                case PORTAL_MFA_SEND_CODE_SUCC:
                    return "PORTAL_MFA_SEND_CODE_SUCC";
                case PORTAL_MFA_SEND_CODE_FAIL:
                    return "PORTAL_MFA_SEND_CODE_FAIL";

                case PORTAL_MFA_VERIFICATION_SUCC:
                    return "PORTAL_MFA_VERIFICATION_SUCC";
                case PORTAL_MFA_VERIFICATION_FAIL:
                    return "PORTAL_MFA_VERIFICATION_FAIL";

                case PORTAL_MFA_CONFIG_SUCC:
                    return "PORTAL_MFA_CONFIG_SUCC";
                case PORTAL_MFA_CONFIG_FAIL:
                    return "PORTAL_MFA_CONFIG_FAIL";

                case OMEGA_GET_ACCESS_TOKEN_SUCC:
                    return "OMEGA_GET_ACCESS_TOKEN_SUCC";
                case OMEGA_GET_ACCESS_TOKEN_FAIL:
                    return "OMEGA_GET_ACCESS_TOKEN_FAIL";

                case OMEGA_CHECK_LICENSE_SUCC:
                    return "OMEGA_CHECK_LICENSE_SUCC";
                case OMEGA_CHECK_LICENSE_FAIL:
                    return "OMEGA_CHECK_LICENSE_FAIL";

                case OMEGA_CREATE_CREDENTIAL_SUCC:
                    return "OMEGA_CREATE_CREDENTIAL_SUCC";
                case OMEGA_CREATE_CREDENTIAL_FAIL:
                    return "OMEGA_CREATE_CREDENTIAL_FAIL";

                case OMEGA_QUERY_CREDENTIAL_SUCC:
                    return "OMEGA_QUERY_CREDENTIAL_SUCC";
                case OMEGA_QUERY_CREDENTIAL_FAIL:
                    return "OMEGA_QUERY_CREDENTIAL_FAIL";

                case OMEGA_SET_CREDENTIAL_USED_SUCC:
                    return "OMEGA_SET_CREDENTIAL_USED_SUCC";
                case OMEGA_SET_CREDENTIAL_USED_FAIL:
                    return "OMEGA_SET_CREDENTIAL_USED_FAIL";

                // Covers all three Mars outcomes, including NOT_SUPPORT.
                case MARS_SCAN_RESULT_SUCC:
                    return "MARS_SCAN_RESULT_SUCC";
                case MARS_SCAN_RESULT_FAIL:
                    return "MARS_SCAN_RESULT_FAIL";
                case MARS_SCAN_RESULT_NOT_SUPPORT:
                    return "MARS_SCAN_RESULT_NOT_SUPPORT";

                case PORTAL_UPDATE_LICENSE_BY_IAP_SUBSCRIPTION_SUCC:
                    return "PORTAL_UPDATE_LICENSE_BY_IAP_SUBSCRIPTION_SUCC";
                case PORTAL_UPDATE_LICENSE_BY_IAP_SUBSCRIPTION_FAIL:
                    return "PORTAL_UPDATE_LICENSE_BY_IAP_SUBSCRIPTION_FAIL";
                case PORTAL_GET_PRODUCT_INFO_LIST_SUCC:
                    return "PORTAL_GET_PRODUCT_INFO_LIST_SUCC";
                case PORTAL_GET_PRODUCT_INFO_LIST_FAIL:
                    return "PORTAL_GET_PRODUCT_INFO_LIST_FAIL";
                case PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_SUCC:
                    return "PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_SUCC";
                case PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_FAIL:
                    return "PORTAL_GET_ACCOUNT_BY_GOOGLE_SUBSCRIPTION_TOKEN_FAIL";
                case TOWER_PASSCARD_UPDATE_LAST_USED_SUCC:
                    return "TOWER_PASSCARD_UPDATE_LAST_USED_SUCC";
                case TOWER_PASSCARD_UPDATE_LAST_USED_FAIL:
                    return "TOWER_PASSCARD_UPDATE_LAST_USED_FAIL";
                case PORTAL_PASSCARD_UPDATE_LAST_USED_SUCC:
                    return "PORTAL_PASSCARD_UPDATE_LAST_USED_SUCC";
                case PORTAL_PASSCARD_UPDATE_LAST_USED_FAIL:
                    return "PORTAL_PASSCARD_UPDATE_LAST_USED_FAIL";
            }

            // Reached for any value that has no case above. That includes codes declared in this
            // class but not listed in the switch, such as the account email and phone pin-code
            // pairs and PORTAL_VERIFY_PHONE_PIN_CODE_*.
            return "";
        }
    }

    /**
     * Values for RetrofitHttpEvent.errorCode, grouped by range: 4901xxxx general failures,
     * 4902xxxx Omega codes, 4903xxxx monitor-item codes, 1900xx under the Tower heading and
     * 9xxxxxxx under the portal heading. The factories pass these ints through String.valueOf into
     * the four-argument constructor, which parses them back into an int.
     */
    public static final class ReturnCode {

        /*Return code*/

        public static int CODE_SUCCESSFUL;

        /**
         * Catch-all code from BestOnFailureRetrofitEvent for any Throwable that none of its
         * earlier type tests match.
         */
        public static final int CODE_ONFAILURE = 49010001;

        /**
         * Set by BestOnFailureRetrofitEvent for a ConnectException when isServerFail is false.
         */
        public static final int CODE_TOWERFAILURE = 49010003;

        /**
         * Set for a ConnectException when isServerFail is true.
         */
        public static final int CODE_SERVERFAILURE = 49010004;

        /**
         * Set by BestOnFailureRetrofitEvent for a SocketTimeoutException.
         */
        public static final int CODE_SOCKET_TIMEOUT = 49010005;

        public static final int CODE_JXCORE_RELAY_ERROR = 49010006;

        /**
         * Set by BestOnFailureRetrofitEvent for Gson's JsonSyntaxException.
         */
        public static final int CODE_GSON_JSONSYNTAX_ERROR = 49010007;

        public static final int CODE_START_MXSDK_ENGINE_FAILURE = 49010008;

        /**
         * Not produced by either factory in this class; the 4901xxxx range runs 49010001–49010009,
         * with 49010002 declared after it.
         */
        public static final int CODE_MARS_SCAN_FAILURE = 49010009;
        /*
         * When the server detect the masterPasssword is changed
         * */
        public static final int CODE_MASTERPASSWORDCHANGED = 49010002;

        /*Tower error code*/

        public static final int CODE_NO_CONNECTIVITY = 190001;
        /**
         * This range also holds CODE_NO_CONNECTIVITY, 190001, which BestOnFailureRetrofitEvent
         * assigns when a host name cannot be resolved (UnknownHostException).
         */
        public static final int CODE_190002 = 190002;
        public static final int CODE_GETADDRINFO_ENOTFOUND = 190003;

        /*portal error code */

        public static final int CODE_PARAMETER_IS_INVALID = 94000002;
        /**
         * These three codes are strings in dotted form, not ints, so they cannot be stored in the
         * int errorCode field or compared with it directly. Compare them as text.
         */
        public static final String CODE_DWM_IDS_VERIFICATION_PIN_CODE_EXPIRED = "10300.0001";
        public static final String CODE_DWM_IDS_VERIFICATION_PIN_CODE_INCORRECT = "10300.0002";
        public static final String CODE_DWM_IDS_VERIFICATION_PIN_CODE_EXCEED_TIMES = "10300.0003";

        /**
         * The portal codes below are plain ints that do not follow any sequence; CODE_95000630,
         * CODE_91000009 and CODE_98000004 are named by their values alone.
         */
        public static final int CODE_LICENSE_EXPIRED = 94050003;

        public static final int CODE_PURCHASE_ITEM_IS_AVAILABLE = 91000045;
        public static final int CODE_IAP_ORDER_EXISTED = 91000042;
        public static final int CODE_NO_MASTERPASSWORD = 94010002;
        public static final int CODE_95000630 = 95000630;
        public static final int CODE_91000009 = 91000009;
        public static final int CODE_98000004 = 98000004;
        public static final int CODE_ACCOUNTPASSWORDNOMATCH = 94010004;
        public static final int CODE_MASTERPASSWORDHADCREATED = 94010006;
        public static final int CODE_CAN_NOT_PURCHASE_ANY_LICENSE = 91000026;

        /**
         * The monitor-item codes are declared out of numeric order: auth token 49030004, verify
         * fail 49030002, exceed times 49030003, expired 49030001.
         */
        public static final int CODE_DWM_MONITOR_ITEM_AUTH_TOKEN_FAIL = 49030004;
        public static final int CODE_DWM_MONITOR_ITEM_VERIFY_FAIL = 49030002;
        public static final int CODE_DWM_MONITOR_ITEM_VERIFY_EXCEED_TIMES = 49030003;
        public static final int CODE_DWM_MONITOR_ITEM_VERIFY_EXPIRED = 49030001;

        /*
        * omega error code
        * */
        public static final int CODE_OMEGA_AUTH_INVAILD_REQUEST = 49020001;
        /**
         * 49020001–49020009 are the targets of BaseOnFailureOmegaEvent's string-to-int mapping,
         * each matched by exactly one server code string. 49020010 below covers everything else.
         */
        public static final int CODE_OMEGA_AUTH_FORBIDDEN = 49020002;
        public static final int CODE_OMEGA_REQUEST_FORBIDDEN = 49020003;
        public static final int CODE_OMEGA_REQUEST_INVAILD_REQUEST = 49020004;
        public static final int CODE_OMEGA_REQUEST_INVALID_BODY = 49020005;
        public static final int CODE_OMEGA_AUTH_DB_SERVER_ERROR = 49020006;
        public static final int CODE_OMEGA_AUTH_TOKEN_SERVER_ERROR = 49020007;
        public static final int CODE_OMEGA_DB_SERVER_ERROR = 49020008;
        public static final int CODE_OMEGA_CYCLOPS_SERVER_ERROR = 49020009;
        /**
         * Default in BaseOnFailureOmegaEvent when the body cannot be read or parsed, and also when
         * a parsed code matches none of the known strings.
         */
        public static final int CODE_OMEGA_UNKNOWN_ERROR = 49020010;
    }

    /**
     * Payload for a success event. Both failure factories in this class set it to null.
     */
    public Object obj;

    /**
     * For events from the factories this holds the exception's localized message, the server
     * reason, the caller's text or the fixed "unknown error". Success events get an empty string.
     */
    public String description = "";
    /**
     * Overwritten by both constructors: success events get CODE_SUCCESSFUL, and failure events get
     * the parsed error-code string.
     */
    public int errorCode = -999;
    /**
     * A HandleMessages code; the caller passes the SUCC or FAIL value matching the outcome. This
     * class never checks that it matches errorCode.
     */
    public int what;

    /**
     * Success constructor: only what and obj come from the caller, and errorCode and description
     * are reset.
     */
    public RetrofitHttpEvent(int what, Object obj) {
        this.what = what;
        this.obj = obj;
        // CODE_SUCCESSFUL is non-final with no initializer, so it holds Java's default 0 unless
        // other code assigns it. It is copied at construction, so a later reassignment does not
        // change events already built.
        this.errorCode = ReturnCode.CODE_SUCCESSFUL;
        this.description = "";
    }

    /**
     * Failure constructor: the error code arrives as text and description is stored as given, null
     * included.
     */
    public RetrofitHttpEvent(int what, Object obj, String errorCode, String description) {
        this.what = what;
        this.obj = obj;
        // Conversion is delegated to CommonUtils.parseInt. Both factories pass String.valueOf of
        // an int constant here, so the text they send is always a plain decimal number.
        this.errorCode = CommonUtils.parseInt(errorCode);
        this.description = description;
    }

    /**
     * Builds a failure event from an Omega error body. The body is read and parsed first, then its
     * code string is mapped to an int, and finally the description is chosen. Every path returns
     * an event with a null obj, and no exception escapes because the read and parse step catches
     * everything.
     */
    public static RetrofitHttpEvent BaseOnFailureOmegaEvent(final Object error, int what, String description) {
        OmegaCommonFailResponse omegaCommonFailResponse = null;
        // A null error skips parsing entirely and ends in the unknown-error branch with the fixed
        // description.
        if(error != null) {
            try {
                // The cast throws ClassCastException when error is not an OkHttp ResponseBody;
                // that is caught below like a read or parse failure. string() reads the whole
                // body, and an OkHttp body can be consumed only once, so the caller must not have
                // read it already.
                String errorJsonStr = ((ResponseBody) error).string();
                Gson gsonServiceFail = new Gson();
                omegaCommonFailResponse = gsonServiceFail.fromJson(errorJsonStr, OmegaCommonFailResponse.class);
            } catch (Exception e) {
                // Any read, cast or JSON failure leaves omegaCommonFailResponse null, which sends
                // control to the unknown-error branch. The exception is only printed.
                e.printStackTrace();
            }
        }
        // instanceof is false for null, so this test also works as the null check on the parse
        // result.
        if (omegaCommonFailResponse instanceof OmegaCommonFailResponse) {

            String code = omegaCommonFailResponse.getCode();
            String reason = omegaCommonFailResponse.getReason();
            // Starting at UNKNOWN means a code missing from the list below keeps 49020010.
            // TextUtils.equals returns false for null against text, so a null code never matches a
            // branch.
            int currentErrorCode = ReturnCode.CODE_OMEGA_UNKNOWN_ERROR;
            // Tests run top to bottom on exact string equality. Example: code "001501.4.D422"
            // fails the first four comparisons and matches the fifth, so currentErrorCode becomes
            // 49020005, CODE_OMEGA_REQUEST_INVALID_BODY.
            if(TextUtils.equals(code, "001503.1.1.400")){
                currentErrorCode = ReturnCode.CODE_OMEGA_AUTH_INVAILD_REQUEST;
            }else if(TextUtils.equals(code, "001503.1.1.403-api_authentication")){
                currentErrorCode = ReturnCode.CODE_OMEGA_AUTH_FORBIDDEN;
            }else if(TextUtils.equals(code, "001501.4.D403")){
                currentErrorCode = ReturnCode.CODE_OMEGA_REQUEST_FORBIDDEN;
            }else if(TextUtils.equals(code, "001501.4.D405")){
                currentErrorCode = ReturnCode.CODE_OMEGA_REQUEST_INVAILD_REQUEST;
            }else if(TextUtils.equals(code, "001501.4.D422")){
                currentErrorCode = ReturnCode.CODE_OMEGA_REQUEST_INVALID_BODY;
            }else if(TextUtils.equals(code, "001503.1.1.500-db-api_auth")){
                currentErrorCode = ReturnCode.CODE_OMEGA_AUTH_DB_SERVER_ERROR;
            }else if(TextUtils.equals(code, "001503.1.1.500-cache-auth_token")){
                currentErrorCode = ReturnCode.CODE_OMEGA_AUTH_TOKEN_SERVER_ERROR;
            }else if(TextUtils.equals(code, "001501.4.D001")){
                currentErrorCode = ReturnCode.CODE_OMEGA_DB_SERVER_ERROR;
            }else if(TextUtils.equals(code, "001501.4.D002")){
                currentErrorCode = ReturnCode.CODE_OMEGA_CYCLOPS_SERVER_ERROR;
            }
            // A non-null caller description wins; otherwise the server's reason is used, and it
            // may itself be null. Example: description null, code "001501.4.D001" gives errorCode
            // 49020008 and the server reason as description.
            return new RetrofitHttpEvent(what, null, String.valueOf(currentErrorCode), null == description ? reason : description);
        } else {
            // When nothing was parsed, the caller's description is ignored and the text is fixed
            // to "unknown error", with errorCode 49020010.
            return new RetrofitHttpEvent(what, null, String.valueOf(ReturnCode.CODE_OMEGA_UNKNOWN_ERROR), "unknown error");
        }
    }

    /**
     * Maps a request failure to an event by testing the Throwable's runtime type. These exception
     * classes do not subclass one another, so their relative order changes no outcome, but the
     * catch-all must stay last. obj is always null.
     */
    public static RetrofitHttpEvent BestOnFailureRetrofitEvent(Throwable t, int what, Boolean isServerFail) {
        // UnknownHostException gives CODE_NO_CONNECTIVITY, 190001, regardless of isServerFail.
        if (t instanceof UnknownHostException) {
            RetrofitHttpEvent event = new RetrofitHttpEvent(what, null, String.valueOf(RetrofitHttpEvent.ReturnCode.CODE_NO_CONNECTIVITY), t.getLocalizedMessage());
            return event;
        } else if (t instanceof JsonSyntaxException) {
            // Gson's JsonSyntaxException gives 49010007 and keeps Gson's message as the
            // description.
            return new RetrofitHttpEvent(what, null, String.valueOf(RetrofitHttpEvent.ReturnCode.CODE_GSON_JSONSYNTAX_ERROR), t.getLocalizedMessage());
        } else {
            // Only this branch reads isServerFail. Unboxing a null Boolean throws
            // NullPointerException, so the flag must be non-null whenever t can be a
            // ConnectException.
            if (t instanceof ConnectException) {
                // Example: ConnectException with isServerFail true gives 49010004; with false it
                // falls to the next line and gives 49010003.
                if (isServerFail) {
                    return new RetrofitHttpEvent(what, null, String.valueOf(ReturnCode.CODE_SERVERFAILURE), t.getLocalizedMessage());
                }
                return new RetrofitHttpEvent(what, null, String.valueOf(ReturnCode.CODE_TOWERFAILURE), t.getLocalizedMessage());

            }else if(t instanceof SocketTimeoutException){
                // SocketTimeoutException gives 49010005.
                return new RetrofitHttpEvent(what, null, String.valueOf(ReturnCode.CODE_SOCKET_TIMEOUT), t.getLocalizedMessage());
            } else {
                // Any other Throwable, such as a plain IOException, gives 49010001. t must not be
                // null: null passes every instanceof test, reaches this line, and
                // getLocalizedMessage then throws NullPointerException.
                return new RetrofitHttpEvent(what, null, String.valueOf(ReturnCode.CODE_ONFAILURE), t.getLocalizedMessage());
            }
        }
    }
}
