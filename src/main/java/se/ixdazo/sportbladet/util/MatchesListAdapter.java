/*
 * Binds one row per match of a tournament: status badge, team names and logos, scores for started
 * or ended matches, and prematch odds otherwise. Views are cached in a ViewHolder stored as the
 * row's tag. A click listener, attached when the holder is first built, reports the holder's
 * current match and tournament to an optional SelectedMatchListener. Logos are fetched through
 * ImageDownloader with the sport's default icon. Logo URLs, the odds provider and the icon come
 * from SportProperties, with empty or zero values when it is null. Live minute text for the badge
 * comes from MatchUtils.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.Odds;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;

public class MatchesListAdapter extends BaseAdapter {

    private static final Logger log = Logger.getLogger();
    /**
     * Held as given, not copied, so getCount and getView read whatever the caller's list holds at
     * that moment.
     */
    private final List<Match> matchList;
    /**
     * Text colors are resolved once in the constructor: the active color for matches showing a
     * score, the inactive one otherwise.
     */
    private int activeColor;
    private int inactiveColor;
    private ImageDownloader imageDownloader;
    /**
     * May be null; taps are then ignored by showMatch.
     */
    private final SelectedMatchListener listener;
    private LayoutInflater mInflater;
    private SportProperties properties;
    private Tournament tournament;
    private static final int TEAM_LOGO_WIDTH = 40;
    private static final int TEAM_LOGO_HEIGHT = 40;

    public MatchesListAdapter(
            Context context,
            ImageDownloader imageDownloader,
            SelectedMatchListener listener,
            SportProperties properties,
            Tournament tournament,
            List<Match> matchList) {
        this.imageDownloader = imageDownloader;
        this.listener = listener;
        this.properties = properties;
        this.tournament = tournament;
        this.matchList = matchList;

        Resources resources = context.getResources();
        activeColor = resources.getColor(R.color.match_active_team_color);
        inactiveColor = resources.getColor(R.color.match_inactive_team_color);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        if (convertView != null) {
            view = convertView;
        } else {
            view = null;
        }

        // Only a recycled view that already carries a ViewHolder is reused; anything else is
        // replaced by a freshly inflated row.
        if (view != null && view.getTag() instanceof ViewHolder) {
            // OK, re-use this instance
        } else {
            view = inflate(parent.getContext(), R.layout.list_item_match);
        }

        Match match = matchList.get(position);

        ViewHolder holder;
        if (view.getTag() != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            holder.matchStatus = (TextView) view.findViewById(R.id.matchStatus);
            holder.homeTeamLogo = (ImageView) view.findViewById(R.id.homeTeamLogo);
            holder.homeTeamName = (TextView) view.findViewById(R.id.homeTeamName);
            holder.homeTeamScore = (TextView) view.findViewById(R.id.homeTeamScore);
            holder.awayTeamLogo = (ImageView) view.findViewById(R.id.awayTeamLogo);
            holder.awayTeamName = (TextView) view.findViewById(R.id.awayTeamName);
            holder.awayTeamScore = (TextView) view.findViewById(R.id.awayTeamScore);
            holder.oddsView = (LinearLayout) view.findViewById(R.id.oddsView);
            holder.homeVictoryOdds = (TextView) view.findViewById(R.id.homeVictoryOdds);
            holder.gameDrawOdds = (TextView) view.findViewById(R.id.drawOdds);
            holder.awayVictoryOdds = (TextView) view.findViewById(R.id.awayVictoryOdds);

            holder.match = match;
            view.setTag(holder);

            // Attached once per inflated view. It reads the holder at tap time, so it opens
            // whatever match the row shows now, not the one it was built for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    ViewHolder holder = (ViewHolder) v.getTag();
                    showMatch(holder.tournament, holder.match);
                }
            });
        }
        // Rebound on every call so the click listener above sees this position's match after
        // recycling.
        holder.match = match;
        holder.tournament = tournament;

        setupStatusView(holder.matchStatus, match, parent);
        setTeamNameAndLogo(match.getHomeTeam(), holder.homeTeamName, holder.homeTeamLogo);
        setTeamNameAndLogo(match.getAwayTeam(), holder.awayTeamName, holder.awayTeamLogo);

        // Both branches set scores, colors and odds visibility, so a recycled row never shows
        // values from its earlier match.
        if (shouldDisplayScore(match.getStatus())) {
            holder.homeTeamScore.setText(Integer.toString(match.getHomeScore()));
            holder.awayTeamScore.setText(Integer.toString(match.getAwayScore()));
            holder.homeTeamName.setTextColor(activeColor);
            holder.awayTeamName.setTextColor(activeColor);
            holder.oddsView.setVisibility(View.GONE);
        } else {
            holder.homeTeamScore.setText("");
            holder.awayTeamScore.setText("");
            holder.homeTeamName.setTextColor(inactiveColor);
            holder.awayTeamName.setTextColor(inactiveColor);
            // Odds are looked up for the configured provider name. A null result hides the whole
            // odds block.
            Odds currentOdds = OddsUtils.getCurrentSupportedOdds(getOddsProviderName(), holder.match.getOdds());
            if (currentOdds == null) {
                holder.oddsView.setVisibility(View.GONE);
            } else {
                holder.oddsView.setVisibility(View.VISIBLE);
                setOddsString(holder.homeVictoryOdds, currentOdds.getHomeOdds());
                setOddsString(holder.gameDrawOdds, currentOdds.getDrawOdds());
                setOddsString(holder.awayVictoryOdds, currentOdds.getAwayOdds());
            }
        }

        // Bold or plain is set on every bind for the same reason, so a reused row does not stay
        // bold.
        setFontStyle(holder.homeTeamName, holder.homeTeamScore, match.isHomeWinner());
        setFontStyle(holder.awayTeamName, holder.awayTeamScore, match.isAwayWinner());

        return view;
    }

    private void setOddsString(TextView oddsView, String odds) {
        oddsView.setText(OddsUtils.formatOddsValue(odds));
    }

    /**
     * A non-empty logo URL is downloaded at 40 by 40, with the default icon passed along.
     * Otherwise the default icon is set directly; that icon is resource 0 when properties is null.
     */
    private void setTeamNameAndLogo(Team team, TextView textView, ImageView imageView) {
        textView.setText(team.getName());

        String logoUrl = getLogoUrl(team);
        if (StringUtils.isNotEmpty(logoUrl)) {
            imageDownloader.downloadImage(ImageDownloader.createUri(logoUrl), getSportDefaultIconResource(), imageView, TEAM_LOGO_WIDTH, TEAM_LOGO_HEIGHT);
        } else {
            imageView.setImageResource(getSportDefaultIconResource());
        }
    }

    /**
     * Priority order: the team's own logo URL first. Then, for a tournament named SHL in any
     * letter case, an own-host URL built from the numeric team id. Then a medium URL from the
     * external id. Otherwise null, with a warning. An empty string from the property helpers also
     * sends setTeamNameAndLogo to the default icon.
     */
    private String getLogoUrl(Team team) {
        String logoUrl;
        if (StringUtils.isNotEmpty(team.getLogoImageUrl())) {
            logoUrl = team.getLogoImageUrl();
        } else {
            if ("SHL".equalsIgnoreCase(tournament.getName())) {
                logoUrl = getTeamLogoOwnHostUrlForExternalId(team.getId());
            } else if (StringUtils.isNotEmpty(team.getExternalId())) {
                logoUrl = getTeamLogoMediumUrlForExternalId(team.getExternalId());
            } else {
                log.warn("Team %s has not external id", team.getName());
                logoUrl = null;
            }
        }
        return logoUrl;
    }

    /**
     * Scores appear only for STARTED and ENDED; every other status shows odds instead.
     */
    private boolean shouldDisplayScore(MatchStatus status) {
        return status == MatchStatus.STARTED || status == MatchStatus.ENDED;
    }


    /**
     * These helpers return an empty string or 0 when no SportProperties was given, so binding
     * still works without them.
     */
    private String getOddsProviderName() {
        return properties == null ? "" : properties.getOddsProviderName();
    }

    private int getSportDefaultIconResource() {
        return properties == null ? 0 : properties.getSportDefaultIconResource();
    }

    private String getTeamLogoOwnHostUrlForExternalId(int externalId) {
        return properties == null ? "" : properties.getTeamLogoOwnHostUrlForExternalId(Integer.toString(externalId));
    }

    private String getTeamLogoMediumUrlForExternalId(String externalId) {
        return properties == null ? "" : properties.getTeamLogoMediumUrlForExternalId(externalId);
    }

    private static void setFontStyle(TextView team, TextView score, boolean winner) {
        if (winner) {
            team.setTypeface(Typeface.DEFAULT_BOLD);
            score.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            team.setTypeface(Typeface.DEFAULT);
            score.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Not started shows the match time on gray. A missing or not-started detail shows the status
     * name, colored by getColorId. A detail whose text comes from the status shows pink when
     * ended, gray when cancelled and green otherwise. Any other detail shows live minutes from
     * MatchUtils, or the detail's short name on gray when no minutes are available.
     */
    private void setupStatusView(TextView statusField, Match match, ViewGroup parent) {
        MatchStatus matchStatus = match.getStatus();
        MatchStatusDetail details = match.getStatusDetail();
        log.debug("match status = %s, status details = %s", matchStatus, details);

        if (matchStatus.isNotStarted()) {
            setupStatusValues(statusField, match.getMatchTime(), R.drawable.matchtime_background_gray);
        } else if (useOnlyStatus(matchStatus, details)) {
            setupStatusValues(statusField, parent.getResources().getString(matchStatus.getNameId()), getColorId(matchStatus));
        } else {
            // The detail is non-null here, because useOnlyStatus is true for a null detail.
            String text = parent.getResources().getString(match.getStatusDetail().getShortNameId());
            if (MatchStatusUtils.shouldGetStringFromStatus(details)) {
                if (details.isEnded()) {
                    setupStatusValues(statusField, text, R.drawable.matchtime_background_pink);
                } else if (details.isCancelled()) {
                    setupStatusValues(statusField, text, R.drawable.matchtime_background_gray);
                } else {
                    setupStatusValues(statusField, text, R.drawable.matchtime_background_green);
                }
            } else {
                // Null when the timestamp is missing or MatchStatusUtils does not show minutes for
                // this detail.
                MatchUtils.TextAndBackgroundId statusInfo = MatchUtils.getMatchStatus(match);
                if (statusInfo == null) {
                    setupStatusValues(statusField, text, R.drawable.matchtime_background_gray);
                } else {
                    setupStatusValues(statusField, statusInfo.text, statusInfo.backgroundId);
                }
            }
        }
    }

    private boolean useOnlyStatus(MatchStatus status, MatchStatusDetail statusDetail) {
        return status.isNotStarted() || statusDetail == null || statusDetail.isNotStarted();
    }

    /**
     * Gray for not started or postponed, green for STARTED, and pink for any other status, ENDED
     * included.
     */
    private int getColorId(MatchStatus status) {
        int colorId;

        if (status.isNotStarted() || status.isPostponed()) {
            colorId = R.drawable.matchtime_background_gray;
        } else {
            if (MatchStatus.STARTED == status) {
                colorId = R.drawable.matchtime_background_green;
            } else {
                colorId = R.drawable.matchtime_background_pink;
            }
        }
        return colorId;
    }

    private void setupStatusValues(TextView statusField, String text, int backgroundId) {
        statusField.setText(text);
        statusField.setBackgroundResource(backgroundId);
    }

    private void showMatch(Tournament tournament, Match match) {
        if (listener != null) {
            listener.matchSelected(tournament, match);
        }
    }

    /**
     * The inflater is cached from the first context, and rows are inflated without a parent.
     */
    private View inflate(Context context, int layoutResource) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }
        return mInflater.inflate(layoutResource, null);
    }

    @Override
    public int getCount() {
        return matchList.size();
    }

    @Override
    public Object getItem(int position) {
        return matchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Receives the tournament and match of the tapped row.
     */
    public interface SelectedMatchListener {
        void matchSelected(Tournament tournament, Match match);
    }

    /**
     * Cached child views of a row, plus the match and tournament last bound to it, which the click
     * listener reads.
     */
    private static class ViewHolder {
        TextView matchStatus;
        ImageView homeTeamLogo;
        TextView homeTeamName;
        TextView homeTeamScore;
        ImageView awayTeamLogo;
        TextView awayTeamName;
        TextView awayTeamScore;
        LinearLayout oddsView;
        TextView homeVictoryOdds;
        TextView gameDrawOdds;
        TextView awayVictoryOdds;
        Match match;
        Tournament tournament;
    }
}
