/*
 * Fills a paged news list for the user's saved stock codes, working on list state shared with the
 * parent group (items, counters, adapter and footer). handleResult turns each parsed response into
 * NewsItem rows, either inserting fresh first-page items above the current top row or appending a
 * loaded page; cacheResult builds a separate cacheItems list the same way. onForeground loads the
 * cache file at most once, then uses hasStockCodesChanged to choose between a full refresh, a
 * pending request, or the parent's default behaviour. getSelfStockCodeStr supplies the
 * comma-joined code string both of those depend on.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;

import com.evtanix.optimize.AppGlobals;
import com.evtanix.optimize.InfoCache;
import com.evtanix.optimize.Logger;
import com.evtanix.optimize.NewsItem;
import com.evtanix.optimize.Result;
import com.evtanix.optimize.StockUtils;
import com.evtanix.optimize.XmlResult;

import java.util.ArrayList;
import java.util.Date;

public class NewsSelfStock extends NewsGroup {
	
	/**上一次获取的自选股代码串*/
	private String lastStockCodes;

	public NewsSelfStock(Context context) {
		super(context);
	}

	public NewsSelfStock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsSelfStock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void handleResult(Result result) {
        XmlResult xmlResult = (XmlResult) result;
        total = Integer.parseInt(xmlResult.getValue("total"));
        pageCount = Integer.parseInt(xmlResult.getValue("pages"));
        currentPage = Integer.parseInt(xmlResult.getValue("currentPage"));
        
        
        String[] seqs = xmlResult.getValues("seq");
        String[] titles = xmlResult.getValues("title");
        String[] ctimes = xmlResult.getValues("ctime");
        String[] sources = xmlResult.getValues("source");
        String[] urls = xmlResult.getValues("url");
        String[] stockNames = xmlResult.getValues("name");
        
        requestedCount = xmlResult.getCount();
        
        // 判断当前是否为 下拉刷新请求 或者 是上拉加载更多请求
        if(currentPage == 1 &&  loadedPages > 0 && remainingCount == 0) {
        	loadedPages = 0;
        }
        // A page-1 response over a non-empty list is a pull-to-refresh; an empty list on page 1
        // falls to the append branch as a first load.
        if((currentPage == 1) && (items.size() != 0) && (requestedCount != 0)) {
        	
        	// Example: remainingCount 30 and 20 items returned leaves 10, so merging goes ahead; a
        	// result of 0 or less skips the merge.
        	remainingCount -= requestedCount;
        	if(remainingCount > 0) {
        		Logger.d("NewsSelfStock", "handleResult PullToRefreshListView" + items.get(0).getCtime() + "," + ctimes[0]);
        		NewsItem item = items.get(0);
        		// Nothing is merged when the newest returned time equals the current top row's
        		// time.
        		if(item != null && !ctimes[0].equals(item.getCtime())) {
        			int count = xmlResult.getCount();
        			// Inserting at index i keeps the server order above the old rows; with new
        			// times t5, t4, t3 and top row t3, t5 goes to 0, t4 to 1, then the loop stops
        			// at the overlap.
        			for(int i = 0; i < count; i++) {
        				if(item.getCtime().equals(ctimes[i])) {	// 有重叠
        					break;
        				}
        				
        				NewsItem info = new NewsItem(this);
            			info.setSeq(seqs[i]);
            			info.setTitle(titles[i].trim());
            			info.setCtime(ctimes[i]);
            			info.setSource(sources[i]);
            			info.setUrl(urls[i]);
            			info.setPage(currentPage);
            			info.setStockName(stockNames[i]);
            			
            			if(info.getTitle() != null) {
         
            				// Read status is looked up only for the first four pages; status 0
            				// marks unread, 2 marks read, other values keep the item's default.
            				if(info.getPage() <= 4) {
								try {
									int status = AppGlobals.getReadStatus(Integer.parseInt(info.getSeq()), "\u81ea\u9009\u80a1");
									
									if(status == 0) {
										info.setRead(false);
									} else if(status == 2) {
										info.setRead(true);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
            			}
        				
        				items.add(i, info);
        			}
        		}
        	}
        
        } else {
        	
	        Logger.d("NewsSelfStock", "handleResult currentRequestPageCounts==》" + requestedCount);
	        for (int i = 0, count = xmlResult.getCount(); i < count; i++) {
	            NewsItem info = new NewsItem(this);
	            // Entries with an empty url, title or seq are dropped instead of shown as blank
	            // rows.
	            if (!"".equals(urls[i]) && !"".equals(titles[i]) && !"".equals(seqs[i])) {
	            	
                    info.setSeq(seqs[i]);
                    info.setTitle(titles[i].trim());
                    info.setCtime(ctimes[i]);
                    info.setSource(sources[i]);
                    info.setUrl(urls[i]);
                    info.setPage(currentPage);
                    info.setStockName(stockNames[i]);
                    
                    if(info.getTitle() != null) {
                    
	                    if(info.getPage() <= 4) {
							try {
								int status = AppGlobals.getReadStatus(Integer.parseInt(info.getSeq()), "\u81ea\u9009\u80a1");
								
								if(status == 0) {
									info.setRead(false);
								} else if(status == 2) {
									info.setRead(true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
                    }
	                
	                items.add(info);
            	}
	        }
	        
	        // Counted once per appended response, even if every entry was dropped.
	        loadedPages++;
        }
    }

	@Override
	protected void cacheResult(Result result) {
        if (result instanceof XmlResult) {
            // Created lazily and never cleared here, so each call appends to what is already
            // cached.
            if (cacheItems == null) {
                cacheItems = new ArrayList<NewsItem>();
            }

            XmlResult xmlResult = (XmlResult) result;
            total = Integer.parseInt(xmlResult.getValue("total"));
            pageCount = Integer.parseInt(xmlResult.getValue("pages"));
            currentPage = Integer.parseInt(xmlResult.getValue("currentPage"));
            
            
            String[] seqs = xmlResult.getValues("seq");
            String[] titles = xmlResult.getValues("title");
            String[] ctimes = xmlResult.getValues("ctime");
            String[] sources = xmlResult.getValues("source");
            String[] urls = xmlResult.getValues("url");
            String[] stockNames = xmlResult.getValues("name");
            
            requestedCount = xmlResult.getCount();

            // Unlike the append path, cached entries are not filtered for empty fields.
            for (int i = 0, count = xmlResult.getCount(); i < count; i++) {
                NewsItem info = new NewsItem(this);
                info.setSeq(seqs[i]);
                info.setTitle(titles[i].trim());
                info.setCtime(ctimes[i]);
                info.setSource(sources[i]);
                info.setUrl(urls[i]);
                info.setPage(currentPage);
                info.setStockName(stockNames[i]);
                
                if(info.getTitle() != null) {
                    if(info.getPage() <= 4) {
						try {
							int status = AppGlobals.getReadStatus(Integer.parseInt(info.getSeq()), "\u81ea\u9009\u80a1");
							
							if(status == 0) {
								info.setRead(false);
							} else if(status == 2) {
								info.setRead(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
                }

                cacheItems.add(info);
            }
        }
    }

	@Override
	public String getGroupName() {
		// The same literal is passed as the group to the read-status lookups above.
		return "\u81ea\u9009\u80a1";
	}

	@Override
	protected String getClassName() {
		return "NewsSelfStock";
	}
	
	private boolean hasStockCodesChanged() {
		String newString = getSelfStockCodeStr();
		
		// stockKey is rebuilt on every check, even when the codes are unchanged.
		stockKey = StockUtils.combine(keyPrefix, newString);
		
		// With no saved stocks the list, pending count and footer are cleared and the cache is no
		// longer loaded, so nothing stale is shown.
		if(newString == null) {
			items.clear();
			remainingCount = 0;
			needLoadCache = false;
			if (adapter != null) {
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
			}
			if(getFooterViewsCount() > 0) {
				removeFooterView(footerView);
			}
			return false;
		}
		
		// Only a changed code string is stored and reported, which triggers a full refresh in
		// onForeground.
		if(newString.equals(lastStockCodes)) {
			return false;
		} else {
			lastStockCodes = newString;
			return true;
		}
	}
	
	@Override
	protected String getSelfStockCodeStr() {
		String[] stockCodes = AppGlobals.getSelfStockCodes();
		
		if(stockCodes == null) {
			return null;
		}
		
		// 最多取前 50 个自选股代码，以逗号分隔
		StringBuffer buffer = new StringBuffer();
		// Example: 3 codes A, B, C give "A,B,C"; 70 codes keep only the first 50.
		int count = (stockCodes.length < 50 ? stockCodes.length : 50);
		if(count >= 1) {
			buffer.append(stockCodes[0]);
		}
		
		for(int i = 1; i < count; i++) {
			buffer.append("," + stockCodes[i]);
		}

		return buffer.toString();
	}
	
	@Override
	public void onForeground() {
		// The cache file is read only on the first foreground pass that needs it, then the flag is
		// cleared.
		if(needLoadCache) {
			
			if(infoCache == null) {
				infoCache = new InfoCache();
			}
			
			loadInformationCache("selfStock_news_cache.xml", infoCache);
			
			needLoadCache = false;
		}
		
		// Changed codes take priority and also drop any pending request, since the refresh
		// replaces it.
		if(hasStockCodesChanged()) {
			needRequest = false;
			refreshNews();
		} else if(needRequest) {
			needRequest = false;
			String newString = getSelfStockCodeStr();
			
			if(newString != null && !newString.equals("")) {
				String request = StockUtils.combine(stockKey, newString);
				// The send time is recorded before the request goes out.
				lastRequestTime = new Date().getTime();
				sendRequest(request);
			}
		} else {
			super.onForeground();
		}

		// Reset on every path, including when the parent's handler ran.
		refreshing = false;
	}
	
}
