package se.ixdazo.sportbladet.util;

import java.util.List;
import java.util.Map;

import se.ixdazo.sportbladet.data.ArticleSectionList;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentInfo;

/**
 * Sport-specific settings such as URLs, tournaments, id maps and resources, one implementation per
 * AbSportApplication.SportType.
 */
public interface SportProperties {
    public String getRedirectUrl(String redirectUrl);

    public AbSportApplication.SportType getSportType();

    public String getOddsProviderName();
    public String getFacebookCommentUrl();

    public List<Tournament> getTournamentList();
    public List<TournamentInfo> getTournamentInfoList();
    public String getTournamentsUrl();
    public List<Integer> getDefaultFollowedTournamentIds();

    /**
     * Base URL for the web version.
     * @return Base site URL, including the protocol.
     */
    public String getBaseAbSiteUrl();

    public String getMessageServerListUrl();
    public String getMessageServerRegisterUrl();

    /**
     * RegEx, for determening if an Article URL is actually a blogg post URL.
     * @return Blog RegEx
     */
    public String getBloggRssUrlRegEx();

    /**
     * URL prefix, used for determening if an URL can be displayed without
     * interference.
     * @return Valid URL prefix for the site
     */
    public String getBloggUrlPrefix();

    public String getTeamLogoMediumUrlForExternalId(String id);
    public String getTeamLogoOwnHostUrlForExternalId(String id);

    public ArticleSectionList getNewsSectionList();

    public int getSportDefaultIconResource();

    /**
     * Returns a flag image URL for the country code passed in.
     */
    public String getCountryFlagUrl(String iso31661);

    public List<String> getMatchHighlightEvents();

    /**
     * Regex filter for match events.
     * @return RegEx filter for match events.
     */
    public String getMatchEventFilterRegex();

    /**
     * This is a mapping between a topic (by external ID) and a team id.
     * @return A map from topic externalId to team id.
     */
    public Map<String, Integer> getTopicExternalIdToTeamIdMap();

    /**
     * A map from team external id to team id.
     * @return A map: key = external team id, value = team id
     */
    public Map<String, String> getTeamIdMap();

    /**
     * A map from the internal tournament id to old tournament id.
     */
    public Map<Integer, Integer> getTournamentIdMap();
}
