/*
 * One news entry in a NewsGroup list, filled through its setters. The back reference to the group
 * lets markRead store the read state under the group's name.
 */
package com.evtanix.optimize;

import com.evtanix.android.component.NewsGroup;

public class NewsItem {

	private NewsGroup group;
	private String seq;
	private String title;
	private String ctime;
	private String source;
	private String url;
	private int page;
	private String stockName;
	/**
	 * In-memory flag that decides the title colour; setRead changes it without storing anything.
	 */
	private boolean read;

	public NewsItem(NewsGroup group) {
		this.group = group;
	}

	/** 标记为已读，并记下阅读状态 2 */
	public void markRead() {
		read = true;
		// seq must be a decimal integer string. The status 2 stored here is what
		// AppGlobals.getReadStatus later returns for the same seq and group.
		AppGlobals.setReadStatus(Integer.parseInt(seq), group.getGroupName(), 2);
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
