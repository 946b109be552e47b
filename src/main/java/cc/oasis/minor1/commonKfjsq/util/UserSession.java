/*
 * Keeps the signed-in user's state in a lazily created singleton that mirrors preference keys in
 * memory. Setters update a field and usually write it through VpnUtils. Getters reload a field
 * from storage only when it looks unset (zero, negative, empty or too short), so after a setter
 * that skips persisting a zero or empty value, the next get brings back the stored value. VIP
 * checks combine the cached group name, the stored VIP end time and the stored VipGroups JSON
 * list, and account lookups scan the stored Bound list by account type. A request-mark map,
 * together with updateMarkTime, lets callers detect a repeated submission within the same mark
 * period.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.content.Context;
import android.text.TextUtils;

import cc.oasis.minor1.KfjsqApplication;
import cc.oasis.minor1.KfjsqEntity.Bound;
import cc.oasis.minor1.KfjsqEntity.VipGroups;
import cc.oasis.minor1.commonKfjsq.ServerApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户会话
 * 保存登录用户的状态信息、权限信息
 * <p/>
 */
public class UserSession
{

	private static UserSession instance;

	/**
	 * 登录状态值
	 */
	public static final int LOGIN_STATE_NONE = 0;
	/**
	 * getLoginState treats 0 (NONE) as "not yet loaded". isLoggedIn treats only 1 (LOGGED_OUT) as
	 * a definite logout.
	 */
	public static final int LOGIN_STATE_LOGGED_OUT = 1;
	public static final int LOGIN_STATE_LOGGED_IN = 2;
	public static final int LOGIN_STATE_GUEST = 3;

	private UserSession()
	{
	}

	private String tag = UserSession.class.getSimpleName();

	/**
	 * 用户账号信息
	 */
	private List<Bound> accountList;

	private String dynamicHost;

	/**
	 * VIP 分组信息
	 */
	private List<VipGroups> vipGroups;

	/**
	 * Both category keys are read and written through the application instance, not a caller's
	 * context.
	 */
	private final String vipCategoryKey = "key_goods_category_vip";
	private final String svipCategoryKey = "key_goods_category_svip";

	/**
	 * 默认的服务器域名
	 */
	public static String defaultHost = "https://ws.service.example/";

	// 开发环境的域名是
	public static String devHost = "https://devws.service.example/";

	/**
	 * 用来处理重复提交的数据
	 */
	private Map<String, Long> requestMarks = new HashMap<String, Long>();

	/**
	 * Stamp copied into requestMarks by markRequest. isSameMarkAs compares stored stamps against
	 * it.
	 */
	private long lastMarkTime;

	/**
	 * A value of 0 means "not cached", so the next getLoginState reads storage.
	 */
	private int loginState;

	private long userId = 0L;

	private String token;

	private String userPass;

	private long vipGroupId;
	private String vipGroupName = "";

	private int loginType;

	/**
	 * 最后一次权限数据的更新时间
	 */
	private long authorityUpdateTime;
	/**
	 * VIP 商品的分类ID
	 */
	private long vipCategoryId;
	/**
	 * SVIP 商品的分类ID
	 */
	private long svipCategoryId;

	/**
	 * VIP 商品分类ID，-1 表示尚未读取
	 */
	private long vipGoodsCategoryId = -1;

	/**
	 * Created on the first call and then reused, so every caller shares the same cached fields.
	 */
	public static UserSession getInstance()
	{
		if (instance == null)
		{
			instance = new UserSession();
		}
		return instance;
	}

	/**
	 * Returns true only for a mark recorded since the last updateMarkTime. For example,
	 * updateMarkTime at T, then markRequest("pay") stores T, so isSameMarkAs("pay") is true until
	 * updateMarkTime sets a new T2.
	 */
	public boolean isSameMarkAs(String mark)
	{
		if (TextUtils.isEmpty(mark))
		{
			return false;
		}
		// return true 表示重复提交
		return requestMarks.containsKey(mark) && lastMarkTime == requestMarks.get(mark);
	}

