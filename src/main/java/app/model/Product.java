/*
 * Plain product record with price fields, stock and descriptive strings.
 */
package app.model;

public final class Product {
    public boolean onSale;
    public String sku;
    public String brand;
    public String category;
    public String description;
    public String barcode;
    public float meterPrice;
    public float testPaperPrice;

    /**
     * Sets onSale and featured to false, which they already are by Java default.
     */
    public Product() {
        this.onSale = false;
        this.featured = false;
    }

    public int id;
    public int stock;
    public boolean featured;
    public String size;
    public String color;
    public float price;
    public String image;
    public String name;
}
