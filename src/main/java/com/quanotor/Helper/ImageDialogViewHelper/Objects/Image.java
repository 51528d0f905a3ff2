/*
 * Immutable holder; ImageDialogViewHelper reads the title for the caption, the url for loading and
 * the description for accessibility.
 */
package com.quanotor.Helper.ImageDialogViewHelper.Objects;

public class Image {
    private final String title, url, description;

    public Image(String title, String url, String description) {
        this.title = title;
        this.url = url;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
