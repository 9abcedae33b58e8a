/*
 * Builds JSON test payloads for the hockey screens and writes them as UTF-8 files under a root
 * folder, at the relative paths the backend serves them from. Callers nest strings from the inside
 * out: team and match go into tournament and then matchDay, tableRow into table, and game into
 * schedule, while tournaments and pointsLeague stand alone. Every date comes from day, which moves
 * the current local time by whole days and sets an hour, so each run gets matches on the days
 * around its own date; matchesPath names each day file from that same date. Text is concatenated
 * without escaping, so names passed in must not contain quotes or backslashes.
 */
package se.ixdazo.sportbladet.hockey;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Test data for the sports screens, written into the stand-in's data folder. Matches are dated
 * relative to the time of the run.
 */
class SportsData {

    /**
     * Folder that every relative path given to write is resolved against.
     */
    private final File root;

    SportsData(File root) {
        this.root = root;
    }

    /**
     * Replaces any existing file at path, because Files.write truncates by default, so the same
     * path can be rewritten within one test.
     */
    void write(String path, String json) throws IOException {
        File file = new File(root, path);
        // Creates missing parent folders, so nested paths such as a day file under matches/3 need
        // no setup; the result is ignored when the folders already exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * offset counts calendar days from now in the default time zone, and Calendar.add rolls across
     * month and year ends; hour is 0 to 23 on that day, with all smaller fields zeroed, so day(-1,
     * 19) is exactly 19:00 yesterday.
     */
    static Date day(int offset, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static String matchesPath(int offset) {
        // Formats in the default zone, the same zone day uses, so offset 0 always gives matches/3/
        // followed by today's date as eight digits (year, month, day).
        return "matches/3/" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(day(offset, 12));
    }

    /**
     * Two leagues of two teams each, with ids 1 and 2, one resolved in seconds and one in minutes;
     * the team ids 7, 8, 11 and 12 are the ones the tests use in paths such as roster/7.json and
     * teamranking/11.json.
     */
    static String tournaments() {
        return "{\"Tournaments\":["
                + "{\"Id\":1,\"Name\":\"SHL\",\"Country\":\"Sverige\",\"eventTimeResolution\":\"SEC\",\"Teams\":["
                + team(7, "Norrby IK") + "," + team(8, "Sjöstads HC") + "]},"
                + "{\"Id\":2,\"Name\":\"Hockeyallsvenskan\",\"Country\":\"Sverige\",\"eventTimeResolution\":\"MIN\",\"Teams\":["
                + team(11, "Tallnäs IK") + "," + team(12, "Hamnby HC") + "]}]}";
    }

    static String team(int id, String name) {
        // ExternalId repeats the numeric id as a string.
        return "{\"Id\":" + id + ",\"Name\":\"" + name + "\",\"ExternalId\":\"" + id + "\"}";
    }

    /** A match object as the day lists and the match details carry it; extra holds more keys. */
    static String match(int id, String home, int homeId, String away, int awayId, Date date, String status,
            int homeScore, int awayScore, String extra) {
        // Name is "home - away"; matchDate and airsDate both carry date as epoch milliseconds; the
        // one CURRENT score repeats homeScore and awayScore; round, venue and referee are fixed. A
        // non-empty extra is added after a comma as raw key-value text just before the closing
        // brace.
        return "{\"Id\":" + id + ",\"Name\":\"" + home + " - " + away + "\",\"homeScore\":" + homeScore
                + ",\"awayScore\":" + awayScore + ",\"matchDate\":" + date.getTime() + ",\"airsDate\":" + date.getTime()
                + ",\"round\":4,\"venue\":\"" + home + " Arena\",\"referee\":\"Eva Domare\","
                + "\"HomeTeam\":" + team(homeId, home) + ",\"AwayTeam\":" + team(awayId, away) + ","
                + "\"Scores\":[{\"period\":\"CURRENT\",\"homeTeam\":" + homeScore + ",\"awayTeam\":" + awayScore + "}],"
                + "\"status\":\"" + status + "\"" + (extra.isEmpty() ? "" : "," + extra) + "}";
    }

    /**
     * With no arguments this gives an empty Tournaments list, which TeamsTest writes so each day
     * request finds a file that holds no matches.
     */
    static String matchDay(String... tournaments) {
        StringBuilder b = new StringBuilder("{\"Sport\":[{\"Tournaments\":[");
        for (int i = 0; i < tournaments.length; i++) {
            // The comma is added only before the second and later items, so the array stays valid
            // for zero or one element; tournament, table and schedule join their items the same
            // way.
            b.append(i == 0 ? "" : ",").append(tournaments[i]);
        }
        return b.append("]}]}").toString();
    }

    /**
     * resolution goes unchanged into eventTimeResolution, for example SEC or MIN as in
     * tournaments.
     */
    static String tournament(int id, String name, String resolution, String... matches) {
        StringBuilder b = new StringBuilder("{\"Id\":" + id + ",\"Name\":\"" + name
                + "\",\"Country\":\"Sverige\",\"eventTimeResolution\":\"" + resolution + "\",\"Matches\":[");
        for (int i = 0; i < matches.length; i++) {
            b.append(i == 0 ? "" : ",").append(matches[i]);
        }
        return b.append("]}").toString();
    }

    static String table(String name, String... rows) {
        StringBuilder b = new StringBuilder("{\"LeagueTables\":[{\"Name\":\"" + name + "\",\"Teams\":[");
        for (int i = 0; i < rows.length; i++) {
            b.append(i == 0 ? "" : ",").append(rows[i]);
        }
        return b.append("]}]}").toString();
    }

    /** A table row; position is 0-based as the backend sends it. */
    static String tableRow(int position, int teamId, String team, int won, int lost, String goals, int points) {
        // The row id is 100 plus teamId, PlayedGames is won plus lost, and Draw is always 0;
        // tableRow(0, 7, …, 2, 0, "7:2", 6) gives Id 107 and PlayedGames 2, and goals is passed
        // through as free text.
        return "{\"Id\":" + (100 + teamId) + ",\"TeamId\":" + teamId + ",\"TeamName\":\"" + team + "\",\"Position\":" + position
                + ",\"PlayedGames\":" + (won + lost) + ",\"Won\":" + won + ",\"Draw\":0,\"Lost\":" + lost
                + ",\"GoalsDoneAndTaken\":\"" + goals + "\",\"Points\":" + points + "}";
    }

    /**
     * Unlike match, the date here is a UTC timestamp string, each team object carries its own
     * Score, and statusCode is passed through unchanged.
     */
    static String game(int id, int homeId, String home, int homeScore, int awayId, String away, int awayScore, Date date, int statusCode) {
        java.text.SimpleDateFormat zulu = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Without UTC the local time would be printed behind a literal Z and read as a different
        // instant.
        zulu.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return "{\"Id\":" + id + ",\"Location\":\"" + home + " Arena\",\"PlayedDate\":\"" + zulu.format(date) + "\",\"StatusCode\":" + statusCode
                + ",\"HomeTeam\":{\"Id\":" + homeId + ",\"Name\":\"" + home + "\",\"ExternalId\":\"" + homeId + "\",\"Score\":" + homeScore + "}"
                + ",\"AwayTeam\":{\"Id\":" + awayId + ",\"Name\":\"" + away + "\",\"ExternalId\":\"" + awayId + "\",\"Score\":" + awayScore + "}}";
    }

    static String schedule(int round, String... games) {
        // Holds a single round, which is also the CurrentRound.
        StringBuilder b = new StringBuilder("{\"CurrentRound\":" + round + ",\"Rounds\":[{\"Round\":" + round + ",\"Games\":[");
        for (int i = 0; i < games.length; i++) {
            b.append(i == 0 ? "" : ",").append(games[i]);
        }
        return b.append("]}]}").toString();
    }

    /** A ranking list of a tournament with second resolution. */
    static String pointsLeague(int playerId, String name, int teamId, String value) {
        // The list holds one player with gamesPlayed fixed at 12, and the points value is sent as
        // a string.
        return "{\"PointsLeague\":[{\"id\":" + playerId + ",\"name\":\"" + name + "\",\"teamId\":" + teamId
                + ",\"gamesPlayed\":12,\"points\":\"" + value + "\"}]}";
    }
}
