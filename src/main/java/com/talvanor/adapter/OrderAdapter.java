/*
 * Binds a list of orders to a ListView through the item_order row layout. getView inflates a row
 * only when no recycled one is offered, and keeps the row's two text views in a ViewHolder tag so
 * later reuses skip findViewById. The row at a position always shows the order at that index of
 * the list.
 */
package com.talvanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvanor.OrdersActivity;
import com.talvanor.R;
import com.talvanor.model.Order;

import java.util.ArrayList;

/**
 * The customer's orders, one row each: its number and status, and its date.
 */
public class OrderAdapter extends BaseAdapter {

	static class ViewHolder {
		TextView txtName;
		TextView txtDate;
	}

	private ArrayList<Order> listStorage;
	private LayoutInflater layoutinflater;

	/**
	 * The list is held as given, so the adapter reads whatever the caller's list holds when rows
	 * are drawn.
	 */
	public OrderAdapter(OrdersActivity context, ArrayList<Order> customizedListView) {
		layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listStorage = customizedListView;
	}

	@Override
	public int getCount() {
		return listStorage.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder listViewHolder;
		if (convertView == null) {
			listViewHolder = new ViewHolder();
			convertView = layoutinflater.inflate(R.layout.item_order, parent, false);
			listViewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			listViewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			convertView.setTag(listViewHolder);
		} else {
			listViewHolder = (ViewHolder) convertView.getTag();
		}
		Order order = listStorage.get(position);
		// For an order with id 12 and status name "x", this line shows the Arabic order label
		// followed by "12 - x".
		listViewHolder.txtName.setText("طلب رقم " + order.getId() + " - " + order.getStatus_name());
		listViewHolder.txtDate.setText(order.getCreated_at());
		return convertView;
	}
}
