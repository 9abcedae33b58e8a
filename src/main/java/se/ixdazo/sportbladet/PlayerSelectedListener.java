/*
 * Callback for showing a player's details, given either an image URL or the player's team.
 */
package se.ixdazo.sportbladet;

import se.ixdazo.sportbladet.data.Team;

public interface PlayerSelectedListener {

    void displayPlayerInfo(int playerId, String playerName, String imageUrl);

    void displayPlayerInfo(int playerId, String playerName, Team team);
}
