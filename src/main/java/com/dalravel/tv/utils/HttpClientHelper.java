/*
 * Wraps each server API call as a method that fills a form map, posts it through a new
 * ZDHttpClient to the shared static mDomain with a command path, and returns the parsed response,
 * or null when anything throws. Until init() runs, requests go to DEFAULT_DOMAIN; init() reads the
 * saved domain from ZDSharedPreferences, probes it with clientHeader(), and on failure tries each
 * domain in the saved list, storing the first whose reply carries a non-empty "list". Because
 * mDomain is static and the singleton keeps the first Context it was given, a domain switch
 * applies to every later call from anywhere.
 */
package com.dalravel.tv.utils;

import android.content.Context;

import com.dalravel.tv.bean.HttpResult;
import com.dalravel.tv.bean.ProgramSerialBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClientHelper {
	
	/** 网络返回正常 */
	public static final int RESULT_SUCCEED = 0;
	/** 网络返回失败 */
	public static final int RESULT_FAILED = -1;
	/** 网络返回为 null */
	public static final int RESULT_NULL = -2;
	
	
	public static final String CMD_DEMO_PRX = "/ios/";
	/**
	 * Prefix for every command path below; each request passes mDomain and one of these paths to
	 * ZDHttpClient.
	 */
	public static final String CMD_PRX = "/tv/";
	
	/**
	 * Sent as the "app" form field on most requests; programList sends "stb" instead, and several
	 * calls send no app field at all.
	 */
	public static final String APP_PORTAL = "tv";
	
	private static final String CLIENT_HEADER = CMD_PRX + "client_header";
	
	private static final String CLIENT_VERSION = CMD_PRX + "client_latest";
	
	private static final String CLIENT_STATISTIC = CMD_PRX + "client_statistic";
	
	private static final String PROGRAM_STATISTIC = CMD_PRX + "program_statistic";
	
	private static final String CLIENT_TIPS = CMD_PRX + "CLIENT_TIPS";
	
	private static final String PROGRAM_ELITE = CMD_PRX + "program_portal";
	
	private static final String PROGRAM_DETAIL = CMD_PRX + "program_detail";
	
	private static final String PROGRAM_SERIAL = CMD_PRX + "program_serial";
	
	private static final String PROGRAM_CORRELATION = CMD_PRX + "program_correlation";
	
	private static final String PROGRAM_LIST = CMD_PRX + "program_list";
	
	private static final String PROGRAM_FILTER = CMD_PRX + "program_filter";
	
	private static final String PROGRAM_HOT = CMD_PRX + "program_hot";
	
	private static final String CATEGORY_LIST = CMD_PRX + "category_list";
	
	private static final String COMMENT_LIST = CMD_PRX + "comment_list";
	
	private static final String SEARCH_HOT = CMD_PRX + "search_hot";
	
	private static final String SEARCH_HOTKEY = CMD_PRX + "search_hotkey";
	
	private static final String SEARCH_LIST = CMD_PRX + "search_list";
	
	private static final String FAV_LIST = CMD_PRX + "fav_list";
	
	/** app前台列 */
	private static final String APP_ELITE = CMD_PRX + "app_elite";
	
	/** app分类列表 */
	private static final String APP_LIST = CMD_PRX + "app_list";
	
	/** app分类列表 */
	private static final String APP_CATE = CMD_PRX + "app_cate";
	
	/** app详情 */
	private static final String APP_DETAIL = CMD_PRX + "app_detail";
	
	/** app更新 */
	private static final String APP_UPDATE = CMD_PRX + "app_update";
	
	/** app上传 */
	private static final String APP_UPLOAD = CMD_PRX + "app_upload";
	
	/** 直播频道列表 */
	private static final String ZHIBO_CHANNEL = CMD_PRX + "zhibo_channel";
	
	/** 直播节目列表 */
	private static final String ZHIBO_JIEMU = CMD_PRX + "zhibo_jiemu";
	/**
	 * Sports endpoints; requests to these carry no app field.
	 */
	private static final String NBA_VOD = CMD_PRX + "nba_vod";
	private static final String FB_VOD = CMD_PRX + "fb_vod";
	private static final String NBA_SCHEDULE = CMD_PRX + "nba_schedule";
	private static final String FB_SCHEDULE = CMD_PRX + "fb_schedule";

	
	/**
	 * Preference keys: KEY_DOMAIN holds the last domain that passed checkDomain, KEY_DOMAIN_LIST
	 * the raw clientHeader reply whose "list" array supplies fallback domains.
	 */
	private static final String KEY_DOMAIN = "domain";
	private static final String KEY_DOMAIN_LIST = "domain_list";
	
	/**
	 * Used when no domain has been saved yet, and as the starting value of mDomain.
	 */
	public static final String DEFAULT_DOMAIN = "http://api.video-portal.example/";
	
	/**
	 * Context from the first getInstance call; contexts passed later are ignored. Used for
	 * preferences and DeviceHelper lookups.
	 */
	private Context mCtx;
	
	private static HttpClientHelper instance;
	
	/**
	 * Static and public, so every request method shares one base URL; init leaves it at the last
	 * domain probed, whether or not that probe passed.
	 */
	public static String mDomain = DEFAULT_DOMAIN;

	/**
	 * Creates the instance on the first call only, so the first caller's Context is kept from then
	 * on.
	 */
	public static HttpClientHelper getInstance(Context ctx) {
		if (instance == null) {
			instance = new HttpClientHelper(ctx);
		}
		return instance;
	}

	/**
	 * Private so that instances come only from getInstance.
	 */
	private HttpClientHelper(Context ctx) {
		mCtx = ctx;
	}
	
	public String getDomain() {
		return mDomain;
	}
	
	/**
	 * Changes the base URL for every later request from any caller, since mDomain is static.
	 */
	public void setDomain(String domain) {
		mDomain = domain;
	}
	
	/**
	 * 检查域名地址
	 */
	private boolean checkDomain(String domain) {
		boolean succ = false;
		// setDomain has to come first because clientHeader posts to mDomain; the probe therefore
		// switches the shared domain even when it fails.
		setDomain(domain);
		// A null reply makes the JSONObject constructor throw, and the catch turns that into
		// false.
		String domainList = clientHeader();
		try {
			JSONObject jsonObj = new JSONObject(domainList);
			JSONArray jaURL = jsonObj.optJSONArray("list");
			// Only a non-empty "list" array counts as success; then both the full reply and this
			// domain are saved so a later init can fall back to that list.
			if (jaURL != null && jaURL.length() > 0) {
				ZDSharedPreferences sp = new ZDSharedPreferences(mCtx);
				sp.putValue(KEY_DOMAIN_LIST, domainList);
				sp.putValue(KEY_DOMAIN, domain);
				succ = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return succ;
	}
	
	/**
	 * 初始化域名地址
	 */
	public boolean init() {
		boolean succ = true;
		
		ZDSharedPreferences sp = new ZDSharedPreferences(mCtx);
		// Falls back to DEFAULT_DOMAIN when no domain has been saved.
		String domain = sp.getValue(KEY_DOMAIN, DEFAULT_DOMAIN);
		
		// Example: the saved domain fails and the saved list holds [A, B]; A fails, B passes, so B
		// and its reply are stored and true is returned. If every entry fails, false is returned.
		if (!checkDomain(domain)) {
			// Without a saved list there are no fallbacks, so init reports failure.
			String domainListSP = sp.getValue(KEY_DOMAIN_LIST);
			if (domainListSP == null) {
				succ = false;
			} else {
				succ = false;
				try {
					JSONObject jsonObj = new JSONObject(domainListSP);
					JSONArray jaSP = jsonObj.optJSONArray("list");
					// Loops over the list parsed here even though a passing checkDomain overwrites
					// the saved copy; a missing "list" makes jaSP null, the length call throws,
					// and init returns false.
					for (int i = 0; i < jaSP.length(); i++) {
						if (checkDomain(jaSP.getString(i))) {
							succ = true;
							break;
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		
		return succ;
	}
	
	/**
	 * Returns the raw reply text rather than parsed JSON, so checkDomain can store it as received;
	 * null when the request throws.
	 */
	public String clientHeader() {
		String result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			
			result = httpclient.httpPostString(mDomain, CLIENT_HEADER, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	/**
	 * The reply and any exception are both discarded.
	 */
	public void clientStatistic(String imei, String model, String romv) {
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			map.put("imei", imei);
			map.put("model", model);
			map.put("romv", romv);
			httpclient.httpPost(mDomain, CLIENT_STATISTIC, map);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Returns the reply's "id" field, or 0 when the request throws or the reply has no id; the
	 * vlong argument is sent under the key "long".
	 */
	public int programStatistic(int id, int vlong, int vid, String imei) {
		int sid = 0;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			map.put("id", String.valueOf(id));
			map.put("long", String.valueOf(vlong));
			map.put("vid", String.valueOf(vid));
			map.put("imei", imei);
			JSONObject json = httpclient.httpPostJson(mDomain, PROGRAM_STATISTIC, map);
			sid = json.optInt("id");
			System.out.println("sid = " + sid);
		} catch (Exception e) {
			
		}
		return sid;
	}
	
	public JSONObject clientVersion() {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			result = httpclient.httpPostJson(mDomain, CLIENT_VERSION, map);
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/**
	 * Sends an empty form, with no app field.
	 */
	public JSONObject clientTips() {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			
			result = httpclient.httpPostJson(mDomain, CLIENT_TIPS, map);
		} catch (Exception e) {
			
		}
		return result;
	}
	
	public JSONObject programElite(String cid, String limit) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			// A null cid is left out of the form rather than sent; limit is sent as given.
			if (cid != null) {
				map.put("cid", cid);
			}
			map.put("limit", limit);
			result = httpclient.httpPostJson(mDomain, PROGRAM_ELITE, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	/**
	 * Paged form of the same endpoint: sends only page p and length len, with no app field.
	 */
	public JSONObject programElite(int p, int len) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("p", String.valueOf(p));
			map.put("len", String.valueOf(len));
			result = httpclient.httpPostJson(mDomain, PROGRAM_ELITE, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	public JSONObject programDetail(int vid) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("vid", String.valueOf(vid));
			
			result = httpclient.httpPostJson(mDomain, PROGRAM_DETAIL, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	/**
	 * Returns the raw reply; the overload below parses its "list" into beans.
	 */
	public JSONObject programSerial(int vid, int sort, String nid, int p) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("vid", String.valueOf(vid));
			map.put("sort", String.valueOf(sort));
			map.put("nid", nid);
			map.put("p", String.valueOf(p));
			
			result = httpclient.httpPostJson(mDomain, PROGRAM_SERIAL, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	/**
	 * Appends parsed episodes to the caller's list, skipping entries for which
	 * ProgramSerialBean.parse returns null, and returns RESULT_SUCCEED only when the reply has a
	 * "list" array, even an empty one.
	 */
	public int programSerial(ArrayList<ProgramSerialBean> list, int vid, int sort, String nid, int p) {
		int result = RESULT_FAILED;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("vid", String.valueOf(vid));
			map.put("sort", String.valueOf(sort));
			map.put("nid", nid);
			map.put("p", String.valueOf(p));
			
			JSONObject json = httpclient.httpPostJson(mDomain, PROGRAM_SERIAL, map);
			// A null reply throws here and ends as RESULT_FAILED; beans added before an exception
			// stay in the caller's list.
			JSONArray ja = json.optJSONArray("list");
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);
					ProgramSerialBean data = ProgramSerialBean.parse(jo);
					if (data != null) {
						list.add(data);
					}
				}
				result = RESULT_SUCCEED;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public JSONObject programCorrelation(int vid) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			map.put("vid", String.valueOf(vid));
			
			result = httpclient.httpPostJson(mDomain, PROGRAM_CORRELATION, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	
	public JSONObject programList(int cid, String tag, String area, String year, int sort, int p) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			// Sends "stb" as the app value and a fixed page length of 12; null tag, area or year
			// go into the map as null values, unlike programElite, which drops a null cid.
			map.put("app", "stb");
			map.put("cid", String.valueOf(cid));
			map.put("tag", tag);
			map.put("year", year);
			map.put("area", area);
			map.put("sort", String.valueOf(sort));
			map.put("p", String.valueOf(p));
			map.put("len", "12");
			result = httpclient.httpPostJson(mDomain, PROGRAM_LIST, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	public JSONObject programFilter(int cid) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			map.put("cid", String.valueOf(cid));
			result = httpclient.httpPostJson(mDomain, PROGRAM_FILTER, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	public JSONObject programHot(int p) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			map.put("p", String.valueOf(p));
			result = httpclient.httpPostJson(mDomain, PROGRAM_HOT, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	public JSONObject commentList(int vid, int refresh, int p) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			map.put("refresh", String.valueOf(refresh));
			map.put("vid", String.valueOf(vid));
			map.put("p", String.valueOf(p));
			result = httpclient.httpPostJson(mDomain, COMMENT_LIST, map);
			
		} catch (Exception e) {
			
		}
		return result;
	}
	
	public JSONObject categoryList() {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			result = httpclient.httpPostJson(mDomain, CATEGORY_LIST, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	/**
	 * Same endpoint as categoryList(), narrowed by cid; neither overload sends an app field.
	 */
	public JSONObject categoryList(int cid) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cid", String.valueOf(cid));
			result = httpclient.httpPostJson(mDomain, CATEGORY_LIST, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	public JSONObject searchList(String key, int p) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			map.put("key", key);
			map.put("p", String.valueOf(p));
			result = httpclient.httpPostJson(mDomain, SEARCH_LIST, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	public JSONObject searchHotkey() {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			result = httpclient.httpPostJson(mDomain, SEARCH_HOTKEY, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public JSONObject favList(String aToken, int p) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			map.put("aToken", aToken);
			map.put("p", String.valueOf(p));
			result = httpclient.httpPostJson(mDomain, FAV_LIST, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	/** app前台 */
	public JSONObject appElite(int type) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			map.put("type", String.valueOf(type));
			result = httpclient.httpPostJson(mDomain, APP_ELITE, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	/** app分类 */
	public JSONObject appList(String type, String cid, int p) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			// Optional type and cid are sent only when non-null; the page is always sent.
			if (type != null) {
				map.put("type", type);
			}
			if (cid != null) {
				map.put("cid", cid);
			}
			map.put("p", String.valueOf(p));
			result = httpclient.httpPostJson(mDomain, APP_LIST, map);
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/** app分类列表 */
	public JSONObject appCate() {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			
			result = httpclient.httpPostJson(mDomain, APP_CATE, map);
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/** app详情 */
	public JSONObject appDetail(int aid) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			map.put("aid", String.valueOf(aid));
			result = httpclient.httpPostJson(mDomain, APP_DETAIL, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	
	/** app更新 */
	public JSONObject appUpdate(String ids) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			map.put("ids", ids);
			result = httpclient.httpPostJson(mDomain, APP_UPDATE, map);
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/** app上传 */
	public void appUpload(int ids) {
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			map.put("ids", String.valueOf(ids));
			httpclient.httpPost(mDomain, APP_UPLOAD, map);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Unlike the other calls here, its reply is parsed as a JSON array rather than an object.
	 */
	public JSONArray searchHot() {
		JSONArray result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			result = httpclient.httpPostJsonArray(mDomain, SEARCH_HOT, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	/** 直播频道列表 */
	public JSONObject zhibo_channel(String date) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			map.put("date", date);
			result = httpclient.httpPostJson(mDomain, ZHIBO_CHANNEL, map);
		} catch (Exception e) {
			
		}
		return result;
	}
	
	/** 直播节目列表 */
	public JSONObject zhibo_jiemu(int cid, String start_date, String end_date) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("app", APP_PORTAL);
			map.put("cid", String.valueOf(cid));
			map.put("start_date", start_date);
			map.put("end_date", end_date);
			result = httpclient.httpPostJson(mDomain, ZHIBO_JIEMU, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}

	/**
	 * Sends a GET to a fixed external host instead of mDomain and wraps the raw text in an
	 * HttpResult with code 1 and an empty message; returns null when the request throws.
	 */
	public HttpResult getKeyTipBySoku(String kstr) {
		HttpResult result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> values = new HashMap<String, String>();
			values.put("query", kstr);
			String rsp = httpclient.httpGetString("http://tip.soku.com/", "search_keys",values);
			result = new HttpResult(1, "",rsp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	

 
	/**
	 * Both video lists use a fixed page length of 9.
	 */
	public JSONObject nbaVod(int p) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("p", String.valueOf(p));
			map.put("len", "9");
			result = httpclient.httpPostJson(mDomain, NBA_VOD, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	public JSONObject fbVod(int p) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("p", String.valueOf(p));
			map.put("len", "9");
			result = httpclient.httpPostJson(mDomain, FB_VOD, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	/**
	 * Sends only the day; the no-argument form identifies the device instead.
	 */
	public JSONObject nbaSchedule(int day) {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("day", String.valueOf(day));
			result = httpclient.httpPostJson(mDomain, NBA_SCHEDULE, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	public JSONObject nbaSchedule() {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			// Identifies the device as "mac:" plus the MAC with colons removed, e.g.
			// 00:11:22:33:44:55 becomes mac:001122334455; a null mac makes replaceAll throw, so
			// null is returned.
			map.put("imei", "mac:"+DeviceHelper.INSTANCE(mCtx).mac.replaceAll(":", ""));
			result = httpclient.httpPostJson(mDomain, NBA_SCHEDULE, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	public JSONObject fbSchedule() {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("imei", "mac:"+DeviceHelper.INSTANCE(mCtx).mac.replaceAll(":", ""));
			result = httpclient.httpPostJson(mDomain, FB_SCHEDULE, map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	public JSONObject payStatus() {
		JSONObject result = null;
		try {
			ZDHttpClient httpclient = new ZDHttpClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("imei", "mac:"+DeviceHelper.INSTANCE(mCtx).mac.replaceAll(":", ""));
			// Uses a literal path instead of a constant, with the same MAC-based identifier as the
			// schedule calls.
			result = httpclient.httpPostJson(mDomain, "/tv/pay_status", map);
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
}
