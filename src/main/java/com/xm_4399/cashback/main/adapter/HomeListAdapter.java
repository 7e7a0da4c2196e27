/*
 * Binds a home list in which each row shows up to two products side by side, taken from a list of
 * small per-row lists. getView inflates or reuses a row layout, fills the left cell from the row's
 * first product and the right cell from its second, and wires taps, long presses, coupon clicks
 * and share clicks. Adapter fields carry UI state across rebinds: pressedPosition and pressedLeft
 * pick the one cell whose share overlay is open, selectedPosition picks a row that shows a prompt,
 * and sharePromptClosed and accessedIds are read from UserPrefs at construction. Click handlers
 * change these fields and then call notifyDataSetChanged, so every visible change is drawn by a
 * later getView pass rather than by editing views directly.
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
import com.xm_4399.cashback.common.ItemClickHandler;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.HomeFragment;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.entity.ListNineSalesInfo;

import java.util.ArrayList;

/**
 * Adapter whose rows are pairs of products, so its count is the number of pairs and not the number
 * of products.
 */
public class HomeListAdapter extends BaseAdapter {

	/**
	 * Row whose prompt layout is shown; -1 matches no row, and getView also never shows it on row
	 * 0.
	 */
	private int selectedPosition = -1;
	/**
	 * Mode 0 labels the sales count with one suffix and any other value with another; only mode 1
	 * shows the shop name.
	 */
	private int mode = 0;
	private String source = "";
	private String pid = "YOUR_TAOBAO_PID";
	/**
	 * One inner list per row: index 0 fills the left cell, index 1 the right cell, and any further
	 * entries are never read.
	 */
	private ArrayList<ArrayList<ListNineSalesInfo.NineSalesInfo>> items;

	/**
	 * Built once in the constructor and shared by every row, for cells that have a name and a
	 * price.
	 */
	private ViewGroup.LayoutParams squareParams;
	/**
	 * Same width as squareParams plus 75 dp of height, used for image-only cells that hide their
	 * title and price rows.
	 */
	private ViewGroup.LayoutParams tallParams;

	/**
	 * Screen value minus 30 dp in pixels, set in the constructor; each cell gets half of it.
	 */
	private int itemWidth = 0;
	/**
	 * -1 means no share overlay is open; otherwise it is the row whose overlay shows, and
	 * pressedLeft says which cell of that row.
	 */
	private int pressedPosition = -1;
	private boolean pressedLeft = true;
	/**
	 * True hides the share prompt on row 0; it starts from the stored preference and a tap on the
	 * close icon sets it.
	 */
	private boolean sharePromptClosed = false;
	private boolean handlerBusy = false;
	/**
	 * Comma-joined ids read from UserPrefs; it only changes through updateAccessedIds, so new taps
	 * appear after the caller refreshes it.
	 */
	private String accessedIds = "";

	/**
	 * Handles only what 100 with a non-null object, which it casts to a LinearLayout and makes
	 * visible; other messages pass to the base Handler.
	 */
	private Handler uiHandler;
	private Context context;
	private UserPrefs settings;
	private CBApplication app;
	/**
	 * Shared loader taken from the application object and used for every product image in getView.
	 */
	private ImageLoaderHelper imageLoader=null;
	/**
	 * Filled lazily by getBannerLoader with a default banner placeholder.
	 */
	private ImageLoaderHelper bannerLoader = null;

