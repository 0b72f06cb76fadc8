/*
 * Plain record pairing an id and meter title with binding status, binding time and a timestamp.
 */
package app.model;

public final class CacheEntry {

    public long timestamp;

    public int id;

    public String meterTitle;

    public int bindingStatus;

    public long bindingTime;
}
