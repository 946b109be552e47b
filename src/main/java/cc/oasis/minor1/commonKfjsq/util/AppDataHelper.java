/*
 * Turns server responses and device details into stored preference values, mostly through VpnUtils
 * key/value calls, and turns stored values back into objects. Authority, ClientConfig, LoginInfo
 * and PayResource data are spread across separate keys. ConnectParam objects are rebuilt from the
 * JSON that saveVpnAuthority and saveFreeVpnAuthority write, and the free one goes through
 * encryptString and decryptString. Login results are also pushed into the UserSession singleton,
 * which keeps in-memory copies of several of the same keys, so clearLoginData has to reset both.
 * buildRequestParams assembles the device and signature fields for server requests, and the share
 * helpers map between stored integer codes and SHARE_MEDIA values.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.Authority;
import cc.oasis.minor1.KfjsqEntity.ClientConfig;
import cc.oasis.minor1.KfjsqEntity.LoginInfo;
import cc.oasis.minor1.KfjsqEntity.PayResource;
import cc.oasis.minor1.KfjsqEntity.ServerDomain;
import cc.oasis.minor1.R;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.netTest.TestAty;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evtatix.ad.AdsCache;
import com.evtatix.encryption.jni.JNI;
import com.evtatix.inesdk.dto.ConnectParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 应用数据帮助类
 */
public class AppDataHelper
{

	/**
	 * Log tag used by every LogUtil2.debug call in this class.
	 */
	private static String tag = "f";

	public AppDataHelper()
	{
	}

	/**
	 * 清空登录相关信息
	 *
	 * @param context
	 */
	public static void clearLoginData(Context context)
	{
		// With a null context the whole reset is skipped and nothing is cleared.
		if (context != null)
		{
			// The raw keys are written before the UserSession calls because those setters skip
			// persisting zero or empty values; without these writes the old token, user id and
			// password would stay in storage.
			VpnUtils.putString(context, "login_token", "");
			VpnUtils.putLong(context, "login_user_id", 0);
			VpnUtils.putString(context, "login_user_pass", "");
			VpnUtils.putString(context, "login_account", "");

			// The setters reset UserSession's cached fields. Its getters reload from storage only
			// when a field looks unset, so this pairs with the raw writes above to make both
			// layers empty.
			UserSession userSession = UserSession.getInstance();
			userSession.setVipGroup(context, 0L, "");
			userSession.setVipGroups(context, null);
			userSession.setUserId(context, 0);
			userSession.setToken(context, "");
			userSession.setAuthorityUpdateTime(0L);
			userSession.setUserPass(context, "");
			// State 0 is LOGIN_STATE_NONE. getLoginState treats 0 as "not loaded" and rereads
			// KEY_USER_LOGIN_STATE, which setLoginState has just set to 0 too.
			userSession.setLoginState(context, 0);
			// 登录类型设置为 未登录 类型
			userSession.setLoginType(context, 0);
			//未读 消息类型
			VpnUtils.putInt(context, "unread_count", 0);
			VpnUtils.putLong(context, "next_check_in_time", 0);
			VpnUtils.putLong(context, "user_vip_end_time", 0);
			VpnUtils.putString(context, "vpn_authority_info", "");
			VpnUtils.putString(context, "key_user_property_list", "");
			//兑换计数为0
			VpnUtils.putInt(KfjsqApplication.getInstance(), "use_cash_count", 0);
			VpnUtils.putInt(KfjsqApplication.getInstance(), "use_exchange_count", 0);
			// 清空测速 点击缓存
			TestAty.clearSpeedCache(context);
		}
	}

	/**
	 * Reads the value written by saveFreeVpnAuthority, decrypts it and parses the JSON. It returns
	 * null for a null context or when nothing has been stored.
	 */
	public static ConnectParam getFreeVpnConnectParam(Context context)
	{
		if (context == null)
		{
			return null;
		}
		String vpnAuthorInfo = VpnUtils.getString(context, "free_vpn_authority_info", "");

		if (TextUtils.isEmpty(vpnAuthorInfo))
		{
			return null;
		}
		else
		{
			// The flag must match the one saveFreeVpnAuthority passes to encryptString, or the
			// JSON will not parse.
			vpnAuthorInfo = VpnUtils.decryptString(vpnAuthorInfo, false);
			return JsonUtil.fromJsonToObject(vpnAuthorInfo, ConnectParam.class);
		}
	}