	/**
	 * The context must belong to an application of type CBApplication, or the cast on the next
	 * lines throws ClassCastException.
	 */
	@SuppressLint("HandlerLeak")
	public HomeListAdapter(Context context, ArrayList<ArrayList<ListNineSalesInfo.NineSalesInfo>> items, int mode, String source, String pid) {
		this.context = context;
		app=(CBApplication)context.getApplicationContext();
		imageLoader = app.getImageLoader();
		bannerLoader = getBannerLoader(context);
		this.items = items;	
		this.mode = mode;
		this.source = source;
		this.pid = pid;		
		settings = UserPrefs.getInstance(context);
		// The stored flag is read as closed: once a close tap writes true, later adapters start
		// with the prompt hidden.
		sharePromptClosed = settings.isShowSharePrompt();
		accessedIds = settings.getUserClickGoodsIds();
		
		// Example: if getScreenSize(context, 0) gives 1080 and dipToPx gives 90 for 30 dp,
		// itemWidth is 990.
		this.itemWidth =  CommonUtils.getScreenSize(context, 0) - CommonUtils.dipToPx(context, 30.0F);
		// With itemWidth 990 each square cell is 495 by 495 pixels.
		this.squareParams = new RelativeLayout.LayoutParams(this.itemWidth / 2, this.itemWidth / 2);
		// With itemWidth 990 and 225 pixels for 75 dp, the tall cell is 495 wide and 720 high.
		this.tallParams = new RelativeLayout.LayoutParams(this.itemWidth / 2, this.itemWidth / 2 + CommonUtils.dipToPx(context, 75.0F));

		// Created on the constructing thread, so messages are handled on that thread's looper.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg != null && msg.what == 100 && msg.obj !=null)
				{
					// Clears the busy flag before showing the layout carried in the message.
					handlerBusy = false;
					LinearLayout ll = (LinearLayout)msg.obj;
					ll.setVisibility(View.VISIBLE);
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Returns the existing loader if one is set; in the constructor the field is still null, so
	 * the first call always builds a new one.
	 */
	private ImageLoaderHelper getBannerLoader(Context context) {
		if (bannerLoader != null) {
			return bannerLoader;
		} 
		bannerLoader =  new ImageLoaderHelper(context, R.drawable.default_banner);
		return bannerLoader;
	}
	
	public int getPressedPosition() {
		return pressedPosition;
	}

	/**
	 * Only stored here; the caller must trigger a rebind for the prompt row to move.
	 */
	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}
	/**
	 * Rereads the comma-joined ids so footprints of newly visited products show on the next
	 * rebind.
	 */
	public void updateAccessedIds(UserPrefs settings){
		accessedIds = settings.getUserClickGoodsIds();
	}
	/**
	 * Sets the field from the argument but always stores true in the preference, whatever value is
	 * passed.
	 */
	public void setSharePromptClosed(boolean closed) {
		sharePromptClosed = closed;
		settings.setShowSharePrompt(true);
	}
	
	/**
	 * Takes effect on the next getView; -1 closes any open share overlay.
	 */
	public void setPressedPosition(int pos) {
		pressedPosition = pos;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	/**
	 * Caches the views of one inflated row so a reused row skips its findViewById lookups; it is
	 * stored as the row's tag.
	 */
	private class ViewHolder {

		ImageView rightImage;
		ImageView rightNewBadge;
		TextView rightTitle;
		TextView rightTicket;
		TextView rightNewPrice;
		TextView rightOldPrice;
		TextView rightChangePrice;
		TextView rightNum;
		TextView rightShopName;
		TextView rightReward;	
		TextView rightFootprint;
		TextView rightCouponUsedPrice;
		TextView rightCouponMoney;
		ImageView rightLogo;
		RelativeLayout rightShareLayout;
		TextView rightShare;
		LinearLayout promptLayout;

		LinearLayout leftLayout;
		LinearLayout leftPriceLayout;
		LinearLayout leftLogoLayout;
		LinearLayout leftRewardLayout;
		ImageView leftImage;
		ImageView leftNewBadge;
		ImageView leftSharePromptClose;
		TextView leftTitle;
		TextView leftTicket;
		TextView leftNewPrice;
		TextView leftOldPrice;
		TextView leftChangePrice;
		TextView leftNum;
		TextView leftShopName;
		TextView leftReward;
		TextView leftShare;
		TextView leftFootprint;
		TextView leftCouponUsedPrice;
		TextView leftCouponMoney;
		ImageView leftLogo;
		RelativeLayout leftShareLayout;
		LinearLayout leftSharePromptLayout;

		LinearLayout rightLayout;
		LinearLayout rightPriceLayout;
		LinearLayout rightLogoLayout;
		LinearLayout rightRewardLayout;

	};

	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it points at the
	 * most recently bound row.
	 */
	private ViewHolder holder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A null convertView means no recycled row is available, so a fresh layout is inflated
		// with no parent and its views are looked up once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_home_listitem_grid, null);

			//left
			holder.leftLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_left_layout);

			holder.leftPriceLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_left_price_layout);
			
