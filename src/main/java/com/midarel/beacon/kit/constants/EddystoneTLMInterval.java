/*
 * Four TLM frame ratios, from one in five to one in fifty; unlike the other enums here it has no
 * UNKNOWN constant.
 */
package com.midarel.beacon.kit.constants;

/** How often a TLM frame is sent among the other Eddystone frames; the ordinal is the wire code. */
public enum EddystoneTLMInterval {
    EDDYSTONE_TLM_INTERVAL_ONE_TO_FIVE,
    EDDYSTONE_TLM_INTERVAL_ONE_TO_TEN,
    EDDYSTONE_TLM_INTERVAL_ONE_TO_TWENTY,
    EDDYSTONE_TLM_INTERVAL_ONE_TO_FIFTY
}
