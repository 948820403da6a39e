package com.velsavan.ad.message;

/**
 * Posted when placements or partners change, so the debug views redraw their lists.
 */
public class RefreshDebugViewMessage {
}