	/**
	 * The group name is checked first. "speedin_con_year" counts as VIP through its prefix even
	 * with no end time; otherwise the stored end time must lie in the future.
	 */
	public boolean isVip(Context context)
	{
		String vipGroupName = getVipGroupName(context);
		if (!TextUtils.isEmpty(vipGroupName) && (
				"speedin_vip".equals(vipGroupName) || "speedin_svip".equals(vipGroupName) ||
						vipGroupName.contains("speedin_con_")
		)
				)
		{
			return true;
		}
		else
		{
			long vipTime = 0;
			// The end time is compared with currentTimeMillis, so end = now + 1000 still counts as
			// VIP and end = 0 does not.
			vipTime = VpnUtils.getLong(context, "user_vip_end_time", 0);
			long now = System.currentTimeMillis();
			long toVip = vipTime - now;
			// >0 则 表示是vip 用户
			return toVip > 0;
		}
	}

	public void markRequest(String tag)
	{
		// Calling this before any updateMarkTime stores 0, which matches the initial lastMarkTime.
		requestMarks.put(tag, lastMarkTime);
	}

	public void setAccountList(Context context, List<Bound> accountList)
	{
		this.accountList = accountList;
		// The list is saved as JSON, and getAccountList reloads it from there whenever the cached
		// list is null or empty.
		VpnUtils.putString(context, "user_account_List", JsonUtil.toJson2(this.accountList));
	}

	public void setLoginState(Context context, int loginState)
	{
		this.loginState = loginState;
		VpnUtils.putInt(context, "KEY_USER_LOGIN_STATE", loginState);
	}

	public void setLoginType(Context context, int loginType)
	{
		VpnUtils.putInt(context, "login_type", loginType);
		this.loginType = loginType;
	}

	/**
	 * Stores how the user signed in under "login_method", where the login, register and home
	 * screens read it to choose the binding to ask for (2 is the default there).
	 */
	public void setLoginMethod(Context context, int loginMethod)
	{
		VpnUtils.putInt(context, "login_method", loginMethod);
	}

	/**
	 * 设置SVIP的分类ID，全局缓存和持久化数据双重保存
	 *
	 * @param svipCategoryId
	 */
	public void setSvipCategoryId(long svipCategoryId)
	{
		this.svipCategoryId = svipCategoryId;
		VpnUtils.putLong(KfjsqApplication.getInstance(), svipCategoryKey, svipCategoryId);
	}

	public void setDynamicHost(Context context, String dynamicHost)
	{
		// An empty host is ignored, so the previous memory and stored host stay. A new host also
		// triggers refreshDnsHosts.
		if (!TextUtils.isEmpty(dynamicHost))
		{
			this.dynamicHost = dynamicHost;
			VpnUtils.putString(context, "server_dynamic_host", dynamicHost);
			// 刷新一下 域名记录
			new ServerApi().refreshDnsHosts(context);
		}
	}

	/**
	 * 设置登陆用户的 token，并做持久化保存
	 *
	 * @param token
	 */
	public void setToken(Context context, String token)
	{
		// Only tokens longer than five characters are persisted. getToken reloads when the cached
		// token is shorter than five, so a five-character token lives only in memory.
		if (token != null && token.length() > 5)
		{
			VpnUtils.putString(context, "login_token", token);
		}
		this.token = token;
	}

	public void setVipGroup(Context context, long vipGroupId, String vipGroupName)
	{
		// Written unconditionally, even 0 and "", which is how clearLoginData wipes the stored
		// group.
		this.vipGroupId = vipGroupId;
		this.vipGroupName = vipGroupName;
		VpnUtils.putLong(context, "user_vip_group_id", vipGroupId);
		VpnUtils.putString(context, "user_vip_group_name", this.vipGroupName);
	}

	public void setUserId(Context context, long userId)
	{
		// A non-positive id updates only the field, and getUserId then reloads the stored id.
		if (userId > 0)
		{
			VpnUtils.putLong(context, "login_user_id", userId);
		}
		this.userId = userId;
	}

