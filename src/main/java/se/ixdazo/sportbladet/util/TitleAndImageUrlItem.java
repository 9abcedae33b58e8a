/*
 * Pairs a display title with an image URL string for list rows.
 */
package se.ixdazo.sportbladet.util;

public interface TitleAndImageUrlItem {

    String getTitleString();

    String getUrlString();
}
