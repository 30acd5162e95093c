/* Stand-in for the billing helper's inventory (see IabHelper): the purchases owned, none here. */
package app.zalsaro.com.util;

public class Inventory {
    public Purchase getPurchase(String sku) {
        // Always null here, unlike the real Inventory, which returns the owned purchase.
        return null;
    }
}
