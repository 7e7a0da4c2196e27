/*
 * Binds a mixed list of discounted goods and advertising banners to ListView rows. For each item,
 * getView draws an entry with both a name and a price as a goods card with prices, coupon, reward,
 * footprint and share controls. Any other entry becomes a full-width banner image. Row state lives
 * in adapter fields set from outside (selectedPosition, promptPosition, accessedIds) and in
 * UserPrefs. Click listeners change those fields and call notifyDataSetChanged to redraw. Because
 * rows are recycled, each branch sets visibility both ways.
 */
package com.xm_4399.cashback.main.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.ImageLoaderHelper;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.HomeFragment;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.entity.ListNineSalesInfo.NineSalesInfo;

import java.util.ArrayList;

/**
 * 
 * @ClassName: NineSalesAdapter
 * @Description: 9.9包邮商品适配器
 * 
 */
public class NineSalesAdapter extends BaseAdapter {
	private Context context;
	private UserPrefs settings;
	private ArrayList<NineSalesInfo> items;
	private CBApplication app;
	private ImageLoaderHelper imageLoader;
	private ImageLoaderHelper bannerLoader;
	/**
	 * Row index that shows the prompt layout; -1 means no row.
	 */
	private int promptPosition = -1;
	/**
	 * A value of 1 shows the mall name and the received wording on the sales count. Any other
	 * value clears the mall name and uses the bought wording.
	 */
	private int mode = 0;
	/**
	 * Row whose share layout is visible; -1 hides it on every row.
	 */
	private int selectedPosition = -1;
	private int maxTitleWidth = 0;//商品标题最大宽度
	/**
	 * Loaded from UserPrefs in the constructor. While it is false, row 0 shows the share prompt.
	 */
	private boolean sharePromptDismissed = false;// 分享提示是否已关闭
	private boolean loading = false;
	/**
	 * Comma-joined ids of goods the user has opened. It is read from UserPrefs and matched in
	 * getView to show the footprint mark.
	 */
	private String accessedIds = "";
	private Handler handler;
	/**
	 * Holder of the most recently bound row. getView reassigns it on every call, and the prompt
	 * close listener reads it.
	 */
	private NineSalesViewHolder holder = null;

	
	@SuppressLint("HandlerLeak")
	public NineSalesAdapter(Context context, ArrayList<NineSalesInfo> items,
			int mode) {
		this.context = context;
		this.items = items;
		// 获取用于显示图片的对象
		app = (CBApplication) context.getApplicationContext();
		imageLoader = app
				.getImageLoader();
		bannerLoader = getBannerLoader(context);
		this.mode = mode;
		settings = UserPrefs.getInstance(context);// 获得用户设置信息
		sharePromptDismissed = settings.isShowSharePrompt();// 获取分享提示标记
		accessedIds = settings.getUserClickGoodsIds();
		maxTitleWidth = CommonUtils.getScreenSize(context, 0);
		// The handler is bound to the constructing thread's looper. A message with what 100 and a
		// LinearLayout in obj makes that layout visible and clears loading. A null obj or any
		// other code does nothing.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg == null) {
					return;
				}
				switch (msg.what) {
				case 100:
					if (msg.obj != null) {
						loading = false;
						((LinearLayout) msg.obj).setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Creates the banner loader on first use and returns the same instance afterwards. The
	 * constructor is the first caller, so the field is set there.
	 */
	private ImageLoaderHelper getBannerLoader(Context context) {
		if (bannerLoader == null) {
			bannerLoader = new ImageLoaderHelper(context,
					R.drawable.default_banner);
		}
		return bannerLoader;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setPromptPosition(int pos) {
		promptPosition = pos;
	}

	/**
	 * Rereads the clicked ids from the given prefs. Call notifyDataSetChanged afterwards so rows
	 * pick up the change.
	 */
	public void updateAccessedIds(UserPrefs settings) {
		accessedIds = settings.getUserClickGoodsIds();
	}

	/**
	 * The in-memory flag takes the argument, but the stored preference is set to true in every
	 * case, the same value the close button stores.
	 */
	public void setSharePromptDismissed(boolean dismissed) {
		sharePromptDismissed = dismissed;
		settings.setShowSharePrompt(true);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row inflates the layout and looks up every child once into the holder. A recycled
		// row takes its holder from the tag.
		if (convertView == null) {
			holder = new NineSalesViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_home_listitem, null);
			holder.picView = (ImageView) convertView
					.findViewById(R.id.home_list_pic);
			holder.newBadge = (ImageView) convertView
					.findViewById(R.id.home_list_new);
			holder.logoView = (ImageView) convertView
					.findViewById(R.id.home_list_logo);
			holder.bannerView = (ImageView) convertView
					.findViewById(R.id.home_list_banner);
			holder.sharePromptCloseButton = (ImageView) convertView
					.findViewById(R.id.home_list_share_prompt_close);
			holder.shareView = (TextView) convertView
					.findViewById(R.id.home_list_share);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.home_list_title);
			holder.ticketView = (TextView) convertView
					.findViewById(R.id.home_list_ticket);
			holder.newPriceView = (TextView) convertView
					.findViewById(R.id.home_list_new_price);
			holder.oldPriceView = (TextView) convertView
					.findViewById(R.id.home_list_old_price);
			holder.numView = (TextView) convertView
					.findViewById(R.id.home_list_num);
			holder.phoneEnjoyView = (TextView) convertView
					.findViewById(R.id.home_list_phone_enjoy);
			holder.phoneSaveView = (TextView) convertView
					.findViewById(R.id.home_list_phone_save);
			holder.changePriceView = (TextView) convertView
					.findViewById(R.id.home_list_change_price);
			holder.shopNameView = (TextView) convertView
					.findViewById(R.id.home_list_shop_name);
			holder.rewardView = (TextView) convertView
					.findViewById(R.id.home_list_reward);
			holder.footprintView = (TextView) convertView
					.findViewById(R.id.home_list_footprint);
			holder.couponUsedPriceView= (TextView) convertView
					.findViewById(R.id.home_list_coupon_used_price);
			holder.couponMoneyView = (TextView) convertView
					.findViewById(R.id.home_list_coupon_money);
			holder.newPriceLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_newprice_layout);
			holder.priceLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_price_layout);
			holder.phoneLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_phone_layout);
			holder.textLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_text_layout);
			holder.promptLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_prompt);
			holder.rewardLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_reward_layout);
			holder.sharePromptLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_share_prompt_layout);
			holder.imageLayout = (RelativeLayout) convertView
					.findViewById(R.id.home_list_img_layout);
			holder.shareLayout = (RelativeLayout) convertView
					.findViewById(R.id.home_list_share_layout);
			holder.couponMoneyLayout= (LinearLayout) convertView
					.findViewById(R.id.home_list_coupon_money_layout);
			convertView.setTag(holder);
		} else {
			holder = (NineSalesViewHolder) convertView.getTag();
		}

		// Only row 0 shows the share prompt, and only until it is dismissed. The settings are
		// handed to HomeFragment.bindPrefs each time the prompt is shown.
		if (sharePromptDismissed == false && position == 0) {
			holder.sharePromptLayout.setVisibility(View.VISIBLE);// 设置是否显示分享提示布局
			HomeFragment.bindPrefs(settings);
		} else {
			holder.sharePromptLayout.setVisibility(View.GONE);
		}
		// 根据商品所在数据源位置赋值给每个不同的item
		final NineSalesInfo item = items.get(position);

		// The prompt layout never appears on row 0, even when promptPosition is 0.
		if (promptPosition == position && position != 0) {
			holder.promptLayout.setVisibility(View.VISIBLE);
		} else {
			holder.promptLayout.setVisibility(View.GONE);
		}

		if (selectedPosition == position) {
			holder.shareLayout.setVisibility(View.VISIBLE);
		} else {
			holder.shareLayout.setVisibility(View.GONE);
		}

		// 每个真正数据
		String item_name = item.getItem_name();
		String item_price = item.getItem_price();
		String mall = item.getMall();
		String reward = item.getReward();
		final String share_url = item.getShare_url();
		final String couponUrl = item.getCoupon_url();
		String accessed = item.getAccessed();
		String item_id = item.getItem_id();
		String auction_iid = item.getAuction_iid();
		if (item_name != null && item_name.length() > 0 && item_price != null
				&& item_price.length() > 0) {// 如果item_name和item_price不为""或NULL，则赋值，否则为广告
			// A recycled view may have last shown a banner, so the banner is hidden and both card
			// layouts are shown again.
			holder.bannerView.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.textLayout.setVisibility(View.VISIBLE);
			// With a coupon URL, the title is narrowed by 183dp to leave room for the coupon
			// ticket, and a click on the ticket opens the URL through DeepLinkRouter. Without one,
			// the title gets the full maxTitleWidth.
			if (couponUrl != null && couponUrl.length()>0) {
				holder.ticketView.setVisibility(View.VISIBLE);
				holder.titleView.setMaxWidth(maxTitleWidth - CommonUtils.dipToPx(context, 183));
				holder.ticketView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DeepLinkRouter.handleUri((Activity)context, couponUrl, "");
					}
				});
			} else {
				holder.ticketView.setVisibility(View.GONE);
				holder.titleView.setMaxWidth(maxTitleWidth);
			}

			// Only a whole id of the comma-joined id string counts. Either the item id or the
			// auction id is enough to show the footprint.
			if ("1".equals(accessed)
					|| (accessedIds != null
					&& ((item_id != null && item_id.length() > 0 && ("," + accessedIds + ",")
							.contains("," + item_id + ",")) || (auction_iid != null
							&& auction_iid.length() > 0 && ("," + accessedIds + ",")
							.contains("," + auction_iid + ","))))) {
				// Example: accessedIds "12,345" is wrapped to ",12,345,". That contains ",345,"
				// for item id 345 but not ",34," for id 34. An accessed value of "1" shows the
				// mark with no id check.
				holder.footprintView.setVisibility(View.VISIBLE);
			} else {
				holder.footprintView.setVisibility(View.GONE);
			}

			// 设置分享按钮图片和文字
			Drawable drawable;
			// Items without a share URL still get the share control, with the un-share icon and a
			// not-supported label. Clicking it then only closes the share layout.
			if (share_url != null && share_url.length() > 0) {
				drawable = context.getResources().getDrawable(R.drawable.icon_share);
				holder.shareView.setText("分享");
			} else {
				drawable = context.getResources().getDrawable(R.drawable.icon_un_share);
				holder.shareView.setText("此商品暂不支持分享");
			}
			// setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
			// size before it is placed above the text.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.shareView.setCompoundDrawables(null, drawable, null, null);
			holder.shareView.setCompoundDrawablePadding(CommonUtils.dipToPx(
					context, 5));

			// 商品标题赋值
			holder.titleView.setText(item_name);
			// The mall name shows only in mode 1. Otherwise the text is cleared, so a recycled row
			// keeps no old name.
			if (mode == 1 && mall != null
					&& mall.length() > 0) {
				holder.shopNameView.setText(mall);
			} else {
				holder.shopNameView.setText("");
			}

			if (reward != null && reward.length() > 0) {
				holder.rewardLayout.setVisibility(View.VISIBLE);
				holder.rewardView.setText(reward);
			} else {
				holder.rewardLayout.setVisibility(View.GONE);
			}

			// On WIFI, the 300x300 image is displayed and the 200x200 variant is also requested
			// through loadBitmap with no target view. On other networks, only the 200x200 image is
			// displayed. Example: a source "p" becomes "p_300x300q90.jpg".
			String network = CommonUtils.getNetworkType(context);
			if (network != null && network.equals("WIFI")) {
				String url = item.getItem_pic_src();
				imageLoader.displayImage(url + "_300x300q90.jpg",
						holder.picView, 0);
				imageLoader.loadBitmap(url + "_200x200q90.jpg", null);
			} else {
				imageLoader.displayImage(
						item.getItem_pic_src() + "_200x200q90.jpg",
						holder.picView, 0);
			}

			// Mall id "2" gets the icon_tmall drawable. Every other value, null included, gets
			// icon_taobao.
			if ("2".equals(item.getMall_id())) {
				holder.logoView.setImageResource(R.drawable.icon_tmall);
			} else {
				holder.logoView.setImageResource(R.drawable.icon_taobao);
			}
			if ("1".equals(item.getIs_new())) {
				holder.newBadge.setVisibility(View.VISIBLE);
			} else {
				holder.newBadge.setVisibility(View.GONE);
			}
			// The price-change badge set here can be hidden again by the coupon branch below.
			if ("1".equals(item.getPay_gai())) {
				holder.changePriceView.setVisibility(View.VISIBLE);
			} else {
				holder.changePriceView.setVisibility(View.GONE);
			}

			String mobileExclusive = item.getIs_mobile_exclusive();
			// A non-null value other than "0" marks a mobile-only price. The sales count and both
			// price layouts are hidden, and the mobile price and the saving are shown instead. A
			// null value takes the normal price path.
			if (mobileExclusive != null && !mobileExclusive.equals("0")) {
				holder.numView.setVisibility(View.GONE);
				holder.newPriceLayout.setVisibility(View.GONE);
				holder.priceLayout.setVisibility(View.GONE);
				holder.phoneLayout.setVisibility(View.VISIBLE);
				holder.phoneEnjoyView.setText(context.getResources().getString(
						R.string.money_sign)
						+ item.getMobile_price());
				holder.phoneSaveView.setText("比电脑上买省"
						+ item.getSave_money() + "元");
			} else {
				holder.numView.setVisibility(View.VISIBLE);
				holder.newPriceLayout.setVisibility(View.VISIBLE);
				holder.priceLayout.setVisibility(View.VISIBLE);
				holder.phoneLayout.setVisibility(View.GONE);
				String newPrice = item.getItem_price();
				String oldPrice = item.getOriginal_price();
				String num = item.getWant_buy();
				// The three text fields are parsed only to decide visibility. Text that fails to
				// parse leaves 0, which counts as a value to show, so only a negative number hides
				// a field.
				float price = 0;
				try {
					price = Float.valueOf(newPrice);
				} catch (Exception ex) {
				}
				float oprice = 0;
				try {
					oprice = Float.valueOf(oldPrice);
				} catch (Exception ex) {
				}
				int buyCount = 0;
				try {
					buyCount = Integer.valueOf(num);
				} catch (Exception ex) {
				}
				
				int couponShow = item.getCoupon_show();
				String couponUsedPrice = item.getCoupon_used_price();
				String couponMoney = item.getCoupon_money();
				// When coupon_show is 1, the after-coupon price replaces the current price. The
				// original price and the price-change badge are hidden, overriding the pay_gai
				// setting above.
				if(couponShow==1) {
					holder.newPriceView.setVisibility(View.VISIBLE);
					holder.couponUsedPriceView.setVisibility(View.VISIBLE);
					holder.couponMoneyLayout.setVisibility(View.VISIBLE);
					
					holder.newPriceView.setText(context.getResources().getString(R.string.money_sign)
							+ couponUsedPrice);
					holder.couponMoneyView.setText(couponMoney + "元");
					holder.changePriceView.setVisibility(View.GONE);
					holder.oldPriceView.setVisibility(View.GONE);
					
				} else {
					holder.newPriceView.setVisibility(View.GONE);
					holder.couponUsedPriceView.setVisibility(View.GONE);
					holder.couponMoneyLayout.setVisibility(View.GONE);
					
					// Example: an item price of "-1" hides the current price, while "9.9" shows it
					// after the money sign. The raw string is displayed, not the parsed float.
					if (price < 0) {
						holder.newPriceView.setVisibility(View.GONE);
					} else {
						holder.newPriceView.setVisibility(View.VISIBLE);
						holder.newPriceView.setText(context.getResources()
								.getString(R.string.money_sign)
								+ item.getItem_price());
					}
					if (oprice < 0) {
						holder.oldPriceView.setVisibility(View.GONE);
					} else {
						holder.oldPriceView.setVisibility(View.VISIBLE);
						holder.oldPriceView.setText(context.getResources()
								.getString(R.string.money_sign)
								+ item.getOriginal_price());
						// setFlags replaces every paint flag, so anti-aliasing has to be turned
						// back on after strike-through is set.
						holder.oldPriceView.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG);// 设置中划线样式
						holder.oldPriceView.getPaint().setAntiAlias(true);
					}
					
					// Both price layouts are hidden only when both prices are negative.
					if (price < 0 && oprice < 0) {
						holder.newPriceLayout.setVisibility(View.GONE);
						holder.priceLayout.setVisibility(View.GONE);
					} else {
						holder.newPriceLayout.setVisibility(View.VISIBLE);
						holder.priceLayout.setVisibility(View.VISIBLE);
					}
				}

				

				// The sales count appears only when it is above zero, with the wording chosen by
				// mode.
				if (buyCount > 0) {
					holder.numView.setVisibility(View.VISIBLE);
					if (mode == 1) {
						holder.numView.setText(num + "人已收货");
					} else {
						holder.numView.setText(num + "人已买");
					}
				} else {
					holder.numView.setVisibility(View.GONE);
				}
				
				//当3个价格都不存在时,标题由两行变四行
				if (price < 0 && oprice < 0 && buyCount <0) {
					holder.titleView.setMaxLines(4);
				} else {
					holder.titleView.setMaxLines(2);
				}
			}

			// With a share URL, the click opens it through DeepLinkRouter and logs the goodshare
			// event. Without one, it resets selectedPosition and redraws, which hides this row's
			// share layout.
			holder.shareView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (share_url != null && share_url.length() > 0) {
						DeepLinkRouter.handleUri(
								(Activity) context, share_url, "");
						MainActivity.logEvent(context, "goodshare");
					} else {
						selectedPosition = -1;
						notifyDataSetChanged();
					}
				}
			});

			// Dismissing sets the in-memory flag and the stored preference and hides the prompt on
			// the holder field. It then redraws, so row 0 is rebound without the prompt.
			holder.sharePromptCloseButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sharePromptDismissed = true;
							NineSalesAdapter.this.holder.sharePromptLayout
									.setVisibility(View.GONE);
							settings.setShowSharePrompt(true);
							notifyDataSetChanged();
						}
					});
		} else { // 如果为广告则显示横幅图片
			// Banner rows hide the card layouts and load the picture through bannerLoader, not the
			// shared image loader.
			holder.bannerView.setVisibility(View.VISIBLE);
			holder.imageLayout.setVisibility(View.GONE);
			holder.textLayout.setVisibility(View.GONE);
			// 根据ListView子项设置加载横幅图片
			bannerLoader.displayImage(item.getItem_pic_src(), holder.bannerView,
					0);
		}
		return convertView;
	}

	/**
	 * Null observers are ignored; any other observer is passed on to BaseAdapter.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	private class NineSalesViewHolder {
		ImageView picView;// 商品图片
		ImageView newBadge;// 最新商品小图标
		ImageView logoView;// 淘宝、天猫图标
		ImageView bannerView;// 广告横幅
		ImageView sharePromptCloseButton;// 分享提示关闭按钮
		TextView shareView;// 分享
		TextView titleView;// 商品标题
		TextView ticketView;// 商品优惠券
		TextView newPriceView;// 现价
		TextView oldPriceView;// 原价
		TextView numView;// 销量
		TextView phoneEnjoyView;// 手机专享价格
		TextView phoneSaveView;// 相比电脑优惠省了
		TextView changePriceView;// 是否改价(已改、未改)
		TextView shopNameView;// 商家名字
		TextView rewardView;// 商品优惠
		TextView footprintView;// 商品是否被浏览
		TextView couponUsedPriceView;//商品优惠券使用后的价格
		TextView couponMoneyView;//优惠多少钱 
		LinearLayout newPriceLayout;// 现价布局
		LinearLayout priceLayout;// 价格布局
		LinearLayout phoneLayout;// 手机价格布局
		LinearLayout textLayout;// 文字介绍布局
		LinearLayout promptLayout;// 提示布局
		LinearLayout rewardLayout;// 优惠視圖
		LinearLayout sharePromptLayout;// 分享提示
		LinearLayout couponMoneyLayout;//优惠多少钱
		RelativeLayout imageLayout;// 图片布局
		RelativeLayout shareLayout;// 分享布局
	}
	
}
