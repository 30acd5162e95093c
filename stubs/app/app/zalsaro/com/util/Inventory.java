/* Stand-in for the billing helper's inventory (see IabHelper): the purchases owned, none here. */
package app.zalsaro.com.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