	/**
	 * 用户密码 同样 做持久化保存
	 *
	 * @param context
	 * @param userPass
	 */
	public void setUserPass(Context context, String userPass)
	{
		// The password is stored encrypted, and getUserPass decodes it through decodeStoredPass.
		if (!TextUtils.isEmpty(userPass))
		{
			VpnUtils.putString(context, "login_user_pass", VpnUtils.encryptString(userPass, false));
		}
		this.userPass = userPass;
	}

	/**
	 * Returns the decrypted text. If decryption throws or yields empty, it returns the stored
	 * string unchanged, so a value that does not decrypt is still usable.
	 */
	private static String decodeStoredPass(String stored)
	{
		if (TextUtils.isEmpty(stored))
		{
			return stored;
		}
		try
		{
			String pass = VpnUtils.decryptString(stored, false);
			return TextUtils.isEmpty(pass) ? stored : pass;
		}
		catch (Exception e)
		{
			return stored;
		}
	}

	/**
	 * 设置上一次 权限数据的更新时间
	 *
	 * @param authorityUpdateTime
	 */
	public void setAuthorityUpdateTime(long authorityUpdateTime)
	{
		// Memory only. getAuthorityUpdateTime reloads from "next_time_authority_update" whenever
		// this is 0 or less.
		this.authorityUpdateTime = authorityUpdateTime;
	}

	/**
	 * 设置VIP的分类ID，全局缓存和持久化数据双重保存
	 *
	 * @param vipCategoryId
	 */
	public void setVipCategoryId(long vipCategoryId)
	{
		this.vipCategoryId = vipCategoryId;
		VpnUtils.putLong(KfjsqApplication.getInstance(), vipCategoryKey, vipCategoryId);
	}

	public void setVipGroups(Context context, List<VipGroups> vipGroups)
	{
		this.vipGroups = vipGroups;
		// A null or empty list stores "", so getVipGroups finds nothing to reload.
		if (vipGroups != null && vipGroups.size() > 0)
		{
			String vipGroupsJson = JsonUtil.toJson2(vipGroups);
			LogUtil2.debug(tag, "========setVipGroups=========== " + vipGroupsJson);
			VpnUtils.putString(context, "user_vip_groups", vipGroupsJson);
		}
		else
		{
			LogUtil2.debug(tag, "========setVipGroups=========== null");
			VpnUtils.putString(context, "user_vip_groups", "");
		}
	}

	public void setVipGoodsCategoryId(Context context, long vipGoodsCategoryId)
	{
		this.vipGoodsCategoryId = vipGoodsCategoryId;
		// Persisted as given. getVipGoodsCategoryId uses -1 as its "not loaded" marker.
		VpnUtils.putLong(context, "vip_goods_category_id", vipGoodsCategoryId);
	}

	public List<Bound> getAccountList(Context context)
	{
		if (accountList == null || accountList.size() <= 0)
		{
			String accountListJson = VpnUtils.getString(context, "user_account_List", "");
			if (!TextUtils.isEmpty(accountListJson))
			{
				accountList = JsonUtil.jsonToList(accountListJson, Bound[].class);
			}
		}
		return accountList;
	}

