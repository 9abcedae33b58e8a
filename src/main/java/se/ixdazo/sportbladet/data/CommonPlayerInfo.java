/*
 * Common read-only view of a player: id, name and shirt number.
 */
package se.ixdazo.sportbladet.data;

public interface CommonPlayerInfo {
	int getPlayerId();
	String getName();
	int getShirtNumber();
}
