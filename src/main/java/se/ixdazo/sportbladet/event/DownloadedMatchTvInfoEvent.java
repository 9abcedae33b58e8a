/*
 * Result event carrying a list of MatchTvInfo: setData casts the payload to that list without a
 * check, and toString joins each item's own string inside square brackets.
 */
package se.ixdazo.sportbladet.event;

import java.util.List;

import se.ixdazo.sportbladet.data.MatchTvInfo;

public class DownloadedMatchTvInfoEvent extends BaseResultEvent {

	private List<MatchTvInfo> tvInfoList;

	public List<MatchTvInfo> getTvInfoList() {
		return tvInfoList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setData(Object data) {
		tvInfoList = (List<MatchTvInfo>) data;
	}

	@Override
	public String toString() {
		StringBuilder info = new StringBuilder();
		info.append('[');
		int n = tvInfoList.size();
		// Commas go only between items, so two items print as [a,b] and an empty list prints as
		// [].
		for (int i = 0; i < n; i++) {
			MatchTvInfo matchTvInfo = tvInfoList.get(i);
			info.append(matchTvInfo.toString());
			if (i < n - 1) info.append(",");
		}
		info.append(']');
		return info.toString();
	}

}