	/**
	 * 用于判断 用户当前所属的是 什么 vip——groupid
	 *
	 * @param context
	 * @return
	 */
	public VipGroups getCurrentVipGroup(Context context)
	{
		// Both calls are made for their side effect of filling the cached fields. A group matches
		// on groupId equal to the cached vipGroupId.
		getVipGroups(context);
		getVipGroupId(context);
		if (vipGroups != null && vipGroups.size() > 0)
		{
			for (VipGroups groups : vipGroups)
			{
				if (groups.getGroupId() == vipGroupId)
				{
					return groups;
				}
			}
			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * 获取用当前连续包年VIP数据
	 *
	 * @param context
	 * @return
	 */
	public VipGroups getContinuousVipGroup(Context context)
	{
		// Returns the first group whose name contains "speedin_con_", the same prefix isVip
		// accepts.
		List<VipGroups> vipGroups = getVipGroups(context);
		if (vipGroups != null && vipGroups.size() > 0)
		{
			for (VipGroups groups : vipGroups)
			{
				if (!TextUtils.isEmpty(groups.getGroupName()) && groups.getGroupName()
						.contains("speedin_con_"))
				{
					return groups;
				}
			}
			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * 获取用户的邮箱账号
	 *
	 * @param context
	 * @return
	 */
	public String getEmailAccount(Context context)
	{
		List<Bound> accountList = getAccountList(context);
		if (accountList != null && accountList.size() > 0)
		{
			for (Bound bound : accountList)
			{
				// Account type 4 is the email binding. The first match is returned, and null if
				// there is none or no list.
				if (bound.getAccountType() == 4)
				{
					return bound.getAccount();
				}
			}
			// 如果没有的话就返回null
			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * 获取登用户登录类型相应的account
	 *
	 * @param context
	 * @return
	 */
	public String getLoginTypeAccount(Context context)
	{
		List<Bound> accountList = getAccountList(context);
		if (accountList != null && accountList.size() > 0)
		{
			for (Bound bound : accountList)
			{
				if (bound.getAccountType() == loginType)
				{
					return bound.getAccount();
				}
			}
			// 如果没有的话就返回null
			return null;
		}
		else
		{
			return null;
		}
	}

	public int getLoginState(Context context)
	{
		// 0 is also the stored default, so a never-set state keeps rereading storage and returns
		// 0.
		if (loginState == 0)
		{
			loginState = VpnUtils.getInt(context, "KEY_USER_LOGIN_STATE", 0);
		}

		return loginState;
	}

	public int getLoginType(Context context)
	{
		if (loginType == 0)
		{
			loginType = VpnUtils.getInt(context, "login_type", 0);
		}
		return loginType;
	}

	/**
	 * 获取上一次 权限数据的更新时间
	 *
	 * @param context
	 * @return
	 */
	public long getAuthorityUpdateTime(Context context)
	{
		// Reloads from storage only while the cached time is 0 or less.
		if (authorityUpdateTime <= 0)
		{
			authorityUpdateTime = VpnUtils.getLong(context, "next_time_authority_update", 0);
		}
		return authorityUpdateTime;
	}

	/**
	 * 获取用户的手机号
	 *
	 * @param context
	 * @return
	 */
	public String getPhoneAccount(Context context)
	{
		List<Bound> accountList = getAccountList(context);
		if (accountList != null && accountList.size() > 0)
		{
			for (Bound bound : accountList)
			{
				if (bound.getAccountType() == 3)
				{
					return bound.getAccount();
				}
			}
			// 如果没有的话就返回null
			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * 获取SVIP的商品的分类ID
	 */
	public long getSvipCategoryId()
	{
		if (svipCategoryId <= 0)
		{
			svipCategoryId = VpnUtils.getLong(KfjsqApplication.getInstance(), svipCategoryKey, 0);
		}
		return svipCategoryId;
	}

	/**
	 * 获取服务器域名，没有动态域名时使用默认域名
	 */
	public String getDynamicHost(Context context)
	{
		// Resolution order is the cached field, then the stored host, then the debug or release
		// default from LogUtil2.isDebugMode.
		if (TextUtils.isEmpty(dynamicHost))
		{
			dynamicHost = VpnUtils.getString(context, "server_dynamic_host", "");
		}

		if (TextUtils.isEmpty(dynamicHost))
		{
			if (LogUtil2.isDebugMode())
			{
				return devHost;
			}
			else
			{
				return defaultHost;
			}
		}
		else
		{
			return dynamicHost;
		}

	}

	public VipGroups getSvipGroup(Context context)
	{
		List<VipGroups> vipGroups = getVipGroups(context);
		if (vipGroups != null && vipGroups.size() > 0)
		{
			for (VipGroups groups : vipGroups)
			{
				// This is an exact name match that ignores case, unlike the prefix match used for
				// continuous groups.
				if (!TextUtils.isEmpty(groups.getGroupName()) && groups.getGroupName()
						.equalsIgnoreCase("speedin_svip"))
				{
					return groups;
				}
			}
			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * 获取用户的普通会员(speedin_common)分组数据
	 *
	 * @param context
	 * @return
	 */
	public VipGroups getCommonVipGroup(Context context)
	{
		List<VipGroups> vipGroups = getVipGroups(context);
		if (vipGroups != null && vipGroups.size() > 0)
		{
			for (VipGroups groups : vipGroups)
			{
				if (!TextUtils.isEmpty(groups.getGroupName()) && groups.getGroupName()
						.equalsIgnoreCase("speedin_common"))
				{
					return groups;
				}
			}
		}
		return null;
	}

	public String getToken(Context context)
	{
		// Reloads from storage when the cached token is null or shorter than five characters.
		if (token == null || token.length() < 5)
		{
			token = VpnUtils.getString(context, "login_token", "");
		}
		return token;
	}

	public long getVipGroupId(Context context)
	{
		if (vipGroupId == 0)
		{
			vipGroupId = VpnUtils.getLong(context, "user_vip_group_id", 0);
		}
		return vipGroupId;
	}

	public String getVipGroupName(Context context)
	{
		if (TextUtils.isEmpty(vipGroupName))
		{
			vipGroupName = VpnUtils.getString(context, "user_vip_group_name", "");
		}
		return vipGroupName;
	}

	public long getUserId(Context context)
	{
		// A non-positive cached id triggers a reload, and a missing key gives 0, which isLoggedIn
		// reads as logged out.
		if (userId <= 0)
		{
			userId = VpnUtils.getLong(context, "login_user_id", 0);
			LogUtil2.debug(tag, "数据库中读取userid=" + userId);
		}
		LogUtil2.debug(tag, "缓存总读取userid=" + userId);
		return userId;
	}

	public String getUserName(Context context)
	{
		List<Bound> accountList = getAccountList(context);
		if (accountList != null && accountList.size() > 0)
		{
			int loginType = getLoginType(context);
			LogUtil2.debug(tag, "getUserNameStr 登录类型是 " + loginType);
			// Login type 10 is looked up as the phone binding (3). For example, type 10 finds the
			// type-3 Bound and returns its formatted account.
			if (loginType == 10)
			{
				loginType = 3;
			}
			for (Bound bound : accountList)
			{
				// Type 4 returns the raw account, 3 the formatted one, and 2 or 5 the nickname. A
				// match of any other type is skipped.
				if (bound.getAccountType() == loginType)
				{
					if (loginType == 4)
					{
						return bound.getAccount();
					}
					else if (loginType == 3)
					{
						return VpnUtils.formatAccount(bound.getAccount());
					}
					else if (loginType == 2 || loginType == 5)
					{
						return bound.getNickname();
					}
				}
			}
			// 如果没有的话就返回null
			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * The account the user logged in with, kept with the login form's remembered account.
	 */
	public void saveAccount(Context context, String account)
	{
		VpnUtils.putString(context, "KEY_USER_LOGIN_ACCOUNT", account);
	}

	public String getAccount(Context context)
	{
		return VpnUtils.getString(context, "KEY_USER_LOGIN_ACCOUNT", "");
	}

	public String getUserPass(Context context)
	{
		// Reloads and decodes the stored value when the cached password is empty or shorter than
		// six characters.
		if (TextUtils.isEmpty(userPass) || userPass.length() < 6)
		{
			userPass = decodeStoredPass(VpnUtils.getString(context, "login_user_pass", ""));
		}
		return userPass;
	}

	/**
	 * 获取VIP的商品的分类ID
	 */
	public long getVipCategoryId()
	{
		if (vipCategoryId <= 0)
		{
			vipCategoryId = VpnUtils.getLong(KfjsqApplication.getInstance(), vipCategoryKey, 0);
		}
		return vipCategoryId;
	}

	public VipGroups getVipTierGroup(Context context)
	{
		List<VipGroups> vipGroups = getVipGroups(context);
		if (vipGroups != null && vipGroups.size() > 0)
		{
			for (VipGroups groups : vipGroups)
			{
				if (!TextUtils.isEmpty(groups.getGroupName()) && groups.getGroupName()
						.equalsIgnoreCase("speedin_vip"))
				{
					return groups;
				}
			}
			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * 获取vip 分组信息
	 *
	 * @param context
	 * @return
	 */
	public List<VipGroups> getVipGroups(Context context)
	{
		if (vipGroups == null || vipGroups.size() <= 0)
		{
			String vipGroupsStr = VpnUtils.getString(context, "user_vip_groups", "");
			LogUtil2.debug(tag, "getVipGroups = " + vipGroupsStr);
			if (!TextUtils.isEmpty(vipGroupsStr))
			{
				vipGroups = JsonUtil.jsonToList(vipGroupsStr, VipGroups[].class);
			}
		}
		return vipGroups;
	}

	public long getVipGoodsCategoryId(Context context)
	{
		// -1 means "not read yet". After one read the stored value, or -1 if absent, is kept.
		if (vipGoodsCategoryId == -1)
		{
			vipGoodsCategoryId = VpnUtils.getLong(context, "vip_goods_category_id", -1);
		}
		return vipGoodsCategoryId;
	}

	public void updateMarkTime()
	{
		lastMarkTime = System.currentTimeMillis();
	}

	/**
	 * 获取用户登录状态
	 *
	 * @param context
	 * @return
	 */
	public boolean isLoggedIn(Context context)
	{
		// Any state other than LOGGED_OUT, including NONE, counts as logged in when a positive
		// user id is stored.
		int loginState = getLoginState(context);
		// 如果说 状态是未登录 则直接判定为 未登录
		if (LOGIN_STATE_LOGGED_OUT == loginState)
		{
			return false;
		}
		else
		{
			return getUserId(context) > 0;
		}
	}

	/**
	 * 是否有绑定过QQ或微信账号
	 *
	 * @param context
	 * @return
	 */
	public boolean hasQqOrWechatAccount(Context context)
	{
		List<Bound> accountList = getAccountList(context);
		if (accountList != null && accountList.size() > 0)
		{
			for (Bound bound : accountList)
			{
				LogUtil2.debug(tag, " bound.getAccountType() = " + bound.getAccountType() + " bound.getAccount()=" +
						bound.getAccount());
				// Types 2 and 5 are the QQ and WeChat bindings, and the first match ends the scan.
				if (bound.getAccountType() == 2 || bound.getAccountType() == 5)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether a phone number or a QQ / WeChat account is bound, the bindings that satisfy login
	 * method 2.
	 */
	public boolean hasBoundAccount(Context context)
	{
		return !TextUtils.isEmpty(getPhoneAccount(context)) || hasQqOrWechatAccount(context);
	}

	/**
	 * 是否为注册账号（已绑定账号登录）。游客登录的状态为 1，注册账号登录后为 2
	 * (LOGIN_STATE_LOGGED_IN)。
	 */
	public boolean isRegistered(Context context)
	{
		return getLoginState(context) == LOGIN_STATE_LOGGED_IN;
	}

	public boolean isSvip(Context context)
	{
		return "speedin_svip".equalsIgnoreCase(getVipGroupName(context));
	}

	/**
	 * The VIP kind that badges show: 2 for SVIP, 3 for a continuous ("speedin_con_") VIP group, 1
	 * for any other VIP, 0 for none.
	 */
	public int getVipType()
	{
		// SVIP is checked before isVip, so an SVIP name yields 2 whatever the end time. For
		// example, "speedin_con_month" passes isVip by name and yields 3.
		Context context = KfjsqApplication.getInstance();
		if (isSvip(context))
		{
			return 2;
		}
		if (!isVip(context))
		{
			return 0;
		}
		return getVipGroupName(context).contains("speedin_con_") ? 3 : 1;
	}

}