	/**
	 * 将系统存储的平台类型 转换为 分享类型
	 *
	 * @param shareMediaType
	 * @return
	 */
	public static SHARE_MEDIA toShareMedia(int shareMediaType)
	{
		SHARE_MEDIA shareMedia = null;
		// Only codes 2, 5, 6 and 7 map to a platform, and any other code returns null.
		// getShareMediaType is the reverse mapping, so 5 gives WEIXIN and WEIXIN gives 5 back.
		switch (shareMediaType)
		{
			case 2:
			{
				shareMedia = SHARE_MEDIA.QQ;
				break;
			}
			case 5:
			{
				shareMedia = SHARE_MEDIA.WEIXIN;
				break;
			}
			case 6:
			{
				shareMedia = SHARE_MEDIA.GOOGLEPLUS;
				break;
			}
			case 7:
			{
				shareMedia = SHARE_MEDIA.FACEBOOK;
				break;
			}
			default:
				break;
		}
		return shareMedia;
	}

	/**
	 * Reads the plain, unencrypted JSON written by saveVpnAuthority. Unlike the free variant, this
	 * method has no null-context check.
	 */
	public static ConnectParam getVpnConnectParam(Context context)
	{
		String vpnAuthorInfo = VpnUtils.getString(context, "vpn_authority_info", "");
		// Only the length is logged, not the stored token and key.
		LogUtil2.debug(tag, "存储的author length=" + (TextUtils.isEmpty(vpnAuthorInfo) ? 0 : vpnAuthorInfo.length()));

		if (TextUtils.isEmpty(vpnAuthorInfo))
		{
			return null;
		}
		else
		{
			return JsonUtil.fromJsonToObject(vpnAuthorInfo, ConnectParam.class);
		}
	}

	/**
	 * 判断当前的授权信息是否有效
	 *
	 * @param connectParam
	 * @return
	 */
	public static boolean isConnectParamValid(ConnectParam connectParam)
	{
		// Both the token and the authKey must be non-empty. A ConnectParam saved from an Authority
		// with no token therefore counts as invalid.
		if (connectParam == null || TextUtils.isEmpty(connectParam.getToken()) || TextUtils
				.isEmpty(connectParam.getAuthKey()))
		{
			return false;
		}

		return true;
	}

	/**
	 * 创建请求服务器的请求参数
	 *
	 * @return
	 */
	public static Map<String, Object> buildRequestParams(Context context)
	{
		// The timestamp is taken once and reused for both "time" and "verify", so the two fields
		// sent with a request describe the same moment.
		String timestamp = DeviceInfo.getTimestamp();
		Map<String, Object> params = new HashMap<>();
		params.put("oaid", KfjsqApplication.oaid);
		params.put("imei", "");//停用此项
		String mac = DeviceInfo.getDeviceMark(context);
		params.put("mac", mac);
		params.put("os", "ANDROID");//OS类型
		String osVersion = DeviceInfo.getOsVersion(context);
		params.put("osVersion", osVersion);//操作系统版本
		String deviceType = DeviceInfo.getDeviceModel();
		params.put("deviceType", deviceType);
		String clientVersion = VpnUtils.getClientVersion(context);
		params.put("clientVersion", clientVersion);
		// The channel comes from the manifest meta-data, and the fixed code is used when that
		// entry is absent.
		String channel = AppInfoUtils.getMetaDataString(context, "UMENG_CHANNEL", "100000000");
		params.put("promoPlatformCode", channel);

		String manufacture = DeviceInfo.getDeviceManufacturer();
		params.put("manufacture", manufacture); //设备生产厂商
		params.put("time", timestamp);
		// The verify code is derived from the same mac and timestamp values sent in "mac" and
		// "time".
		params.put("verify", JNI.getInstance().getVerifyCode(mac, timestamp));
		params.put("Signature", JNI.getInstance().getKeyHash(context));
		params.put("certification", JNI.getInstance().getCertification(context));
		params.put("packageName", context.getPackageName());
		params.put("lang", VpnUtils.getLanguage(context));//语言
		params.put("edition", "INTERNATIONAL");
		params.put("nonce", ServerApi.randomNonce());
		// google adId
		String googleAdId = DeviceInfo.getAdvertisingId(context);
		params.put("gaId", googleAdId);
		LogUtil2.debug(tag, "===1====googleAdId======" + googleAdId);
		String androidId = DeviceInfo.getStoredAndroidId(context, 4);
		params.put("androidId", androidId);
		LogUtil2.debug(tag, "====2===androidId======" + androidId);

		// 设备ID 依次取 google adId、androidId、mac
		String deviceId;
		// The first non-empty value wins. For example, an empty gaId with androidId "abc" gives
		// deviceId "abc", and if all three are empty it is "".
		if (googleAdId != null && googleAdId.length() > 0)
		{
			deviceId = googleAdId;
		}
		else if (androidId != null && androidId.length() > 0)
		{
			deviceId = androidId;
		}
		else if (mac != null && mac.length() > 0)
		{
			deviceId = mac;
		}
		else
		{
			deviceId = "";
		}
		params.put("deviceId", deviceId);
		return params;
	}