			holder.leftLogoLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_left_logo_layout);
			
			holder.leftRewardLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_left_reward_layout);
			
			holder.leftSharePromptLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_left_share_prompt_layout);
			
			holder.leftShareLayout = (RelativeLayout) convertView.findViewById(R.id.home_list_left_share_layout);
						
			holder.leftImage = (ImageView) convertView
					.findViewById(R.id.home_list_left_img);
			
			holder.leftNewBadge = (ImageView) convertView
					.findViewById(R.id.home_list_left_new);
			
			holder.leftLogo = (ImageView) convertView
					.findViewById(R.id.home_list_left_logo);
			
			holder.leftSharePromptClose = (ImageView) convertView
					.findViewById(R.id.home_list_left_share_prompt_close);
			
			holder.leftShare = ((TextView) convertView
					.findViewById(R.id.home_list_left_share));
			
			holder.leftTitle = (TextView) convertView
					.findViewById(R.id.home_list_left_title);
			
			holder.leftTicket = (TextView) convertView
					.findViewById(R.id.home_list_left_ticket);
			
			holder.leftNewPrice = ((TextView) convertView
					.findViewById(R.id.home_list_left_new_price));
			
			holder.leftOldPrice = ((TextView) convertView
					.findViewById(R.id.home_list_left_old_price));
			
			holder.leftChangePrice = ((TextView) convertView
					.findViewById(R.id.home_list_left_change_price));
			
			holder.leftNum = ((TextView) convertView
					.findViewById(R.id.home_list_left_num));
			
			holder.leftShopName = ((TextView) convertView
					.findViewById(R.id.home_list_left_shop_name));
			
			holder.leftReward = (TextView) convertView
					.findViewById(R.id.home_list_left_reward);
			
			holder.leftFootprint = (TextView) convertView
					.findViewById(R.id.home_list_left_footprint);
			
			holder.leftCouponUsedPrice = (TextView) convertView
					.findViewById(R.id.home_list_left_coupon_used_price);
			
			holder.leftCouponMoney = (TextView) convertView
					.findViewById(R.id.home_list_left_coupon_money);
			
			/**************************************************************************************/
			holder.rightLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_right_layout);
			
			holder.rightPriceLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_right_price_layout);
			
			holder.rightLogoLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_right_logo_layout);
			
			holder.rightRewardLayout = (LinearLayout) convertView
					.findViewById(R.id.home_list_right_reward_layout);
			
			holder.rightShareLayout = (RelativeLayout) convertView.findViewById(R.id.home_list_right_share_layout);
			
			holder.rightImage = (ImageView) convertView
					.findViewById(R.id.home_list_right_img);
			
			holder.rightNewBadge = (ImageView) convertView
					.findViewById(R.id.home_list_right_new);
			
			holder.rightLogo = (ImageView) convertView
					.findViewById(R.id.home_list_right_logo);
			
			holder.rightShare = ((TextView) convertView
					.findViewById(R.id.home_list_right_share));
			
			holder.rightTitle = (TextView) convertView
					.findViewById(R.id.home_list_right_title);
			
			holder.rightTicket = (TextView) convertView
					.findViewById(R.id.home_list_right_ticket);
			
			holder.rightNewPrice = ((TextView) convertView
					.findViewById(R.id.home_list_right_new_price));
			
			holder.rightOldPrice = ((TextView) convertView
					.findViewById(R.id.home_list_right_old_price));
			
			holder.rightChangePrice = ((TextView) convertView
					.findViewById(R.id.home_list_right_change_price));
			
			holder.rightNum = ((TextView) convertView
					.findViewById(R.id.home_list_right_num));
			
			holder.rightShopName = ((TextView) convertView
					.findViewById(R.id.home_list_right_shop_name));
			
			holder.rightReward = (TextView) convertView
					.findViewById(R.id.home_list_right_reward);	
			
			holder.rightFootprint = (TextView) convertView
					.findViewById(R.id.home_list_right_footprint);
			
			holder.rightCouponUsedPrice = (TextView) convertView
					.findViewById(R.id.home_list_right_coupon_used_price);
			
			holder.rightCouponMoney = (TextView) convertView
					.findViewById(R.id.home_list_right_coupon_money);
			
			holder.promptLayout = (LinearLayout)convertView
				.findViewById(R.id.home_list_prompt);	
			
			// Stored on the view so the reuse branch below can fetch the same holder instead of
			// searching again.
			convertView.setTag(holder);
		} else {
			// A recycled row keeps its old visibility and text, which is why every branch below
			// sets each view explicitly.
			holder = (ViewHolder) convertView.getTag();

		}

		// The share prompt appears only on the first row and only while it has not been closed.
		if (!sharePromptClosed && position == 0) {
			holder.leftSharePromptLayout.setVisibility(View.VISIBLE);
			HomeFragment.bindPrefs(settings);
		} else {
			holder.leftSharePromptLayout.setVisibility(View.GONE);
		}

		//关闭分享提示
		holder.leftSharePromptClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the prompt closed in memory and in preferences, then rebinds so row 0
				// hides it.
				sharePromptClosed = true;
				holder.leftSharePromptLayout.setVisibility(View.GONE);
				settings.setShowSharePrompt(true);
				notifyDataSetChanged();
			}

		});

		// Throws if position is outside the items list; the inner list itself may be null or
		// empty.
		final ArrayList<ListNineSalesInfo.NineSalesInfo> subItems = items.get(position);

		// Row 0 is excluded, so selecting the first row never shows the prompt.
		if (selectedPosition == position && selectedPosition != 0) {
			holder.promptLayout.setVisibility(View.VISIBLE);
		} else {
			holder.promptLayout.setVisibility(View.GONE);
		}
		ListNineSalesInfo.NineSalesInfo item;
		ListNineSalesInfo.NineSalesInfo item2 = null;
		String reward1 = "";
		String reward2 = "";		
		// Picks up to two products: an empty or null list leaves both null, a one-item list leaves
		// item2 null.
		if (subItems != null && subItems.size() > 0) {
			item = subItems.get(0);
			if(subItems.size() > 1) {
				item2 = subItems.get(1);
			}
		} else {
			item = null;
		}

		// Read once per row and used to choose image size for both cells.
		String networkType = CommonUtils.getNetworkType(context);
		if (item != null) {
			// reward1 and reward2 are both read before either cell is drawn, because each cell's
			// reward row depends on the other cell's reward.
			reward1 = item.getReward();
		}
		// item_id 为 "-11" 的右侧商品不展示
		if (item2 != null && !"-11".equals(item2.getItem_id())) {
			reward2 = item2.getReward();
		}

		// A null first product hides the left cell with INVISIBLE, so it keeps its space.
		if (item != null) {
			holder.leftLayout.setVisibility(View.VISIBLE);
			final String item_name = item.getItem_name();
			final String item_price = item.getItem_price();
			final String original_price = item.getOriginal_price();
			final String pay_gai = item.getPay_gai();
			final String mall_id = item.getMall_id();
			final String is_new = item.getIs_new();
			final String want_buy = item.getWant_buy();
			final String mall = item.getMall();
			final String shareUrl = item.getShare_url(); 
			final String couponUrl = item.getCoupon_url();
			final String accessed = item.getAccessed();
			final String item_id = item.getItem_id();
			final String auction_iid = item.getAuction_iid();

			// A product with both name and price gets the full square cell; otherwise only a tall
			// image is shown.
			if (item_name != null && item_name.length() > 0
					&& item_price != null && item_price.length() > 0) {
				holder.leftPriceLayout.setVisibility(View.VISIBLE);
				holder.leftLogoLayout.setVisibility(View.VISIBLE);
				holder.leftTitle.setVisibility(View.VISIBLE);
				holder.leftImage.setLayoutParams(this.squareParams);

				// With a coupon URL the ticket shows and the title is narrowed by 48 dp; with
				// itemWidth 990 and 144 pixels for 48 dp the limit is 495 minus 144, or 351.
				if(couponUrl != null && couponUrl.length() > 0) {
					holder.leftTicket.setVisibility(View.VISIBLE);
					holder.leftTitle.setMaxWidth(this.itemWidth / 2 - CommonUtils.dipToPx(context, 48.0F));
					// 领券
					holder.leftTicket.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The context is cast to Activity, so this adapter must be built with
							// an Activity for coupon, share and deep-link clicks to work.
							DeepLinkRouter.handleUri((Activity) context, couponUrl, "");
						}
					});
				} else {
					holder.leftTicket.setVisibility(View.GONE);
					// Without a ticket the title may use the full half width, which also resets a
					// narrowed width left on a recycled row.
					holder.leftTitle.setMaxWidth(this.itemWidth / 2);
				}
				
				// The stored string joins the clicked ids with commas, so only a whole id between
				// commas counts as visited: id "12" does not match a stored "3123". A value of "1"
				// for accessed shows the footprint without that test.
				if("1".equals(accessed) || (accessedIds != null 
				    &&  (	(item_id != null && item_id.length() > 0 && ("," + accessedIds + ",").contains("," + item_id + ",")) 
				            || (auction_iid != null && auction_iid.length() > 0 && ("," + accessedIds + ",").contains("," + auction_iid + ",")) 
				         )
							) ) {
					holder.leftFootprint.setVisibility(View.VISIBLE);
				} else {
					holder.leftFootprint.setVisibility(View.GONE);
				}
				
				// 分享
				Drawable drawable = null;
				// An empty or null share URL shows the disabled icon and a not-shareable label
				// instead of the share label.
				if (shareUrl != null && shareUrl.length() > 0){
					drawable = context.getResources().getDrawable(R.drawable.icon_share);
					holder.leftShare.setText("分享");
				} else {
					drawable = context.getResources().getDrawable(R.drawable.icon_un_share);
					holder.leftShare.setText("此商品暂不支持分享");
				}
				
				// setCompoundDrawables draws only within the bounds set on the drawable, so bounds
				// are set to its minimum size first.
				drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.leftShare.setCompoundDrawables(null, drawable, null, null);
				holder.leftShare.setCompoundDrawablePadding(CommonUtils.dipToPx(context, 5.0F));
				// 长按后显示分享层
				if (pressedPosition == position && pressedLeft) {

					// The overlay takes the square size so it covers the image of the long-pressed
					// cell.
					holder.leftShareLayout.setLayoutParams(this.squareParams);
					holder.leftShareLayout.setVisibility(View.VISIBLE);
				} else {
					holder.leftShareLayout.setVisibility(View.GONE);
				}
				// WIFI下显示大图并预加载小图
				if(networkType != null && networkType.equals("WIFI"))
				{
					// On WIFI the larger variant is shown and the smaller one is also requested
					// with no target view; other networks show only the smaller one.
					imageLoader.displayImage(item.getItem_pic_src()+"_350x350q90.jpg", 
							holder.leftImage, 0);
					imageLoader.loadBitmap(item.getItem_pic_src()+"_250x250q90.jpg", 
							null);
				}
				else{
					imageLoader.displayImage(item.getItem_pic_src()+"_250x250q90.jpg", 
							holder.leftImage, 0);
				}
				holder.leftTitle.setText(item_name);
				
				// When coupon_show is 1 the price line shows the price after coupon and the coupon
				// amount, and the struck-through old price and change marker are hidden.
				int couponShow = item.getCoupon_show();
				String coupon_used_price = item.getCoupon_used_price();
				String coupon_money = item.getCoupon_money();
				if(couponShow == 1) {
					holder.leftCouponUsedPrice.setVisibility(View.VISIBLE);
					holder.leftCouponMoney.setVisibility(View.VISIBLE);
					holder.leftOldPrice.setVisibility(View.GONE);
					
					//买家实际付款
					holder.leftNewPrice.setText(context.getResources().getString(R.string.money_sign)+" "+coupon_used_price);
					//优惠券金额
					holder.leftCouponMoney.setText(coupon_money+"元券");
					//若有优惠券，变价不展示
					holder.leftChangePrice.setVisibility(View.GONE);
				} else {
					holder.leftCouponUsedPrice.setVisibility(View.GONE);
					holder.leftCouponMoney.setVisibility(View.GONE);
					// Without a coupon the sale price and original price show, and the original
					// price is drawn with a strike-through line.
					holder.leftOldPrice.setVisibility(View.VISIBLE);
					
					holder.leftNewPrice.setText(context.getResources().getString(R.string.money_sign)+" "+item_price);
					holder.leftOldPrice.setText(context.getResources().getString(R.string.money_sign)+" "+original_price);
					//中划线
					holder.leftOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //其中Paint.STRIKE_THRU_TEXT_FLAG是删除线标记
					holder.leftOldPrice.getPaint().setAntiAlias(true);//防止边缘锯齿

					// The change-price marker shows only when pay_gai is exactly "1".
					if("1".equals(pay_gai)){
						holder.leftChangePrice.setVisibility(View.VISIBLE);
					}else{
						holder.leftChangePrice.setVisibility(View.GONE);
					}
				}

				// The count hides when want_buy is null, empty or "0"; any other text is shown as
				// is, followed by a suffix that depends on mode.
				if (want_buy == null || want_buy.length() <= 0
						|| "0".equals(want_buy)) {
					holder.leftNum.setVisibility(View.GONE);
				} else {
					holder.leftNum.setVisibility(View.VISIBLE);
					if (mode == 0) {
							holder.leftNum.setText(want_buy+"人已买");
					} else {
							holder.leftNum.setText(want_buy+"人已收货");
					}
				}

				// The shop name is cleared rather than hidden, so the cell keeps its layout when
				// mode is not 1 or the mall is empty.
				if (mall == null || mall.length() <= 0 || mode != 1) {
					holder.leftShopName.setText("");
				} else {
					holder.leftShopName.setText(mall);
				}

				// If only the right product has a reward, the left reward row goes INVISIBLE to
				// hold its space and keep both cells the same height; if neither has one it is
				// removed.
				if (reward1 != null && reward1.length() > 0) {
					holder.leftReward.setText(reward1);
					holder.leftRewardLayout.setVisibility(View.VISIBLE);
				} else if (reward2 != null && reward2.length() > 0) {
					// 占位
					holder.leftRewardLayout.setVisibility(View.INVISIBLE);
				} else {
					holder.leftRewardLayout.setVisibility(View.GONE);
				}

				// mall_id "2" picks one logo; any other value, including null, picks the other.
				if ("2".equals(mall_id)) {
					holder.leftLogo.setImageResource(R.drawable.icon_tmall);
				} else {
					holder.leftLogo.setImageResource(R.drawable.icon_taobao);
				}

				if ("1".equals(is_new)) {
					holder.leftNewBadge.setVisibility(View.VISIBLE);
				} else {
					holder.leftNewBadge.setVisibility(View.GONE);
				}

			} else {
				// Image-only cell: every text row and the share overlay are hidden and the image
				// takes the tall size.
				holder.leftShareLayout.setVisibility(View.GONE);
				holder.leftPriceLayout.setVisibility(View.GONE);
				holder.leftLogoLayout.setVisibility(View.GONE);
				holder.leftRewardLayout.setVisibility(View.GONE);
				holder.leftTitle.setVisibility(View.GONE);
				holder.leftNewBadge.setVisibility(View.GONE);
				holder.leftImage.setLayoutParams(this.tallParams);
				// Uses a different picture suffix from the full-cell branch and ignores the
				// network type.
				imageLoader.displayImage(item.getItem_pic_src()+"_square.jpg", holder.leftImage,0);
			}

			// With a share URL this opens it and logs a share event; without one it only closes
			// the overlay.
			holder.leftShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					if(shareUrl != null && shareUrl.length() > 0) {
						DeepLinkRouter.handleUri((Activity)context, shareUrl, "");
						MainActivity.logEvent(context, "goodshare");					
					} else {
						pressedPosition = -1;
						notifyDataSetChanged();
					}
				}
			});

			// A tap opens the product only when no share overlay is open anywhere; with an overlay
			// open the tap just closes it.
			holder.leftLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (pressedPosition == -1) {

						if (subItems != null && subItems.size() > 0) {

							final ListNineSalesInfo.NineSalesInfo info = subItems.get(0);
							// Reads the product again from the captured row list, so it stays tied
							// to the product bound when this listener was set.
							ItemClickHandler.handleNineSalesClick(context, info, source, -1, pid);
							
							//若已绑定，则需修改此商品状态
							if(CommonUtils.isAccountBound(settings)){
								// After 2000 ms this marks the tapped left item accessed, so the
								// next rebind shows its footprint. The item itself is kept, so a
								// refresh in between cannot move the mark to another row.
								new Handler().postDelayed(new Runnable(){
							       @Override
									public void run() {
							    	   info.setAccessed("1");
									   notifyDataSetChanged();
							       }
							    }, 2000);
							} 
							
						}
					} else {
						pressedPosition = -1;
						notifyDataSetChanged();
					}

				}
			});

			// Opens this row's overlay on the left cell and rebinds; returning true consumes the
			// press so the click listener does not also fire.
			holder.leftLayout.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					pressedPosition = position;
					pressedLeft = true;
					notifyDataSetChanged();
					return true;
				}
			});

		} else {
			// INVISIBLE rather than GONE keeps the empty left cell's width, so the row's layout
			// does not collapse.
			holder.leftLayout.setVisibility(View.INVISIBLE);
		}

		// No second product, or one whose id is "-11", hides the right cell with INVISIBLE so the
		// left cell keeps its half width.
		if (item2 == null || "-11".equals(item2.getItem_id())) {
			holder.rightLayout.setVisibility(View.INVISIBLE);
		} else {
			holder.rightLayout.setVisibility(View.VISIBLE);

			final String item_name = item2.getItem_name();
			final String item_price = item2.getItem_price();
			final String original_price = item2.getOriginal_price();
			final String pay_gai = item2.getPay_gai();
			final String mall_id = item2.getMall_id();
			final String is_new = item2.getIs_new();
			final String want_buy = item2.getWant_buy();
			final String mall = item2.getMall();
			
			final String shareUrl = item2.getShare_url();
			final String couponUrl = item2.getCoupon_url();
			final String accessed = item2.getAccessed();
			final String item_id = item2.getItem_id();
			final String auction_iid = item2.getAuction_iid();

			
			// Mirrors the left cell, reading item2 and the right-hand views.
			if (item_name != null && item_name.length() > 0 && item_price != null && item_price.length() > 0) {
				
				holder.rightPriceLayout.setVisibility(View.VISIBLE);
				holder.rightLogoLayout.setVisibility(View.VISIBLE);
				holder.rightTitle.setVisibility(View.VISIBLE);
				holder.rightImage.setLayoutParams(this.squareParams);
				
				if(couponUrl != null && couponUrl.length() > 0) {
					holder.rightTicket.setVisibility(View.VISIBLE);
					holder.rightTitle.setMaxWidth(this.itemWidth / 2 - CommonUtils.dipToPx(context, 48.0F));
					// 领券
					holder.rightTicket.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DeepLinkRouter.handleUri((Activity)context, couponUrl, "");
						}
					});
				} else {
					holder.rightTicket.setVisibility(View.GONE);
					holder.rightTitle.setMaxWidth(this.itemWidth / 2);
				}
				
				
				// Same footprint test as the left cell: a value of "1" for accessed, or a whole-id
				// match of item_id or auction_iid in accessedIds.
				if("1".equals(accessed) || (accessedIds != null 
				    &&  (	(item_id != null && item_id.length() > 0 && ("," + accessedIds + ",").contains("," + item_id + ",")) 
				            || (auction_iid != null && auction_iid.length() > 0 && ("," + accessedIds + ",").contains("," + auction_iid + ",")) 
				         )  ) ) {
					holder.rightFootprint.setVisibility(View.VISIBLE);
				} else {
					holder.rightFootprint.setVisibility(View.GONE);
				}
			
				// 分享
				Drawable drawable = null;
				if (shareUrl != null && shareUrl.length() > 0){
					drawable = context.getResources().getDrawable(R.drawable.icon_share);
					holder.rightShare.setText("分享");
				} else {
					drawable = context.getResources().getDrawable(R.drawable.icon_un_share);
					holder.rightShare.setText("此商品暂不支持分享");
				}
				drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.rightShare.setCompoundDrawables(null, drawable, null, null);
				holder.rightShare.setCompoundDrawablePadding(CommonUtils.dipToPx(context, 5.0F));
				
				// 长按后显示分享层
				if (pressedPosition == position && !pressedLeft) {

					holder.rightShareLayout.setLayoutParams(this.squareParams);
					holder.rightShareLayout.setVisibility(View.VISIBLE);
				} else {
					holder.rightShareLayout.setVisibility(View.GONE);
				}

				if(networkType != null && networkType.equals("WIFI")){
					imageLoader.displayImage(item2.getItem_pic_src()+"_350x350q90.jpg", 
							holder.rightImage, 0);
					imageLoader.loadBitmap(item2.getItem_pic_src()+"_250x250q90.jpg", 
							null);
				}
				else{
					imageLoader.displayImage(item2.getItem_pic_src()+"_250x250q90.jpg", 
							holder.rightImage, 0);
				}
				
				holder.rightTitle.setText(item_name);
				
				int couponShow = item2.getCoupon_show();
				String coupon_used_price = item2.getCoupon_used_price();
				String coupon_money = item2.getCoupon_money();
				if(couponShow == 1) {
					holder.rightCouponUsedPrice.setVisibility(View.VISIBLE);
					holder.rightCouponMoney.setVisibility(View.VISIBLE);
					holder.rightOldPrice.setVisibility(View.GONE);
					
					//实际付款
					holder.rightNewPrice.setText(context.getResources().getString(R.string.money_sign)+" "+coupon_used_price);
					//优惠券金额
					holder.rightCouponMoney.setText(coupon_money+"元券");
					
					holder.rightChangePrice.setVisibility(View.GONE);
				} else {
					holder.rightCouponUsedPrice.setVisibility(View.GONE);
					holder.rightCouponMoney.setVisibility(View.GONE);
					holder.rightOldPrice.setVisibility(View.VISIBLE);
					

					holder.rightNewPrice.setText(context.getResources().getString(R.string.money_sign)+" "+item_price);
					holder.rightOldPrice.setText(context.getResources().getString(R.string.money_sign)+" "+original_price);
					holder.rightOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //其中Paint.STRIKE_THRU_TEXT_FLAG是删除线标记
					holder.rightOldPrice.getPaint().setAntiAlias(true);//防止边缘锯齿

					if("1".equals(pay_gai)){
						holder.rightChangePrice.setVisibility(View.VISIBLE);
					}else{
						holder.rightChangePrice.setVisibility(View.GONE);
					}
				}

				if (want_buy == null || want_buy.length() <= 0 || "0".equals(want_buy)) {
					holder.rightNum.setVisibility(View.GONE);
				} else {
					holder.rightNum.setVisibility(View.VISIBLE);
					if (mode == 0) {
							holder.rightNum.setText(want_buy+"人已买");
					} else {
							holder.rightNum.setText(want_buy+"人已收货");
					}
				}

				if (mall == null || mall.length() <= 0 || mode != 1) {
					holder.rightShopName.setText("");
				} else {
					holder.rightShopName.setText(mall);
				}

				// Reverse of the left cell: the right reward row holds its space only when the
				// left product has a reward and this one does not.
				if (reward2 != null && reward2.length() > 0) {
					holder.rightReward.setText(reward2);
					holder.rightRewardLayout.setVisibility(View.VISIBLE);
				} else if (reward1 != null && reward1.length() > 0) {
					holder.rightRewardLayout.setVisibility(View.INVISIBLE);
				} else {
					holder.rightRewardLayout.setVisibility(View.GONE);
				}

				if ("2".equals(mall_id)) {
					holder.rightLogo.setImageResource(R.drawable.icon_tmall);
				} else {
					holder.rightLogo.setImageResource(R.drawable.icon_taobao);
				}

				if ("1".equals(is_new)) {
					holder.rightNewBadge.setVisibility(View.VISIBLE);
				} else {
					holder.rightNewBadge.setVisibility(View.GONE);
				}
				
			} else {
				holder.rightShareLayout.setVisibility(View.GONE);
				holder.rightPriceLayout.setVisibility(View.GONE);
				holder.rightLogoLayout.setVisibility(View.GONE);
				holder.rightTitle.setVisibility(View.GONE);
				holder.rightNewBadge.setVisibility(View.GONE);
				holder.rightRewardLayout.setVisibility(View.GONE);
				holder.rightImage.setLayoutParams(this.tallParams);
				// Image-only right cell, with the same suffix as the left image-only cell.
				imageLoader.displayImage(item2.getItem_pic_src()+"_square.jpg", holder.rightImage,0);
			}

			holder.rightShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Same as the left share click: open the share URL and log, or close the
					// overlay when there is no URL.
					if(shareUrl != null && shareUrl.length() > 0) {
						DeepLinkRouter.handleUri((Activity)context, shareUrl, "");
						MainActivity.logEvent(context, "goodshare");
					} else {
						pressedPosition = -1;
						notifyDataSetChanged();
					}
				}
			});

			holder.rightLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (pressedPosition == -1) {

						// Needs at least two products in the row, which holds whenever the right
						// cell is visible.
						if (subItems != null && subItems.size() > 1) {

							final ListNineSalesInfo.NineSalesInfo info = subItems.get(1);
							ItemClickHandler.handleNineSalesClick(context, info, source, -1, pid);
							//若已绑定，则需修改此商品状态
							if(CommonUtils.isAccountBound(settings)){
								// Same delayed marking as the left side, for the right item.
								new Handler().postDelayed(new Runnable(){

									    @Override
									    public void run() {
									    	info.setAccessed("1");
											notifyDataSetChanged();
									    }

								  }, 2000);
							}
						}
					} else {
						pressedPosition = -1;
						notifyDataSetChanged();
					}


				}
			});

			holder.rightLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Opens the overlay on the right cell of this row; any overlay open elsewhere
					// closes on rebind because only one position is kept.
					pressedPosition = position;
					pressedLeft = false;
					notifyDataSetChanged();
					return true;
				}
			});

		}

		return convertView;

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is skipped, since the base observable rejects a null with
		// IllegalArgumentException.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
