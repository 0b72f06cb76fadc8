package app.model;

/**
 * One monthly inquiry package of a doctor.
 */
public final class InquiryPkgModel {
    public int id;
    public String title;
    public float currentPrice;
    public float discountPrice;
    public String description;
    public int days;
}