	/**
	 * 持久化保存 可用的 连接权限
	 *
	 * @param context
	 * @param authority
	 */
	public static void saveVpnAuthority(Context context, Authority authority)
	{

		// 1. 保存authority  数据到 持久化中去
		if (authority != null)
		{
			// Only authKey and token are copied. A null authority writes nothing and leaves any
			// earlier value in place.
			ConnectParam params = new ConnectParam();
			params.setAuthKey(authority.getAuthKey());
			params.setToken(authority.getToken());

			String vpnAuthorities = JsonUtil.toJson2(params);
			VpnUtils.putString(context, "vpn_authority_info", vpnAuthorities);
		}
	}

	/**
	 * 保存客户端配置数据
	 *
	 * @param context
	 */
	public static void saveClientConfig(Context context, ClientConfig config)
	{
		// Both arguments are checked. Each field below is handled independently, so a partial
		// config updates only what it carries.
		if (context != null && config != null)
		{
			// 5. 保存服务器配置的 登录方式
			String loginMethods = config.getLoginMethod();
			// login_method_conf is overwritten only by a non-empty value, so a config without it
			// keeps the previous setting.
			if (!TextUtils.isEmpty(loginMethods))
			{
				LogUtil2.debug(tag, "存储到本地的 服务器配置信息 = " + loginMethods);
				VpnUtils.putString(context, "login_method_conf", loginMethods);
			}

			// 6. 保存 客户端的配置
			String customServiceNumber = config.getCustomServiceQQGroup();
			String groupNumKey = config.getCustomServiceQQGroupKey();
			String payWayOrder = config.getPayPlatforms();
			String qqNumber = config.getCustomServiceQQ();

			// These four keys are rewritten on every call, with a null field stored as "", unlike
			// the conditional keys further down.
			VpnUtils.putString(context, "qq_group_num_qq", customServiceNumber == null ? "" : customServiceNumber);
			VpnUtils.putString(context, "qq_group_num_key", groupNumKey == null ? "" : groupNumKey);
			VpnUtils.putString(context, "qq_custom_qq", qqNumber == null ? "" : qqNumber);
			VpnUtils.putString(context, "pay_way_order", payWayOrder == null ? "" : payWayOrder);

			String url2 = config.getOpenVPNProbeUrl();
			VpnUtils.putString(context, "speed_url_2", url2 == null ? "" : url2); // 测速地址 2


			int vipNumber = config.getAutoConnectionLinesVip();
			int freeNumber = config.getAutoConnectionLinesFree();
			int cycleTime = config.getLineSpeedCheckPeriod();
			int autoConnectionLinesFast = config.getAutoConnectionLinesFast();

			// Non-positive values fall back to defaults: 0 VIP lines becomes 1, a period of 0
			// becomes 3600, and 0 fast lines becomes 3. The group mode and AutoChoseTestUnSelected
			// are stored as received.
			VpnUtils.putInt(context, "autoConnectionLinesVip", vipNumber <= 0 ? 1 : vipNumber); //VIP 线路选择个数
			VpnUtils.putInt(context, "autoConnectionLinesFree", freeNumber <= 0 ? 1 : freeNumber); //免费 线路选择个数
			VpnUtils.putInt(context, "lineSpeedCheckPeriod", cycleTime <= 0 ? 3600 : cycleTime); //测速频率
			VpnUtils.putInt(context, "autoConnectionLinesGroup", config.getAutoConnectionLinesGroup()); //选择节点模式
			VpnUtils.putInt(context, "AutoChoseTestUnSelected", config.getAutoChoseTestUnSelected());
			VpnUtils.putInt(context, "autoConnectionLinesFast", autoConnectionLinesFast <= 0 ? 3 : autoConnectionLinesFast);

			// 7.黑名单数据的更新
			if (!TextUtils.isEmpty(config.getMonitor()))
			{
				// Each monitor list replaces its stored copy only when the config carries a
				// non-empty value.
				String black_list_json = config.getMonitor();
				LogUtil2.debug(tag, "black_list_json = " + black_list_json);
				VpnUtils.putString(context, "monitor_list_info", black_list_json);
			}
			if (!TextUtils.isEmpty(config.getMonitorUser()))
			{
				String black_list_user_json = config.getMonitorUser();
				LogUtil2.debug(tag, "black_list_user_json = " + black_list_user_json);
				VpnUtils.putString(context, "monitor_list_info_user", black_list_user_json);
			}
			if (!TextUtils.isEmpty(config.getMonitorSoft()))
			{
				String black_list_app_json = config.getMonitorSoft();
				LogUtil2.debug(tag, "black_list_app_json = " + black_list_app_json);
				VpnUtils.putString(context, "monitor_list_info_app", black_list_app_json);
			}
			// 存储VIP加速QQ群
			if (!TextUtils.isEmpty(config.getVideoServiceQQGroup()) && !TextUtils
					.isEmpty(config.getVideoServiceQQGroupKey()))
			{
				// The video group and its key are stored only as a pair, so one is never updated
				// without the other.
				String customServiceNumber_vip = config.getVideoServiceQQGroup();
				String groupNumKey_vip = config.getVideoServiceQQGroupKey();

				VpnUtils.putString(context, "qq_group_num_video_qq", customServiceNumber_vip);
				VpnUtils.putString(context, "qq_group_num_video_key", groupNumKey_vip);
			}

			String domain = config.getDomain();
			// 如果在 客户端配置中找到了新的 域名 	需要 保存这个域名信息
			if (!TextUtils.isEmpty(domain))
			{
				// The domain field is itself a JSON string. Only its ws entry is used, and
				// setDynamicHost also refreshes the DNS host records.
				ServerDomain serverDomain = JsonUtil.fromJsonToObject(domain, ServerDomain.class);
				if (serverDomain != null && !TextUtils.isEmpty(serverDomain.getWs()))
				{
					UserSession.getInstance().setDynamicHost(context, serverDomain.getWs());
				}
			}

			/**
			 * 保存VIP商品的分类ID
			 *
			 * 多个分类ID 用 "|" 分隔
			 */
			String vipGoodsCategoryIds = config.getVIPGoodsCategoryIds();
			if (!TextUtils.isEmpty(vipGoodsCategoryIds))
			{
				List<Long> vipGoodsCategoryIdList = new ArrayList<>();
				// The split is on a literal "|". For example, "12|abc|0|7" becomes [12, 7],
				// because unparsable parts become 0 and non-positive ids are dropped.
				String[] categoryIdArray = vipGoodsCategoryIds.split("\\|");
				for (int index = 0; index < categoryIdArray.length; index++)
				{
					Long id;
					try
					{
						id = Long.valueOf(categoryIdArray[index]);
					}
					catch (Exception e)
					{
						id = 0L;
					}
					if (id != null && id > 0)
					{
						vipGoodsCategoryIdList.add(id);
					}
				}
				// The list is stored as JSON only when at least one valid id is left. Otherwise
				// the earlier value is kept.
				if (vipGoodsCategoryIdList.size() > 0)
				{
					VpnUtils.putString(context, "key_vip_goods_category",
							JsonUtil.toJson2(vipGoodsCategoryIdList)
					);
				}
			}
			/**
			 * 设置 AppsFlyer 使用比例
			 */
			setAppsFlyerSwitch(context, config.getAF_MAJOR());

			/**
			 * 包名 list
			 */
			String appList = config.getAppList();
			// The package list is stored only when it is longer than four characters. Shorter or
			// empty values keep the earlier list.
			if (!TextUtils.isEmpty(appList) && appList.length() > 4)
			{
				VpnUtils.putString(context, "key_package_name_list", appList);
			}

		}
	}

