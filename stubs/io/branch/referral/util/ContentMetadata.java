// Stand-in for io.branch.referral.util.ContentMetadata (Branch SDK: served, but its events go to Branch's
// servers): product details of a purchase event's content item.
package io.branch.referral.util;

/**
 * Chained setters store a purchase's product details and return the same object; toString renders
 * them for the stub event's log line.
 */
public class ContentMetadata {

    private Double price;
    private CurrencyType currencyType;
    private Double quantity;
    private String productName;
    private String sku;
    private BranchContentSchema contentSchema;

    public ContentMetadata setPrice(Double price, CurrencyType currencyType) {
        this.price = price;
        this.currencyType = currencyType;
        return this;
    }

    public ContentMetadata setQuantity(Double quantity) {
        this.quantity = quantity;
        return this;
    }

    public ContentMetadata setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public ContentMetadata setSku(String sku) {
        this.sku = sku;
        return this;
    }

    public ContentMetadata setContentSchema(BranchContentSchema contentSchema) {
        this.contentSchema = contentSchema;
        return this;
    }

    @Override
    public String toString() {
        return "{schema=" + contentSchema + ", sku=" + sku + ", product=" + productName + ", price=" + price
                + " " + currencyType + ", quantity=" + quantity + "}";
    }
}
