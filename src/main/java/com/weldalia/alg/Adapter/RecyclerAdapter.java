/*
 * Feeds a RecyclerView a header row at position 0 followed by one row per ResolveInfo in the item
 * list, so adapter position p maps to list index p-1. onCreateViewHolder picks the layout by view
 * type and also stores the parent's context in appContext, which binding needs for the
 * PackageManager and shared preferences. Binding the header reads referral values from shared
 * preferences, then starts two AQuery requests whose callbacks save fresh values back to
 * preferences and update the header views. The click listener given to the constructor is passed
 * on to both item and header holders.
 */
package com.weldalia.alg.Adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.weldalia.alg.Adapter.viewholder.RecyclerHeaderViewHolder;
import com.weldalia.alg.Adapter.viewholder.RecyclerItemViewHolder;
import com.weldalia.alg.Constantkye.Constant;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	/**
	 * getItemViewType returns TYPE_HEADER only for position 0 and TYPE_ITEM for every other
	 * position.
	 */
	private static final int TYPE_HEADER=2;
	private static final int TYPE_ITEM=1;
	Context appContext;
	private List mItemList;
	/**
	 * Share text, set on each header bind and rebuilt when the referral amount request succeeds.
	 */
	String strMessage="";
	List activities;
	View.OnClickListener listener;

	public RecyclerAdapter(List itemList,View.OnClickListener listener){
		this.mItemList=itemList;
		this.listener=listener;
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		View itemLayoutView;
		Context context = parent.getContext();
		// Binding reads appContext, so it relies on RecyclerView creating a holder before binding
		// any position.
		appContext = parent.getContext();
		if(viewType==TYPE_ITEM){
			itemLayoutView =	LayoutInflater.from(context).inflate(R.layout.list_offer_element, parent, false);

			viewHolder= RecyclerItemViewHolder.newInstance(itemLayoutView);
		}else if(viewType==TYPE_HEADER){
			itemLayoutView =	LayoutInflater.from(context).inflate(R.layout.refer__and__eran_header, parent, false);
			viewHolder= RecyclerHeaderViewHolder.newInstance(itemLayoutView);

		}else{
			// Only the two types produced by getItemViewType are expected here; any other value
			// stops with a RuntimeException.
			throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types correctly");
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if(!isPositionHeader(position)){
			RecyclerItemViewHolder holder=(RecyclerItemViewHolder)viewHolder;
			// Subtracting one skips the header: position 3 reads list index 2.
			String appname = ((ResolveInfo) mItemList.get(position-1)).activityInfo.applicationInfo.loadLabel(appContext.getPackageManager()).toString();
			holder.setItemText(appname);
			try {
				PackageManager manager = appContext.getPackageManager();
				String package_name = ((ResolveInfo)mItemList.get(position-1)).activityInfo.packageName;
				Drawable icon = manager.getApplicationIcon(package_name);
				// The listener and the list index go to the holder so a click can be tied to its
				// app.
				holder.setImageview(icon,listener,position-1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{

			final RecyclerHeaderViewHolder holderheader=(RecyclerHeaderViewHolder)viewHolder;
			// Built from the saved referral code and amount, which stay the previously stored
			// values until the request below succeeds.
			strMessage = "Hey,I just Saw an Awesome App Called FMR Giving Free Mobile Recharges and Gift Vouchers\n\nDownload it Now and Use My Referral Code \""+ Utility.getSharedPreferences(appContext, Constant.USER_EDT_REFRREL_CODE) + "\" And Get Rs. " + Utility.getSharedPreferences(appContext, Constant.REFERRAL_AMOUNT) + " Sign Up Bonus.\nDownload: http://app-download.example/download";
			holderheader.setItemText2(Utility.getSharedPreferences(appContext, Constant.USER_EDT_REFRREL_CODE),listener);
			AQuery aq1 = new AQuery(appContext);
			try {
				String url = Constant.SERVER_URL + "GetReferralAmount";

				// Asynchronous: the callback runs later and writes to the header holder captured
				// above, and every header bind sends this request again.
				aq1.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						try {
							if (json != null) {
								// The success word is matched ignoring case.
								if (json.getString("result").equalsIgnoreCase("Successfull")) {

									Utility.setSharedPreference(appContext, Constant.REFER_AMOUNT, json.getString("refer_user"));
									Utility.setSharedPreference(appContext, Constant.REFERRAL_AMOUNT, json.getString("referral_user"));
									// The amount is read back from preferences right after being
									// saved, so the heading shows the server's refer_user value.
									String heading_content = "<html><body>For a limited time, get <b> <font size='50' color='#10b4b5'>Rs. " + Utility.getSharedPreferences(appContext, Constant.REFER_AMOUNT) + "</font></b> when you refer any new friend on FMR.</body></html>";
									holderheader.setItemText1(Html.fromHtml(heading_content));
									 strMessage = "Hey,I just Saw an Awesome App Called FMR Giving Free Mobile Recharges and Gift Vouchers\n\nDownload it Now and Use My Referral Code \"" + Utility.getSharedPreferences(appContext, Constant.USER_EDT_REFRREL_CODE) + "\" And Get Rs. " + Utility.getSharedPreferences(appContext, Constant.REFERRAL_AMOUNT) + " Sign Up Bonus.\nDownload: http://app-download.example/download";
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			AQuery aq = new AQuery(appContext);
			String url = Constant.SERVER_URL + "GetAllReferCount";
			Map<String, Object> params = new HashMap<String, Object>();
			// The user id saved in preferences selects whose referrals are counted.
			params.put("user_id", Utility.getSharedPreferences(appContext, Constant.USER_ID));
			Log.d("value of url is: ", url);
			Log.d("value of parmeter is :", "" + params);
			aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {

					try {
						if (json != null) {
							// Unlike the first request, this match is case-sensitive, so only the
							// exact lowercase word updates the header.
							if (json.getString("result").equals("successfull")) {

								Utility.setSharedPreference(appContext, Constant.REFERRAL_COUNT, json.getString("usercount"));
								Utility.setSharedPreference(appContext, Constant.REFERRAL_USER_AMOUNT, json.getString("totalrefamount"));
								String count = Utility.getSharedPreferences(appContext, Constant.REFERRAL_COUNT);

								String userammout = Utility.getSharedPreferences(appContext, Constant.REFERRAL_USER_AMOUNT);
								holderheader.setItemText3(count);
								holderheader.setItemText4(userammout);


							}



						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	public int getBasicItemCount() {
		// A null list counts as empty, so getItemCount still returns 1 for the header alone.
		return mItemList == null ? 0 : mItemList.size();
	}
	@Override
	public int getItemViewType(int position) {
		return isPositionHeader(position)? TYPE_HEADER : TYPE_ITEM;
	}



	@Override
	public int getItemCount() {
		// One extra slot for the header row at position 0.
		return getBasicItemCount() + 1;
	}

	private boolean isPositionHeader(int position) {
		return position == 0;

	}
}
