/*
 * Renders a LinkedList of JSON notifications as rows showing each record's "msg" text and
 * "created_at" time. Rows are inflated from notification_item_list once and their child views
 * cached in a ViewHolder kept as the view tag. Every bind shows the plain layout and hides the
 * capped one, so only the first is ever visible; the image views and the capped app-name view are
 * looked up but not filled.
 */
package com.weldalia.alg.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weldalia.alg.R;
import com.weldalia.alg.Utility.MyTextView;

import java.util.LinkedList;

import org.json.JSONObject;

public class NotificationAdapter extends BaseAdapter
{
 private Context mContext;
	private LinkedList<JSONObject> list_total;
 
	public NotificationAdapter(Context context,LinkedList<JSONObject> listtotal) {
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



		// Only a null view needs inflation and lookups; recycled views bring their holder in the
		// tag.
		if (view == null) {
			view = info.inflate(R.layout.notification_item_list, null);

			holder = new ViewHolder();

			holder.image_logo=(ImageView) view.findViewById(R.id.user_pic_total_earning);

			holder.time = (MyTextView) view.findViewById(R.id.notify_time);
			holder.notify = (MyTextView) view.findViewById(R.id.you);
			holder.layout=(RelativeLayout)view.findViewById(R.id.layout);


			holder.image_logo_caped=(ImageView) view.findViewById(R.id.user_pic_total_earning_repeat);
			holder.app_name_caped = (MyTextView) view.findViewById(R.id.notify_app_name_caped);
			holder.layout_caped=(RelativeLayout)view.findViewById(R.id.capedlayout);
			view.setTag(holder);

		}
		else {
			holder = (ViewHolder) view.getTag();
		}

		// A record missing "msg" or "created_at" throws; the catch below only logs it, so the row
		// may keep text from its previous record.
		try {
			JSONObject map = list_total.get(position);

			// Visibility is reset on every bind so a reused row never shows the capped layout.
			holder.layout.setVisibility(View.VISIBLE);
			holder.layout_caped.setVisibility(View.GONE);
			holder.notify.setText(map.getString("msg"));
			holder.time.setText(map.getString("created_at"));


		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}



	private class ViewHolder {
		public MyTextView time,notify,app_name_caped;

		public ImageView image_logo,image_logo_caped;
		public RelativeLayout layout,layout_caped;

	}

}
