/*
 * Shows ResolveInfo entries as rows with each application's label and icon, both read through the
 * PackageManager. The int passed to ArrayAdapter as the layout resource is also kept as
 * requestFor, and only the value 1 fills the row; any other value returns the inflated
 * list_offer_element row untouched.
 */
package com.weldalia.alg.Adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.weldalia.alg.R;
import com.weldalia.alg.Utility.MyTextView;

import java.util.List;

public class ListAdapter extends ArrayAdapter<List> {
	private LayoutInflater lflater;

	Context appContext;

	/**
	 * Mode selector; it equals the resource id given to the ArrayAdapter constructor.
	 */
	private int requestFor;
	private List list;

	public ListAdapter(Context context, int requested, List list) {
		super(context, requested,list);
		this.lflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.appContext = context;
		this.requestFor = requested;
		this.list=list;


	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = this.lflater.inflate(R.layout.list_offer_element, null);
		switch (this.requestFor) {
			case 1:
				// A new holder is built on each call and never stored as a tag, so both views are
				// looked up every time.
				ViewHolder holder = new ViewHolder();
				holder.app_name = (MyTextView) convertView.findViewById(R.id.txtAppname);
				holder.image_logo = (ImageView) convertView.findViewById(R.id.addIcon);
				// Elements are cast to ResolveInfo, so a list holding other types throws
				// ClassCastException here.
				String appname = ((ResolveInfo) list.get(position)).activityInfo.applicationInfo.loadLabel(appContext.getPackageManager()).toString();

				holder.app_name.setText(appname);
				try {
					PackageManager manager = appContext.getPackageManager();
					String package_name = ((ResolveInfo) list.get(position)).activityInfo.packageName;
					// Throws NameNotFoundException if the package is no longer installed; the
					// catch logs it and a recycled row keeps its previous icon.
					Drawable icon = manager.getApplicationIcon(package_name);
					holder.image_logo.setImageDrawable(icon);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				break;


		}
		return convertView;
	}

	private class ViewHolder {
		MyTextView app_name;
		ImageView image_logo;

	}


}
