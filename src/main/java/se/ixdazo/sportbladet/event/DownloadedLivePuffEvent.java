/*
 * Result event for a downloaded LivePuffArticleInfo: setData casts the payload into puffInfo, and
 * toString prints its dialog title, puff title, text and image URL inside braces.
 */
package se.ixdazo.sportbladet.event;

import se.ixdazo.sportbladet.data.LivePuffArticleInfo;

public class DownloadedLivePuffEvent extends BaseResultEvent {

	private LivePuffArticleInfo puffInfo;

    public LivePuffArticleInfo getPuffInfo() {
		return puffInfo;
	}

	@Override
	public void setData(Object data) {
		puffInfo = (LivePuffArticleInfo) data;
	}

	@Override
	public String toString() {
		// Throws NullPointerException if setData has not stored a non-null payload yet.
		StringBuilder info = new StringBuilder();
		info.append('{');
		info.append(puffInfo.getDialogTitle()).append(',');
		info.append(puffInfo.getPuffTitle()).append(',');
		info.append(puffInfo.getPuffText()).append(',');
		info.append(puffInfo.getImageUrl());
		info.append('}');
		return info.toString();
	}

}
