/*
 * Stores user and app settings as key/value pairs in the default SharedPreferences, with a getter
 * and setter per key and a default returned when a key is absent. getInstance rebinds the static
 * preferences on every call and returns one lazily created instance, so it must be called before
 * any accessor. Each setter commits synchronously. Some values exist twice, once for the user and
 * once for a bound account; the combined accessors use the bound copy when the user id is "0". The
 * share token is kept as uid, token and expiry, and reads back as null once expired.
 */
package com.xm_4399.cashback.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class UserPrefs {
	/**
	 * Static, so every holder of the instance reads through the preferences bound by the latest
	 * getInstance call.
	 */
	private static SharedPreferences prefs;
	private static UserPrefs instance;
	public static UserPrefs getInstance(Context context){
		// Rebound on every call, not only when the instance is created; all contexts of one app
		// resolve to the same default preferences file.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if(instance==null){
			instance = new UserPrefs();
		}
		return instance;
	}

	public long getImageCacheTime(){
		// 0 means never set, and ImageLoaderHelper.displayImage writes the current time only while
		// this is 0.
		return prefs.getLong("sp_image_cache_time", 0);
	}

	public String getUseShowPage(){
		return prefs.getString("sp_use_showpage", "0");
	}

	public void setUseShowPage(String useShowPage){
		// commit() writes to disk before returning and reports success, but the result is ignored
		// here.
		prefs.edit().putString("sp_use_showpage",useShowPage).commit();
	}

	// 复制的内容
	public String getCopyContent(){
		return prefs.getString("sp_copy_content", "");
	}

	public void setCopyContent(String copyContent){
		prefs.edit().putString("sp_copy_content",copyContent).commit();
	}
	//商品显示方式
	public boolean isSaleShowStyle(){
		return prefs.getBoolean("sp_sale_show_style", true);
	}

	//商品显示方式
	public void setSaleShowStyle(boolean saleShowStyle){
		prefs.edit().putBoolean("sp_sale_show_style", saleShowStyle).commit();
	}
	// 搜索值
	public String getUserSearchText(){
		return prefs.getString("sp_user_search_text", "");
	}

	public void setUserSearchText(String searchText){
		prefs.edit().putString("sp_user_search_text", searchText).commit();
	}

	//首页赚麦币对话框
	public boolean isHomeEarnMajibaoDialog(){
		return prefs.getBoolean("sp_home_earn_majibao_dialog", false);
	}

	//首页赚麦币对话框
	public void setHomeEarnMajibaoDialog(boolean majibao){
		prefs.edit().putBoolean("sp_home_earn_majibao_dialog", majibao).commit();
	}

	//首页是否展示搜索提示
	public void setHomeSearchPrompt(boolean homeSearchPrompt){
		prefs.edit().putBoolean("sp_home_search_prompt", homeSearchPrompt).commit();
	}
	//是否展示分享提示
	public boolean isShowSharePrompt(){
		return prefs.getBoolean("sp_show_share_prompt", false);
	}

	//是否展示分享提示
	public void setShowSharePrompt(boolean showSharePrompt){
		prefs.edit().putBoolean("sp_show_share_prompt", showSharePrompt).commit();
	}
	public boolean isShowAnswerPrompt() {
		return prefs.getBoolean("sp_show_answer_prompt", false);
	}
	public void setShowAnswerPrompt(boolean showAnswerPrompt) {
		prefs.edit().putBoolean("sp_show_answer_prompt", showAnswerPrompt).commit();
	}

	//首页登录奖励时间
	public String getHomeLoginRewardTime(){
		return prefs.getString("sp_home_login_reward_time", "");
	}

	//首页登录奖励时间
	public void setHomeLoginRewardTime(String sp_home_login_reward_time){
		prefs.edit().putString("sp_home_login_reward_time", sp_home_login_reward_time).commit();
	}

	//首页登录奖励
	public String getHomeLoginRewardText() {
		return prefs.getString("sp_home_login_reward_text", "");
	}

	//首页登录奖励
	public void setHomeLoginRewardText(String sp_home_login_reward_text) {
		prefs.edit().putString("sp_home_login_reward_text", sp_home_login_reward_text).commit();
	}

	//首页绑定奖励
	public String getHomeBindRewardText() {
		return prefs.getString("sp_home_bind_reward_text", "");
	}

	//首页绑定奖励
	public void setHomeBindRewardText(String sp_home_bind_reward_text) {
		prefs.edit().putString("sp_home_bind_reward_text", sp_home_bind_reward_text).commit();
	}

	public String getMyVipLevel() {
		// Defaults to "-1" when no level has been stored; the grow value below likewise defaults
		// to -1.
		return prefs.getString("sp_my_vip_level", "-1");
	}
	//VIP等级
	public void setMyVipLevel(String sp_my_vip_level) {
		prefs.edit().putString("sp_my_vip_level", sp_my_vip_level).commit();
	}
	//上次的VIP成长值
	public int getMyVipGrowLastValue() {
		return prefs.getInt("sp_my_vip_grow_lastvalue",-1);
	}
	//上次的VIP成长值
	public void setMyVipGrowLastValue(int sp_my_vip_grow_lastvalue) {
		prefs.edit().putInt("sp_my_vip_grow_lastvalue", sp_my_vip_grow_lastvalue).commit();
	}

	//我的集分罐Q排名
	public String getUserJfqRank() {
		return prefs.getString("sp_user_jfq_rank", "");
	}

	//我的集分罐Q排名
	public void setUserJfqRank(String sp_user_jfq_rank) {
		prefs.edit().putString("sp_user_jfq_rank", sp_user_jfq_rank).commit();
	}

	//邀请人ID
	public String getInviter() {
		return prefs.getString("sp_inviter", "");
	}

	//当前主机配置
	public int getHostConfig() {
		// Defaults to 1 when unset.
		return prefs.getInt("sp_host_config", 1);
	}

	//当前主机配置
	public void setHostConfig(int sp_host_config) {
		prefs.edit().putInt("sp_host_config", sp_host_config).commit();
		// Also copies the value into the static ApiUrls.currentIndex; reading it back through
		// getHostConfig does not touch that field.
		ApiUrls.currentIndex = sp_host_config;
	}

	//当前主机配置时间
	public String getHostTime() {
		return prefs.getString("sp_host_time", "");
	}

	//当前主机配置时间
	public void setHostTime(String sp_host_time) {
		prefs.edit().putString("sp_host_time", sp_host_time).commit();
	}

	//邀请人ID
	public void setInviter(String sp_inviter) {
		prefs.edit().putString("sp_inviter", sp_inviter).commit();
	}

	//版本号
	public int getVersionCode(){
		return prefs.getInt("sp_version_code", 0);
	}

	//版本号
	public void setVersionCode(int code){
		prefs.edit().putInt("sp_version_code", code).commit();
	}

	// 顶部logo
	public String getUserTopLogo(){
		return prefs.getString("sp_user_top_logo", "");
	}

	public void setUserTopLogo(String userTopLogo){
		prefs.edit().putString("sp_user_top_logo", userTopLogo).commit();
	}

	// 红包是否开启
	public String getUserHbOpen(){
		return prefs.getString("sp_user_hb_open", "");
	}

	public void setUserHbOpen(String open){
		prefs.edit().putString("sp_user_hb_open", open).commit();
	}

	//搜索历史
	public String getSortSearchHistory(){
		return prefs.getString("sp_sort_search_history", "");
	}
	
	public void setSortSearchHistory(String sort) {
		prefs.edit().putString("sp_sort_search_history", sort).commit();
	}

	public void setImageCacheTime(long time) {
		prefs.edit().putLong("sp_image_cache_time", time).commit();
	}
	//淘口令
  public String getTaokouling(){
  	return prefs.getString("sp_taokouling", "");
  }
  public void setTaokouling(String taokouling){
		prefs.edit().putString("sp_taokouling", taokouling).commit();
  }
	public int getShowDownloadJifenQ(){
		// Defaults to 10 when unset.
		return prefs.getInt("sp_show_download_jifen_q", 10);
	}
	public void setShowDownloadJifenQ(int num){
		prefs.edit().putInt("sp_show_download_jifen_q", num).commit();
	}
	//上一条分享微博类型
	public int getShareLastWeiboType() {
		return prefs.getInt("sp_share_last_weibo_type",0);
	}
	//上一条分享微博类型
	public void setShareLastWeiboType(int sp_share_last_weibo_type) {
		prefs.edit().putInt("sp_share_last_weibo_type", sp_share_last_weibo_type).commit();
	}

	//我的分享链接
	public String getFanxiandarenShareUrl() {
		return prefs.getString("sp_fanxiandaren_share_url", "");
	}

	//我的分享链接
	public void setFanxiandarenShareUrl(String url) {
		prefs.edit().putString("sp_fanxiandaren_share_url", url).commit();
	}

	//分享token，已过期时返回null
	public Oauth2AccessToken getShareToken() {
		Oauth2AccessToken token = null;
		long expiresTime = prefs.getLong("sp_share_time",0);
		// The stored expiry in milliseconds is compared with the current time, so an unset expiry
		// of 0 always gives null; for example, expiry 1000 with now at 1500 returns null.
		if (System.currentTimeMillis() > expiresTime) {
			return null;
		}
		// The fields are read back from the same three keys saveShareToken writes; a missing uid
		// or token becomes an empty string.
		token = new Oauth2AccessToken();
		token.setUid(prefs.getString("sp_share_uid", ""));
		token.setToken(prefs.getString("sp_share_token", ""));
		token.setExpiresTime(prefs.getLong("sp_share_time",0));
		return token;
	}

	//分享token
	public void saveShareToken(Oauth2AccessToken token) {
		SharedPreferences.Editor editor = prefs.edit();
		// A null token clears all three keys and writes expiry 0, so getShareToken then returns
		// null.
		if (token != null) {
			editor.putString("sp_share_uid", token.getUid());
			editor.putString("sp_share_token", token.getToken());
			editor.putLong("sp_share_time", token.getExpiresTime());
		} else {
			editor.putString("sp_share_uid", "");
			editor.putString("sp_share_token", "");
			editor.putLong("sp_share_time", 0);
		}
		// All three keys go out in one commit, so uid, token and expiry are written together.
		editor.commit();
	}

	public boolean isSettingPush() {
		// Defaults to true when unset.
		return prefs.getBoolean("sp_setting_push", true);
	}

	public void setSettingPush(boolean settingPush) {
		prefs.edit().putBoolean("sp_setting_push", settingPush).commit();
	}

	public String getUserClickGoodsIds() {
		// Comma-separated goods IDs with no spaces, appended by
		// ItemClickHandler.recordClickedGoodsId; empty when none are stored.
		return prefs.getString("sp_user_click_goods_ids", "");
	}
	
	public void setUserClickGoodsIds(String userClickGoodsIds) {
		prefs.edit().putString("sp_user_click_goods_ids", userClickGoodsIds).commit();
	}
	
	// 以下读写在用户id为"0"时使用绑定账户的值
	public String getCenterMsgNum() {
		String id = getUserId();
		// Only the exact id "0" routes to the bound-account key; any other id, including an empty
		// unset one, uses the user key.
		if ("0".equals(id)) {
			return getBindUserCenterMsgNum();
		} else {
			return getUserCenterMsgNum();
		}
	}
	
	public void setCenterMsgNum(String num) {
		String id = getUserId();
		// Writes follow the same rule as reads, so a value set while the id is "0" is not seen
		// once the id changes.
		if ("0".equals(id)) {
			setBindUserCenterMsgNum(num);
		} else {
			setUserCenterMsgNum(num);
		}
	}
	
	public String getAli() {
		String id = getUserId();
		if ("0".equals(id)) {
			return getBindUserAli();
		} else {
			return getUserAli();
		}
	}
	
	public void setAli(String ali) {
		String id = getUserId();
		if ("0".equals(id)) {
			setBindUserAli(ali);
		} else {
			setUserAli(ali);
		}
	}
	
	public String getJifenbao() {
		String id = getUserId();
		if ("0".equals(id)) {
			return getBindUserJifenbao();
		} else {
			return getUserJifenbao();
		}
	}
	
	public void setJifenbao(String jifenbao) {
		String id = getUserId();
		if ("0".equals(id)) {
			setBindUserJifenbao(jifenbao);
		} else {
			setUserJifenbao(jifenbao);
		}
	}
	
	// ==================== 单独的几个setting内容，不要主动调用 ====================
	// 用户中心消息数
	private String getUserCenterMsgNum(){
		return prefs.getString("sp_user_center_msg_num", "");
	}

	public void setUserCenterMsgNum(String userCenterMsgNum){
		prefs.edit().putString("sp_user_center_msg_num", userCenterMsgNum).commit();
	}
	
	private String getBindUserCenterMsgNum(){
		return prefs.getString("sp_bind_user_center_msg_num", "");
	}

	public void setBindUserCenterMsgNum(String userCenterMsgNum){
		prefs.edit().putString("sp_bind_user_center_msg_num", userCenterMsgNum).commit();
	}
	
	// 支付宝
	private String getUserAli(){
		return prefs.getString("sp_user_ali", "");
	}

	public void setUserAli(String ali){
		prefs.edit().putString("sp_user_ali", ali).commit();
	}
	
	private String getBindUserAli(){
		return prefs.getString("sp_bind_user_ali", "");
	}

	public void setBindUserAli(String ali){
		prefs.edit().putString("sp_bind_user_ali", ali).commit();
	}
	
	// 集分宝
	private String getUserJifenbao(){
		return prefs.getString("sp_user_jifenbao", "");
	}

	public void setUserJifenbao(String jifenbao){
		prefs.edit().putString("sp_user_jifenbao", jifenbao).commit();
	}
	
	private String getBindUserJifenbao(){
		return prefs.getString("sp_bind_user_jifenbao", "");
	}

	public void setBindUserJifenbao(String jifenbao){
		prefs.edit().putString("sp_bind_user_jifenbao", jifenbao).commit();
	}
	
	// 绑定账户id
	public String getBindUserId() {
		// Separate from sp_user_id; the combined accessors look only at sp_user_id, never at this
		// value.
		return prefs.getString("sp_bind_user_id", "");
	}

	public void setBindUserId(String userId) {
		prefs.edit().putString("sp_bind_user_id", userId).commit();
	}

	// token
	public String getBindUserToken() {
		// Empty when unset; ItemClickHandler keeps a reward pending when this is empty and the
		// user id is "0".
		return prefs.getString("sp_bind_user_token", "");
	}

	public void setBindUserToken(String token) {
		prefs.edit().putString("sp_bind_user_token", token).commit();
	}

	// 头像
	public String getBindUserPortrait() {
		return prefs.getString("sp_bind_user_portrait", "");
	}

	public void setBindUserPortrait(String userPortrait) {
		prefs.edit().putString("sp_bind_user_portrait", userPortrait).commit();
	}

	// 用户昵称
	public String getBindUserNick() {
		return prefs.getString("sp_bind_user_nick", "");
	}

	public void setBindUserNick(String userNick) {
		prefs.edit().putString("sp_bind_user_nick", userNick).commit();
	}
	
	// 用户id
	public String getUserId(){
		return prefs.getString("sp_user_id", "");
	}

	public void setUserId(String userId){
		// Changing the id switches which copy the combined getters and setters use from then on.
		prefs.edit().putString("sp_user_id", userId).commit();
	}
	
	// 用户的api路径
	public String getUserApiUrl(){
		return prefs.getString("sp_user_api_url", "");
	}

	public void setUserApiUrl(String apiUrl){
		prefs.edit().putString("sp_user_api_url", apiUrl).commit();
	}
	
	// ======== 用户是否绑定过手机和是否需要绑定手机
	// 是否已绑定手机号码
	public String getUserBindPhone(){
		return prefs.getString("sp_user_bind_phone", "");
	}

	public void setUserBindPhone(String bindPhone){
		prefs.edit().putString("sp_user_bind_phone", bindPhone).commit();
	}
	
	// 当前是否必须绑定手机
	public String getUserNeedBindPhone(){
		return prefs.getString("sp_user_need_bind_phone", "");
	}

	public void setUserNeedBindPhone(String needBindPhone){
		prefs.edit().putString("sp_user_need_bind_phone", needBindPhone).commit();
	}
	
}
