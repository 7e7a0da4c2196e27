/*
 * Handles a tap on a sale item. It first reports the click to the server with a signed POST, then
 * decides how to open the item: as a detail or H5 page through AlibcTradeHelper, or as a link
 * through DeepLinkRouter. Along the way it may keep the item's reward in the static pendingReward
 * field. For bound accounts it also appends each opened goods ID to the comma-separated list in
 * UserPrefs.
 */
package com.xm_4399.cashback.common;

import android.app.Activity;
import android.content.Context;

import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.entity.ListNineSalesInfo;

public class ItemClickHandler {
	
	public static String clickSource = "";
	/**
	 * Set to the item's reward when a user with id "0" and no bind token opens a type 1 to 3 item,
	 * and cleared otherwise on that path.
	 */
	public static String pendingReward = "";
	
	public static void handleNineSalesClick(Context context, ListNineSalesInfo.NineSalesInfo sale,String type,int isFlowFanxian,String pid){
		if(sale==null) return;
		final String click_url = sale.getClick_url();
		final String item_id = sale.getItem_id();
		final String price = sale.getItem_price();
		final String payGai = sale.getPay_gai();
		final String goTao = sale.getTo_st();
		final String open_iid = sale.getAuction_iid();
		final String item_name = sale.getItem_name();
		final String isopenC = sale.getOpen_type();
		final String reward = sale.getReward();
		//发送打开宝贝请求
		sendClickReport(context, item_id, type, open_iid, reward, price);
		
		
		// The click has already been reported above, before this decision, so items that later
		// fail to open are still counted.
		final String open_bc = sale.getOpen_bc();
		// -1 keeps the pid the caller passed in; 0 selects the first fixed pid and any other value
		// the second.
		if(isFlowFanxian!=-1){
			if(isFlowFanxian==0){
				pid = "YOUR_PID_1";
			}else{
				pid = "YOUR_PID_2";
			}
		}
		// An item counts as a product when it has a name or a non-zero price; otherwise click_url
		// is treated as a link. For example, name "" with price "0" goes to the else branch.
		if((item_name!=null && item_name.length()!=0) || (price!=null && price.length()!=0 && !price.equals("0"))){
			if ("1".equals(open_bc)
				|| "2".equals(open_bc)
				|| "3".equals(open_bc)) {
				UserPrefs userInfo = UserPrefs.getInstance(context);
				String uid = userInfo.getUserId();
				String token = userInfo.getBindUserToken();
				if ("0".equals(uid) && (null == token || token.length() == 0)) {
					pendingReward = reward;
				} else {
					pendingReward = "";
				}
				// Type 3 opens click_url as a web page; types 1 and 2 open a detail page by ID,
				// trying item_id before open_iid.
				if ("3".equals(open_bc)) {
					AlibcTradeHelper.openH5Page(context, click_url);
					recordClickedGoodsId(userInfo, item_id);
				} else {
					// An item_id of "0" counts as missing, so open_iid is tried next.
					if (item_id != null && item_id.length()>0 && !item_id.equals("0")) {
						AlibcTradeHelper.openDetail(context, item_id,pid,isopenC);
						recordClickedGoodsId(userInfo, item_id);
					} else if (open_iid != null && open_iid.length()>0) {
						AlibcTradeHelper.openDetail(context, open_iid,pid,isopenC);
						recordClickedGoodsId(userInfo, open_iid);
					} else {
						CommonUtils.showToast(context, "该件宝贝无法打开，请反馈给小8，有机会获得奖励。");
						pendingReward = "";
					}
				}
			} else {
				AlibcTradeHelper.openNineDetail(context, click_url, item_id, price, payGai, goTao, open_iid);
			}
		}else{
			if(click_url!=null && click_url.length()>0){
				// The context must be an Activity here, or the cast throws ClassCastException.
				DeepLinkRouter.handleUri((Activity) context, click_url, "");
			}else{
				CommonUtils.showToast(context,"该活动无法打开，请反馈给小8，有机会获得奖励。");
			}
		}
	}
	
	/**
	 * 上报打开宝贝请求
	 * @param context 上下文
	 * @param item_id 宝贝ID
	 * @param type 类型
	 * @param open_iid open_iid
	 * @param reward 奖励
	 * @param price 售价
	 */
	public static void sendClickReport(Context context,String item_id,String type,String open_iid,String reward,String price) {
		String deviceId = MainActivity.deviceId;
		String deviceKey = MainActivity.deviceKey;
		RequestParams params = CommonUtils.buildRequestParams(context,false);
		// A null open_iid becomes "" so the signed string and the sent field match; other null
		// values would be appended to the signed string as the text "null".
		if (open_iid == null) {
			open_iid = "";
		}
		params.put("item_id", item_id);
		params.put("type", type);
		params.put("open_iid", open_iid);
		params.put("reward", reward);
		params.put("price", price);
		String time = CommonUtils.getTimestampSeconds();
		params.put("time", time);
		String token = UserPrefs.getInstance(context).getBindUserToken();
		params.put("token", token);
		// Fields are joined with no separators in fixed alphabetical key order, from device_id
		// first to ver (filled from deviceKey) last. Reordering or adding a field changes the
		// resulting sign.
		StringBuilder sb = new StringBuilder();
		sb.append("device_id=");
		sb.append(deviceId);
		sb.append("item_id=");
		sb.append(item_id);
		sb.append("open_iid=");
		sb.append(open_iid);
		sb.append("price=");
		sb.append(price);
		sb.append("reward=");
		sb.append(reward);
		sb.append("time=");
		sb.append(time);
		sb.append("token=");
		sb.append(token);
		sb.append("type=");
		sb.append(type);
		sb.append("ver=");
		sb.append(deviceKey);
		params.put("sign", SignUtil.buildSign(sb.toString()));

		String url = ApiUrls.getApiUrl("click_item");
		// No callback is passed, so the outcome of the report is ignored.
		HttpRequestManager.getInstance(context).post(url, params, null);
	}
	
	/**
	 * 记录用户点击过的商品Id
	 */
	private static void recordClickedGoodsId(UserPrefs userPrefs, String goodsId) {
		String userClickGoodsIds = userPrefs.getUserClickGoodsIds();
		boolean isBind = CommonUtils.isAccountBound(userPrefs);
		// Nothing is recorded for unbound accounts.
		if (isBind) {
			if (userClickGoodsIds != null && userClickGoodsIds.length() > 0) {
				// 按逗号分隔的完整id比较，避免部分匹配
				if (!("," + userClickGoodsIds + ",").contains("," + goodsId + ",")) {
					userPrefs.setUserClickGoodsIds(userClickGoodsIds + "," + goodsId);
				}
			} else {
				userPrefs.setUserClickGoodsIds(goodsId);
			}
		}
	}
	
	
}
