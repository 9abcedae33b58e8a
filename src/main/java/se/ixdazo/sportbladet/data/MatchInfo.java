/*
 * Public-field holder pairing a Match with an initial-load flag and a list of URL strings that
 * starts as an immutable empty list.
 */
package se.ixdazo.sportbladet.data;

import java.util.Collections;
import java.util.List;

public class MatchInfo {
    public Match match;
    public boolean initialLoad;
    public List<String> coverItLiveUrls = Collections.emptyList();
}