	/**
	 * 加密后持久化保存免费连接信息
	 *
	 * @param context
	 * @param authority
	 */
	public static ConnectParam saveFreeVpnAuthority(Context context, Authority authority)
	{
		// 1. 保存authority  数据到 持久化中去
		ConnectParam params = new ConnectParam();
		// A ConnectParam is always returned. It stays empty when the authority is null or lacks
		// either field, and storage is written only when both fields are present.
		if (authority != null)
		{
			if (!TextUtils.isEmpty(authority.getAuthKey()) && !TextUtils.isEmpty(authority.getToken()))
			{
				params.setAuthKey(authority.getAuthKey());
				params.setToken(authority.getToken());
				String freeVpnAuthority = JsonUtil.toJson2(params);
				if (!TextUtils.isEmpty(freeVpnAuthority))
				{
					// The value is encrypted before storing, and getFreeVpnConnectParam reverses
					// this with the same flag.
					freeVpnAuthority = VpnUtils.encryptString(freeVpnAuthority, false);
					VpnUtils.putString(context, "free_vpn_authority_info", freeVpnAuthority);
				}

			}
		}
		return params;
	}

	/**
	 * 保存支付的 资源数据
	 *
	 * @param context
	 * @param resource
	 */
	public static void savePayResource(Context context, PayResource resource)
	{
		// The update time is stamped for any non-null resource, even one whose fields are all
		// empty. Each key is encrypted and replaced only when its field is present.
		if (resource != null)
		{
			VpnUtils.putLong(context, "key_pay_resource_update", System.currentTimeMillis());
			if (!TextUtils.isEmpty(resource.getClientId()))
			{
				VpnUtils.putString(context, "key_pay_cfg_paypal_id", VpnUtils.encryptString(resource
						.getClientId(), false));
			}
			if (!TextUtils.isEmpty(resource.getPublishKey()))
			{
				VpnUtils.putString(context, "key_pay_stripe_key", VpnUtils.encryptString(resource.getPublishKey(),
						false
				));
			}
			if (!TextUtils.isEmpty(resource.getAppId()))
			{
				VpnUtils.putString(context, "key_pay_we_chat_app_id", VpnUtils.encryptString(resource.getAppId(), false
				));
			}
			if (!TextUtils.isEmpty(resource.getGooglePublicKey()))
			{
				VpnUtils.putString(context, "key_pay_google_public_key", VpnUtils.encryptString(resource
						.getGooglePublicKey(), false
				));
			}

		}
	}

