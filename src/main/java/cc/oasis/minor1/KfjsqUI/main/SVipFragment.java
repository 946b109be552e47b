/*
 * Shows the super-VIP purchase page: a user card, a login-reward banner, a horizontal goods list,
 * an optional notice bar and a button that places an order. Goods come from a JSON list cached in
 * preferences, and only when that leaves goodsList empty from a background server call whose
 * result reaches the UI thread through VipDataHandler. Placing an order also runs in the
 * background and posts a status code to PayResultHandler, which opens the payment screen on
 * success. Coupon prices load through GoodsListHandler for logged-in users and are cleared for
 * others. The three handlers hold the fragment weakly and read its goodsList, selectedGoods,
 * adapter and messageHelper directly.
 */
package cc.oasis.minor1.KfjsqUI.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.oasis.minor1.BaseFragment;
import cc.oasis.minor1.KfjsqEntity.Goods;
import cc.oasis.minor1.KfjsqEntity.GoodsFields;
import cc.oasis.minor1.KfjsqEntity.OrderFields;
import cc.oasis.minor1.KfjsqEntity.ServerData;
import cc.oasis.minor1.KfjsqEntity.VipGroups;
import cc.oasis.minor1.KfjsqUI.PayKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.shop.OrderListKfjsqActivity;
import cc.oasis.minor1.KfjsqUI.user.login.LoginActivityNew;
import cc.oasis.minor1.R;
import cc.oasis.minor1.adapter.RecycleViewAdapter;
import cc.oasis.minor1.adapter.SpaceItemDecoration;
import cc.oasis.minor1.commonKfjsq.ServerApi;
import cc.oasis.minor1.commonKfjsq.util.DateUtil;
import cc.oasis.minor1.commonKfjsq.util.ToastUtil;
import cc.oasis.minor1.commonKfjsq.util.UserSession;
import cc.oasis.minor1.commonKfjsq.util.VpnUtils;
import cc.oasis.minor1.commonKfjsq.util.DeviceInfo;
import cc.oasis.minor1.commonKfjsq.util.JsonUtil;
import cc.oasis.minor1.commonKfjsq.util.Logger;
import cc.oasis.minor1.commonKfjsq.util.BackgroundExecutor;
import cc.oasis.minor1.viewKfjsq.AppMessageKfjsq;

