/*
 * Binds a caller-owned LinkedList of JSON earning records to list rows, choosing one of three
 * sub-layouts inside a single inflated row by each record's "type" string. getView inflates
 * total_earning_screen only when no recycled view arrives and caches the child views in a
 * ViewHolder stored as the view's tag. It then shows one sub-layout, hides the other two, and
 * fills that layout's text fields and, for two types, an image loaded through AQuery. The list is
 * read by reference on every getCount and getView, so callers that change it must notify the
 * adapter themselves.
 */
package com.weldalia.alg.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.weldalia.alg.R;
import com.weldalia.alg.Utility.MyTextView;

import java.util.LinkedList;

import org.json.JSONObject;

public class Custom_Total_ListAdapter extends BaseAdapter
{
 private Context mContext;

 /**
  * Records are read by position; the constructor keeps the caller's reference, so the adapter sees
  * later changes to that list.
  */
 private LinkedList<JSONObject> list_total;
 
	public Custom_Total_ListAdapter(Context context,LinkedList<JSONObject> listtotal) {
        this.mContext = context;

        this.list_total = listtotal;
        
    }

    @Override
    public int getCount() {
        return list_total.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

	@Override
	public View getView(int position,  View view, ViewGroup viewGroup) {
		final ViewHolder holder;

		LayoutInflater info = (LayoutInflater) mContext.getSystemService(Context.

				LAYOUT_INFLATER_SERVICE);



		// A null view means there is no row to recycle, so a fresh row is inflated and its
		// children are looked up once; later calls reuse them from the tag.
		if (view == null) {
			view = info.inflate(R.layout.total_earning_screen, null);

			holder = new ViewHolder();

			holder.image_logo=(ImageView) view.findViewById(R.id.user_pic_total_earning);
			holder.app_name = (MyTextView) view.findViewById(R.id.user_naem_list_total_earning);
			holder.date = (MyTextView) view.findViewById(R.id.date_total_earning);
			holder.amount = (MyTextView) view.findViewById(R.id.wallet_offer_amount);
			holder.main_layout=(RelativeLayout)view.findViewById(R.id.main_layout);
			holder.layout_repeat=(RelativeLayout)view.findViewById(R.id.main_layout_repeat);

			holder.layout_spin=(RelativeLayout)view.findViewById(R.id.main_layout_repeat);
			holder.image_logo_repeat=(ImageView) view.findViewById(R.id.user_pic_total_earning_repeat);
			holder.app_name_repeat = (MyTextView) view.findViewById(R.id.user_naem_list_total_earning_repeat);
			holder.date_repeat = (MyTextView) view.findViewById(R.id.date_total_earning_repeat);
			holder.amount_repeat = (MyTextView) view.findViewById(R.id.wallet_offer_amount_repeat);

			holder.amount_mob = (MyTextView) view.findViewById(R.id.wallet_offer_amount_mob);
			holder.layout_mob=(RelativeLayout)view.findViewById(R.id.main_layout_mob);
			holder.date_mob = (MyTextView) view.findViewById(R.id.date_total_earning_mob);
			holder.mob_no = (MyTextView) view.findViewById(R.id.user_naem_list_total_earning_mob);
			view.setTag(holder);

		}
		else {
			holder = (ViewHolder) view.getTag();


		}

		// Any missing key makes getString throw a JSONException; the catch below only logs it, so
		// the row keeps the fields set before the failing call plus stale values from its earlier
		// use.
		try {
			JSONObject map = list_total.get(position);


			AQuery aq = new AQuery(mContext);
			// Type "3" shows the main layout with app name, date, amount and image.
			if ((map.getString("type")).equalsIgnoreCase("3")) {
				holder.main_layout.setVisibility(View.VISIBLE);
				holder.layout_repeat.setVisibility(View.GONE);
				holder.layout_mob.setVisibility(View.GONE);
				holder.app_name.setText(map.getString("app_name"));
				holder.date.setText(map.getString("created_at"));
				holder.amount.setText(map.getString("amount"));
				// The two true flags ask AQuery to cache the image in memory and in files, so
				// scrolling back reuses it rather than downloading again.
				aq.id(holder.image_logo).image(map.getString("image"), true,true);

			}
			// Types "1", "2", "4", "6" and "8" share the mobile layout, which shows the record's
			// "msg" text instead of an app name and loads no image.
			if ((map.getString("type").equalsIgnoreCase("4")) || (map.getString("type").equalsIgnoreCase("1")) || (map.getString("type").equalsIgnoreCase("2")) || (map.getString("type").equalsIgnoreCase("8")) || (map.getString("type").equalsIgnoreCase("6"))) {
				holder.layout_mob.setVisibility(View.VISIBLE);
				holder.main_layout.setVisibility(View.GONE);
				holder.layout_repeat.setVisibility(View.GONE);
				holder.mob_no.setText(map.getString("msg"));
				holder.date_mob.setText(map.getString("created_at"));
				holder.amount_mob.setText(map.getString("amount"));
			}if ((map.getString("type")).equalsIgnoreCase("5")) {
				holder.layout_repeat.setVisibility(View.VISIBLE);
				holder.main_layout.setVisibility(View.GONE);
				holder.layout_mob.setVisibility(View.GONE);
				holder.app_name_repeat.setText(map.getString("app_name"));
				holder.date_repeat.setText(map.getString("created_at"));
				holder.amount_repeat.setText(map.getString("amount"));
				aq.id(holder.image_logo_repeat).image(map.getString("image"), true,true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}



	/**
	 * Holds child views found once per inflated row so recycled rows skip the lookups.
	 */
	private class ViewHolder {
		public MyTextView app_name,date,amount,app_name_repeat,
				date_repeat,amount_repeat,city,comment,time,date_mob,mob_no,amount_mob;

		public ImageView image_logo,image_logo_repeat,like;
		public RelativeLayout main_layout,layout_repeat,layout_spin,layout_mob;

	}

}