	/**
	 * 存储登录返回的 信息
	 */
	public static void saveLoginInfo(Context context, LoginInfo loginInfo, String passWord)
	{
		// Nothing is stored when the context or loginInfo is null, apart from this log line.
		LogUtil2.debug(tag, "要保存的用于信息：" + loginInfo);
		if (context != null && loginInfo != null)
		{
			// The token is replaced only when non-empty. setToken additionally persists only
			// tokens longer than five characters.
			if (!TextUtils.isEmpty(loginInfo.getToken()))
			{
				UserSession.getInstance().setToken(context, loginInfo.getToken());
			}
			UserSession.getInstance().setVipGroup(context, loginInfo.getGroupId(), loginInfo.getGroupName());
			/**
			 * 2. 存储登陆获取到的VIP过期时间数据
			 */
			AppDataHelper.saveLoginVipInfo(context, loginInfo);
			// setUserPass encrypts before storing. An empty password is not stored, but it does
			// clear the cached field, so the next getUserPass reloads the stored one.
			UserSession.getInstance().setUserPass(context, passWord);
			// AdsCache receives the id and token exactly as the login response gives them, whether
			// or not the token was saved above.
			AdsCache.getInstance().setUserId(loginInfo.getUserId());
			AdsCache.getInstance().setToken(loginInfo.getToken());
		}
	}

