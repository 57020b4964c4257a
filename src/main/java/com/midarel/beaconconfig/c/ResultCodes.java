/*
 * Maps a numeric result code to the string resource that describes it, for showing to the user.
 * Resource names use the decimal form of the hex case label: 0x501 is 5*256+1 = 1281, so it maps
 * to result_code_1281. Any code not listed, including gaps such as 0x507 or 0x510, falls to
 * result_code_unknown.
 */
package com.midarel.beaconconfig.c;

import com.midarel.beaconconfig.R;

public class ResultCodes {
    public static int getResultMessageRes(int resultCode) {
        // Labels fall into groups by upper byte, 0x500 to 0x541 and 0x600 to 0x641, with the low
        // byte picking a case inside the group; codes from 0x8000 up form a separate series.
        switch (resultCode) {
            case 0: return R.string.result_code_0;
            case 0x100: return R.string.result_code_256;
            case 0x200: return R.string.result_code_512;
            case 0x300: return R.string.result_code_768;
            case 0x400: return R.string.result_code_1024;
            case 0x500: return R.string.result_code_1280;
            case 0x501: return R.string.result_code_1281;
            case 0x502: return R.string.result_code_1282;
            case 0x503: return R.string.result_code_1283;
            case 0x504: return R.string.result_code_1284;
            case 0x505: return R.string.result_code_1285;
            case 0x506: return R.string.result_code_1286;
            case 0x511: return R.string.result_code_1297;
            case 0x512: return R.string.result_code_1298;
            case 0x513: return R.string.result_code_1299;
            case 0x514: return R.string.result_code_1300;
            case 0x515: return R.string.result_code_1301;
            case 0x516: return R.string.result_code_1302;
            case 0x517: return R.string.result_code_1303;
            case 0x521: return R.string.result_code_1313;
            case 0x522: return R.string.result_code_1314;
            case 0x523: return R.string.result_code_1315;
            case 0x531: return R.string.result_code_1329;
            case 0x532: return R.string.result_code_1330;
            case 0x533: return R.string.result_code_1331;
            case 0x534: return R.string.result_code_1332;
            // 0x535 shares the message of 0x534
            case 0x535: return R.string.result_code_1332;
            case 0x536: return R.string.result_code_1334;
            case 0x537: return R.string.result_code_1335;
            case 0x541: return R.string.result_code_1345;
            case 0x600: return R.string.result_code_1536;
            case 0x601: return R.string.result_code_1537;
            case 0x602: return R.string.result_code_1538;
            case 0x603: return R.string.result_code_1539;
            case 0x604: return R.string.result_code_1540;
            case 0x605: return R.string.result_code_1541;
            case 0x606: return R.string.result_code_1542;
            case 0x611: return R.string.result_code_1553;
            case 0x612: return R.string.result_code_1554;
            case 0x613: return R.string.result_code_1555;
            case 0x614: return R.string.result_code_1556;
            case 0x615: return R.string.result_code_1557;
            case 0x616: return R.string.result_code_1558;
            case 0x617: return R.string.result_code_1559;
            case 0x621: return R.string.result_code_1569;
            case 0x622: return R.string.result_code_1570;
            case 0x623: return R.string.result_code_1571;
            case 0x631: return R.string.result_code_1585;
            case 0x632: return R.string.result_code_1585;
            case 0x633: return R.string.result_code_1587;
            case 0x634: return R.string.result_code_1588;
            // Like 0x535 above, 0x635 shares the message of 0x634, result_code_1588.
            case 0x635: return R.string.result_code_1588;
            case 0x636: return R.string.result_code_1590;
            case 0x637: return R.string.result_code_1591;
            case 0x641: return R.string.result_code_1601;
            case 0x700: return R.string.result_code_1792;
            case 0x800: return R.string.result_code_2048;
            case 0x8000: return R.string.result_code_32768;
            case 0x8100: return R.string.result_code_33024;
            case 0x8200: return R.string.result_code_33280;
            case 0x8300: return R.string.result_code_33536;
            // The only code mapped to a resource outside the result_code series.
            case 0x8500: return R.string.text_reinput_passwd;
            // Returning a fallback instead of throwing means every input yields a resource id
            // callers can pass to getString.
            default: return R.string.result_code_unknown;
        }
    }
}
