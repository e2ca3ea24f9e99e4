/*
 * Immutable pair of strings filled by RSSItemFragment's parser: the item title and its description
 * text.
 */
package co.nz.lantazo.wxcspeedway;

/**
 * One news feed item: its headline and HTML summary.
 */
public class RSSItem {
    private String Title;
    private String Summary;

    public RSSItem(String title, String summary) {
        Title = title;
        Summary = summary;
    }

    public String getTitle() {
        return Title;
    }

    public String getSummary() {
        return Summary;
    }
}
