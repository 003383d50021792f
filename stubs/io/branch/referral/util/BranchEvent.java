// Stand-in for io.branch.referral.util.BranchEvent (Branch SDK: served, but its events go to Branch's
// servers, which can't be had here). logEvent writes the event to the log.
package io.branch.referral.util;

import android.content.Context;
import android.util.Log;

import io.branch.indexing.BranchUniversalObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chained setters store the event's fields; logEvent always returns true and sends nothing, where
 * the real SDK queues the event for Branch's servers.
 */
public class BranchEvent {

    private final String eventName;
    private final Map<String, String> customData = new LinkedHashMap<>();
    private final List<BranchUniversalObject> contentItems = new ArrayList<>();
    private CurrencyType currency;
    private Double revenue;

    public BranchEvent(BRANCH_STANDARD_EVENT event) {
        this.eventName = event.name();
    }

    public BranchEvent addCustomDataProperty(String propertyName, String propertyValue) {
        customData.put(propertyName, propertyValue);
        return this;
    }

    public BranchEvent setCurrency(CurrencyType currency) {
        this.currency = currency;
        return this;
    }

    public BranchEvent setRevenue(double revenue) {
        this.revenue = revenue;
        return this;
    }

    public BranchEvent addContentItems(BranchUniversalObject... contentItems) {
        this.contentItems.addAll(Arrays.asList(contentItems));
        return this;
    }

    public boolean logEvent(Context context) {
        Log.i("BRANCH SDK", "event " + eventName + " data=" + customData + " revenue=" + revenue + " " + currency
                + " items=" + contentItems);
        return true;
    }
}
