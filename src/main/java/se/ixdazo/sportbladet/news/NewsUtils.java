/*
 * Picks the news section for a team in a tournament by looking up sectionMap in this order: the
 * team id as text, the team's external id, the tournament id as text, the lowercased tournament
 * country, and finally the "default_section" key. The first non-empty value wins, and the default
 * key's value is returned as it is, so it may be null or empty.
 */
package se.ixdazo.sportbladet.news;

import java.util.Map;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;

public class NewsUtils {
    public static String getSectionFromTeamAndTournament(Map<String, String> sectionMap, Team team, Tournament tournament){
        String section = sectionMap.get(Integer.toString(team.getId()));

        if(!StringUtils.isNotEmpty(section)){
            section = sectionMap.get(team.getExternalId());

            if(!StringUtils.isNotEmpty(section)){
                section = sectionMap.get(Integer.toString(tournament.getId()));

                if(!StringUtils.isNotEmpty(section)){
                    String tournamentSection = sectionMap.get(StringUtils.toLowerCase(tournament.getCountry()));
                    if(StringUtils.isNotEmpty(tournamentSection)){
                        section = tournamentSection;
                    } else {
                        section = sectionMap.get("default_section");
                    }
                }
            }
        }

        return section;
    }
}