	/**
	 * 存储登录返回的vip信息，
	 *
	 * @param context
	 * @param loginInfo
	 */
	public static void saveLoginVipInfo(Context context, LoginInfo loginInfo)
	{
		// user_vip_end_time is overwritten on every call, even with 0, and isVip reads this value.
		if (context != null && loginInfo != null)
		{
			//存储userid
			UserSession.getInstance().setUserId(context, loginInfo.getUserId());
			// 存储结束时间
			VpnUtils.putLong(context, "user_vip_end_time", loginInfo.getVipEndTime());
			// 将最新的VIP 时间按用户保存起来
			if (loginInfo.getVipEndTime() > 0)
			{
				// The key is prefixed with the user id, so id 123 writes "123user_vip_end_time_l".
				// It is written only for a positive end time, so an expired login keeps the last
				// known one.
				VpnUtils.putLong(context, loginInfo.getUserId() + "user_vip_end_time_l", loginInfo
						.getVipEndTime());
			}
			// 存储VIP 分组信息
			UserSession.getInstance().setVipGroups(context, loginInfo.getVipGroups());
		}
	}

	/**
	 * 设置AppsFlyer 使用比例
	 *
	 * @param context
	 * @param afMajor
	 */
	private static void setAppsFlyerSwitch(Context context, int afMajor)
	{
		// rand is 1 to 100, so afMajor acts as a percentage. With 30, rolls of 1 to 30 turn
		// AppsFlyer on. A value of 0 or less never enables it, and 100 or more always does. The
		// value is rolled again on each config save.
		Random random = new Random();
		int rand = random.nextInt(100) + 1;
		if (rand <= afMajor)
		{
			VpnUtils.putInt(context, "apps_flyer_switch", 1);
			// 调用初始化 AppsFlyer
			AppsFlyerHelper.initAppsFlyer(context);
		}
		else
		{
			VpnUtils.putInt(context, "apps_flyer_switch", 2);
		}
	}

	/**
	 * 将分享类型 转换为 系统存储的平台类型
	 *
	 * @param type
	 * @return
	 */
	public static int getShareMediaType(SHARE_MEDIA type)
	{
		// QQ-2 微信-5 GOOGLEPLUS-6 FACEBOOK-7
		switch (type)
		{
			// Any other platform maps to 0, which toShareMedia turns back into null.
			case QQ:
				return 2;
			case WEIXIN:
				return 5;
			case FACEBOOK:
				return 7;
			case GOOGLEPLUS:
			{
				return 6;
			}
			default:
				return 0;
		}
	}

	/**
	 * Uses the same 2, 5, 6, 7 codes, and falls back to the app name string for unknown codes.
	 */
	public static int getShareNameResId(int type)
	{
		// QQ-2 微信-5 GOOGLEPLUS-6 FACEBOOK-7
		switch (type)
		{
			case 2:
				return R.string.ac_qq;
			case 5:
				return R.string.ac_we_chat;
			case 6:
				return R.string.ac_goolge;
			case 7:
				return R.string.ac_facebook;
			default:
				return R.string.app_name;
		}
	}


	/**
	 * 获取当前加速模式
	 */
	public static int getAccelerationMode(Context context)
	{
		// Returns mode 1 when no mode has been stored.
		return VpnUtils.getInt(context, "Acceleration_mode", 1);
	}
}