import cn.tutordata.collection.TutorDataAutoTrackHelper;
import cn.tutordata.collection.TutorDataInstrumented;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SVipFragment extends BaseFragment {

	/**
	 * Passed to the goods-list request; stays 0 when the no-argument constructor is used.
	 */
	private long sourceId;

	/**
	 * Created at the end of initView; loadGoods passes vipDataHandler to its background task and
	 * refreshGoodsPrices passes goodsListHandler to the coupon loader.
	 */
	private VipDataHandler vipDataHandler;
	private GoodsListHandler goodsListHandler;
	/**
	 * Replaced by a new handler on every pay click; the background task reads this field when it
	 * runs and posts to whatever instance it holds then.
	 */
	private PayResultHandler payResultHandler;
	
	private AppMessageKfjsq messageHelper;

	/**
	 * Kept so onResume and onActivityResult can refresh the login-dependent views; it is null
	 * until initView runs, and both helpers that take it return early on null.
	 */
	private View rootView2;
    private LinearLayout noticeLayout;
	private RecycleViewAdapter goodsAdapter;
    /**
     * Shared with the adapter and the handlers; it is always cleared and refilled in place, so the
     * adapter keeps pointing at the same list object.
     */
    private final List<Goods> goodsList = new ArrayList<>();
    private Goods selectedGoods;

    private TextView goodsDescView;

    /**
     * Holds the notice text and visibility set before initView; initView applies them once
     * noticeLayout exists.
     */
    private String noticeText = "";
    private int noticeVisibility = View.GONE;

	private static final int REQUEST_PAY_CODE = 4104;
	private static final int REQUEST_LOGIN = 777;

	public SVipFragment() {
	}

	public SVipFragment(long sourceId) {
		this.sourceId = sourceId;
	}

	@Override
	protected int getLayoutId() {
		Logger.d(tag, "SVIP 初始化VIP页面  8");
		return R.layout.fregment_vip_svip;
	}

	@SuppressLint("UseCompatLoadingForDrawables")
	private void setupRegisterAd(View rootView) {
		if (rootView == null)
			return;
		if (UserSession.getInstance().isLoggedIn(getContext())) {
			rootView.findViewById(R.id.id_register_ad_svip).setVisibility(View.GONE);
		} else {
			ImageView registerAd = (ImageView) rootView.findViewById(R.id.id_register_ad_svip);
			String language = VpnUtils.getLanguage(getContext());
			if("en".equals(language)){
				registerAd.setBackground(getResources().getDrawable(R.drawable.img_login_reward_big_en));
			}else if("zh-tw".equals(language)){
				registerAd.setBackground(getResources().getDrawable(R.drawable.img_login_reward_big_tw));
			}else {
				registerAd.setBackground(getResources().getDrawable(R.drawable.img_login_reward_big));
			}
			registerAd.setVisibility(View.VISIBLE);
			registerAd.setOnClickListener(new View.OnClickListener() {
				@Override
				@TutorDataInstrumented
				public void onClick(View view) {
					startActivityForResult(new Intent(getActivity(), LoginActivityNew.class), REQUEST_LOGIN);
					TutorDataAutoTrackHelper.trackViewOnClick(view);
				}
			});
		}
	}

	@Override
	protected void initView(View rootView, Bundle savedInstanceState) {
		Logger.d(tag, "SVIP 初始化VIP页面  9");
        rootView2 = rootView;
        noticeLayout = rootView.findViewById(R.id.id_jump_notify);
        setNoticeText(noticeText);
        setNoticeVisibility(noticeVisibility);
		refreshUserInfo(rootView2);

		goodsDescView = rootView.findViewById(R.id.id_goods_desc);
		ImageView descIcon = rootView.findViewById(R.id.id_goods_desc_icon);

		setupRegisterAd(rootView2);

		// 超级会员专属优惠
		ImageView privilegeAdView = rootView.findViewById(R.id.id_vip_privilege_ad);
		try {
			if (this.getActivity() != null) {
				// The signature is today's date, so Glide's cache key changes daily and the image
				// is fetched again on the first load of each new day.
				RequestOptions options = new RequestOptions().placeholder(R.drawable.svip_privilege_ad_bg).signature(new ObjectKey(DateUtil.getTodayDate()));
				Glide.with(this.getActivity()).asBitmap().load("https://www.vendor.example/client/mobileSvipAdvantageIntroduce.png").apply(options).into(privilegeAdView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		rootView.findViewById(R.id.id_my_vip_custom_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			@TutorDataInstrumented
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CustomVipIntroduction.class);
				startActivity(intent);
				TutorDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		// 查看历史订单
		rootView.findViewById(R.id.id_view_history_order).setOnClickListener(new View.OnClickListener() {
			@Override
			@TutorDataInstrumented
			public void onClick(View view) {
				// Logged-out users are sent to login without a result code, so the banner and user
				// card are refreshed by onResume rather than onActivityResult.
				if (UserSession.getInstance().isLoggedIn(getContext())) {
					if (getActivity() != null) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), OrderListKfjsqActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(getActivity(), LoginActivityNew.class);
					startActivity(intent);
				}
				TutorDataAutoTrackHelper.trackViewOnClick(view);
			}
		});

		RecyclerView recyclerView = rootView.findViewById(R.id.id_svip_goods_list);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(RecyclerView.HORIZONTAL);
		recyclerView.setLayoutManager(manager);

		int screenWidth = DeviceInfo.getScreenWidth(getActivity());
		messageHelper = new AppMessageKfjsq();
		goodsAdapter = new RecycleViewAdapter(getActivity(), R.layout.item_vip_goods_list_2, goodsList, screenWidth);

		// Spacing of 10dp, converted to pixels for this screen, on the right edge of each item.
		recyclerView.addItemDecoration(new SpaceItemDecoration(DeviceInfo.dp2px(getContext(), 10.0F), SpaceItemDecoration.EDGE_RIGHT));
		recyclerView.setAdapter(goodsAdapter);

		goodsAdapter.setOnItemClickListener(new RecycleViewAdapter.OnGoodsClickListener() {

			@Override
			public void onGoodsClick(View view, int position) {
				// Ignores clicks while the list is empty; otherwise position is used as given to
				// pick the goods that ordering will use.
				if (goodsList.size() <= 0)
					return;

				selectedGoods = goodsList.get(position);
                if (selectedGoods != null) {
					// The description shows only when it has non-blank text; for example "  "
					// becomes empty after trim, so both the text and its icon are hidden.
					if (!TextUtils.isEmpty(selectedGoods.getDesc())
							&& !TextUtils.isEmpty(selectedGoods.getDesc().trim())) {
						goodsDescView.setVisibility(View.VISIBLE);
						descIcon.setVisibility(View.VISIBLE);
						goodsDescView.setText(selectedGoods.getDesc());
					} else {
						goodsDescView.setVisibility(View.GONE);
						descIcon.setVisibility(View.GONE);
					}
                } else {
                    goodsDescView.setVisibility(View.GONE);
                    descIcon.setVisibility(View.GONE);
                }
			}
		});

		rootView.findViewById(R.id.id_select_payment).setOnClickListener(new View.OnClickListener() {
			@Override
			@TutorDataInstrumented
			public void onClick(View view) {
				if (UserSession.getInstance().isLoggedIn(getContext())) {
					// With nothing selected the click only records the tap; selectedGoods is set
					// only when an item is tapped.
					if (selectedGoods != null) {
						messageHelper.showProgress(getActivity());
						payResultHandler = new PayResultHandler(SVipFragment.this);
						BackgroundExecutor.execute(new Runnable() {
							@Override
							public void run() {
								TabVipFragment.trackBuyGoodsDetail(getContext(), selectedGoods);

								long categoryId = UserSession.getInstance().getSvipCategoryId();
								// Runs off the UI thread and maps the response to a code: 1 with
								// the OrderFields when status is 1 and fields exist, 258 when
								// fields are missing, the server status with its message
								// otherwise, and 4097 when the call returns null.
								ServerData<OrderFields> result = new ServerApi().placeOrder(getContext(), selectedGoods, categoryId, "");
								Message message = payResultHandler.obtainMessage();
								if (result != null) {
									if (result.getStatus() == 1) {
										if (result.getFields() != null) {
											message.obj = result.getFields();
											message.what = 1;
										} else {
											message.what = 258;
										}
									} else {
										message.what = result.getStatus();
										message.obj = result.getMsg();
									}
								} else {
									message.what = 4097;
								}
								payResultHandler.sendMessage(message);
							}
						});
					}
				} else {
					startActivity(new Intent(getActivity(), LoginActivityNew.class));
				}
				TutorDataAutoTrackHelper.trackViewOnClick(view);
			}
		});

        // Both handlers are created here, after the adapter exists, because their messages redraw
        // it.
        vipDataHandler = new VipDataHandler(this);
        goodsListHandler = new GoodsListHandler(this);
        loadGoods();
	  }

	/**
	 * Before initView the text is only stored; afterwards empty text is ignored, so the label
	 * keeps its previous value.
	 */
	public void setNoticeText(String text) {
	    if (noticeLayout == null) {
	        noticeText = text;
        } else {
            if (!TextUtils.isEmpty(text)) {
                TextView noticeText = noticeLayout.findViewById(R.id.id_notice_text);
                noticeText.setText(text);
            }
        }
    }

	/**
	 * Buffers like setNoticeText, but once the layout exists any value, GONE included, is applied
	 * at once.
	 */
	public void setNoticeVisibility(int visibility) {
	    if (noticeLayout == null) {
	        noticeVisibility = visibility;
        } else {
            noticeLayout.setVisibility(visibility);
        }
    }

	/**
	 * Does nothing until initView has built the adapter.
	 */
	public void setGoodsSelection(int pos) {
		if (goodsAdapter != null) {
		    goodsAdapter.setSelectedPosition(pos);
        }
	}

	/**
	 * Created in the pay click listener, so it handles messages on that thread's looper and turns
	 * the order result into navigation or a toast.
	 */
	static class PayResultHandler extends Handler {
		private WeakReference<SVipFragment> fragmentRef;

		PayResultHandler(SVipFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			SVipFragment fragment = fragmentRef.get();
			String orderCode = "";
			String orderCodeRemark = "";
			if (fragment != null) {
				// Returns before cancelling progress or tracking when the fragment is detached, so
				// nothing touches a missing activity or context.
				if (fragment.getActivity() == null || fragment.getContext() == null)
					return;

				fragment.messageHelper.cancelProgress();
				switch (msg.what) {
					// The order fields are completed from the goods still selected: name with
					// "*1", count 1, discount way 1 only when a coupon is selected, then the
					// payment screen opens with the stored payment-way preference, "" when none is
					// saved.
					case 1:
						if (fragment.selectedGoods == null)
							return;

						Logger.d("PayHandler", "订单信息：" + msg.obj);
						OrderFields data = (OrderFields) msg.obj;
						orderCode = data.getOrderCode();
						data.setGoodsName(fragment.selectedGoods.getName() + "*1");
						data.setDiscountPrice(fragment.selectedGoods.getDiscountPrice());
						data.setGoodsCount(1);
						data.setGoodsCode(fragment.selectedGoods.getGoodsCode());
						data.setDiscountWay((fragment.selectedGoods.getSelectCoupon() == null) ? 0 : 1);
						data.setCategoryId(fragment.selectedGoods.getCategoryId());
						data.setGoodsId(fragment.selectedGoods.getGoodsId());

						String payWay = VpnUtils.getStringPref(fragment.getContext(), "buy_vip_select_way", "");
						PayKfjsqActivity.launch(fragment.getActivity(), payWay, "SpeedinVIP", data);

						break;
					// Codes -12 and -5 keep the server message only as the tracking remark and
					// show a toast chosen by the code.
					case -12:
						orderCodeRemark = msg.obj == null ? "" : (String) msg.obj;
						fragment.showToastById(-12);
						break;
					case -5:
						orderCodeRemark = msg.obj == null ? "" : (String) msg.obj;
						fragment.showToastById(-5);
						break;
					case 8193:
						break;
					// 4097 is the code posted when placeOrder returns null; the bad-network text
					// is both shown and tracked.
					case 4097:
						orderCodeRemark = fragment.getString(R.string.common_bad_net);
						ToastUtil.showBriefToastText(fragment.getContext(), orderCodeRemark);
						break;
					// Any other status passes msg.obj, the server message, to the shared
					// server-message helper.
					default:
						VpnUtils.handleServerMessage(fragment.getContext(), (String) msg.obj);
						break;
				}
				// Every result that reaches the switch is tracked with its code and whichever
				// remark and order code were set; the early returns above skip tracking.
				TabVipFragment.trackOrder(fragment.getContext(), fragment.selectedGoods, msg.what, orderCodeRemark, orderCode);
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Receives the result of the network fetch in loadGoods and swaps the goods into goodsList.
	 */
	static class VipDataHandler extends Handler {
		private WeakReference<SVipFragment> fragmentRef;

		VipDataHandler(SVipFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SVipFragment fragment = fragmentRef.get();

			if (fragment != null) {
				// Progress is cancelled before the activity checks, so the dialog closes even when
				// the screen is finishing.
				fragment.messageHelper.cancelProgress();
				if (fragment.getActivity() == null)
					return;
				if (fragment.getActivity().isFinishing())
					return;

				switch (msg.what) {
					case 1:
						if (msg.obj != null) {
							// Replaces the contents in place, then starts coupon pricing for the
							// new goods before redrawing.
							fragment.goodsList.clear();
							fragment.goodsList.addAll((List<Goods>) msg.obj);
						}
						if (fragment.goodsList != null && fragment.goodsList.size() > 0) {
							fragment.refreshGoodsPrices(fragment.goodsList, fragment.getContext());
						}
						fragment.goodsAdapter.notifyDataSetChanged();
						break;

					case 8193:
						break;

					// 12289 is posted when the server succeeds but returns no goods; nothing is
					// shown.
					case 12289:
						break;

					case 4097:
						ToastUtil.showBriefToastText(fragment.getContext(), fragment.getString(R.string.common_bad_net));
						break;

					case 4098:
						ToastUtil.showBriefToastText(fragment.getContext(), fragment.getString(R.string.common_bad_server));
						break;

					default:
						VpnUtils.handleServerMessage(fragment.getContext(), (String) msg.obj);
						break;
				}
			}
		}
	}

	/**
	 * Cached goods are shown at once and then only re-priced; the network is used only when
	 * goodsList is still empty after reading the cache, for example when the cache is blank,
	 * unparsable or filters down to no goods.
	 */
	private void loadGoods() {
		// 如果有本地商品数据就不需要先显示提示语，直接展示下
		String localGoodsData = VpnUtils.getStringPref(getContext(), "local_vip_goods_SVIP", "");
		if (!TextUtils.isEmpty(localGoodsData)) {
			List<Goods> goodsData = JsonUtil.jsonToList(localGoodsData, Goods[].class);
			if (goodsData != null && goodsData.size() > 0) {
				List<Goods> goodsDataL = TabVipFragment.filterNormalGoods(goodsData);
				goodsList.clear();
				goodsList.addAll(goodsDataL);
				goodsAdapter.notifyDataSetChanged();
			}
		}
		if (goodsList != null && goodsList.size() > 0) {
			refreshGoodsPrices(goodsList, getContext());
		} else {
			messageHelper.showProgress(getActivity());
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// Skips the request when the fragment is no longer added at the time the task
					// starts.
					if (isAdded()) {
						Message message = vipDataHandler.obtainMessage();

						// Requests SVIP goods for sourceId; results go through the same filter as
						// cached goods.
						ServerData<GoodsFields> result = new ServerApi().getGoodsList(getContext(), "SVIP", sourceId, 1);
						if (result != null) {
							if (result.getStatus() == 1) {
								GoodsFields data = result.getFields();
								if (data != null && data.getGoods() != null) {
									List<Goods> goodsData = data.getGoods();
									if (goodsData != null && goodsData.size() > 0) {
										List<Goods> goodsDataL = TabVipFragment.filterNormalGoods(goodsData);
										message.obj = goodsDataL;

										message.what = 1;
									} else {
										message.what = 12289;
									}
								} else {
									message.what = 12289;
								}
							} else {
								message.what = result.getStatus();
								message.obj = result.getMsg();
							}
						} else {
							message.what = 4097;
						}
						vipDataHandler.sendMessage(message);
					}
				}
			});
		}
	}

	/**
	 * Logged-in users get coupons loaded, with completion posted to goodsListHandler; for
	 * logged-out users every item's coupons, selected coupon, sell money (0.0) and sell type (0)
	 * are reset so no discount stays on the goods.
	 */
	private void refreshGoodsPrices(List<Goods> goods, Context context) {
		if (UserSession.getInstance().isLoggedIn(context)) {
			if (goods != null && goods.size() > 0) {
				TabVipFragment.loadCoupons(goods, context, goodsListHandler);
			}
		} else {
			if (goods != null && goods.size() > 0) {
				for (Goods item : goods) {
					item.setCoupons(null);
					item.setSelectCoupon(null);

					item.setSellMoney(0.0);
					item.setSellType(0);
				}
			}
		}
	}

	/**
	 * Redraws the list after coupon loading; a what of 0 also shows the bad-server toast.
	 */
	static class GoodsListHandler extends Handler {
		private WeakReference<SVipFragment> fragmentRef;

		GoodsListHandler(SVipFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			SVipFragment fragment = fragmentRef.get();
			if (fragment != null) {
				if (fragment.getContext() == null)
					return;

				fragment.goodsAdapter.notifyDataSetChanged();
				if (msg.what == 0) {
					ToastUtil.showBriefToastText(fragment.getContext(), fragment.getString(R.string.common_bad_server));
				}
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Request 817 re-prices the current goods; a return from the login banner re-checks
		// whether the banner is still needed.
		if (requestCode == 817) {
			refreshGoodsPrices(goodsList, getContext());
		} else if (requestCode == REQUEST_LOGIN) {
			// 从登录页返回了
			setupRegisterAd(rootView2);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 初始化页面选中状态
		setGoodsSelection(0);
		setupRegisterAd(rootView2);
		refreshUserInfo(rootView2);
		refreshGoodsPrices(goodsList, getContext());
		if (goodsAdapter != null) {
			goodsAdapter.notifyDataSetChanged();
		}
	}

	@SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
	private void refreshUserInfo(View rootView) {
		if (rootView == null)
			return;

		ImageView headPhoto = rootView.findViewById(R.id.id_head_photo);
		TextView idSpeedin = rootView.findViewById(R.id.id_speedin_id);
		TextView forwardAxe = rootView.findViewById(R.id.vip_term_of_validity);

		RelativeLayout vipInfoCardLayout = rootView.findViewById(R.id.id_vip_info_card_layout);

		if (UserSession.getInstance().isLoggedIn(getContext())) {
			idSpeedin.setText(getResources().getString(R.string.mine_invpn_id) + UserSession.getInstance().getUserId(getContext()));
		} else {
			idSpeedin.setText(getResources().getString(R.string.mine_casual_id) + UserSession.getInstance().getUserId(getContext()));
		}
		VipGroups userVipGroup = UserSession.getInstance().getSvipGroup(getContext());
		if (userVipGroup != null) {
			idSpeedin.setTextColor(getResources().getColor(R.color.cl644709));
			forwardAxe.setTextColor(getResources().getColor(R.color.cl644709));
			forwardAxe.setText(getResources().getString(R.string.my_vip_tab_svip) + "：" + DateUtil.formatDateDotMinute(userVipGroup.getEnd()));
			vipInfoCardLayout.setBackground(getResources().getDrawable(R.drawable.svip_info_bg));
		} else {
			idSpeedin.setTextColor(getResources().getColor(R.color.clcfd8ec));
			forwardAxe.setTextColor(getResources().getColor(R.color.cld7c295));
			vipInfoCardLayout.setBackground(getResources().getDrawable(R.drawable.non_vip_info_bg));
			forwardAxe.setText(getResources().getString(R.string.my_vip_open_notice));
		}

		if (UserSession.getInstance().isLoggedIn(getContext())) {
			headPhoto.setImageResource(R.drawable.mine_profile_login);
		} else {
			headPhoto.setImageResource(R.drawable.mine_profile_notlogin);
		}
	}
}
