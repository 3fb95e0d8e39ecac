/*
 * Shows the products of an order in DetailsOrderActivity, using the same row layout as the cart.
 * The isEnabledMode flag, fixed at construction, sets every row's behaviour. In enabled mode,
 * picker changes update the in-memory quantity and the totals, and the delete control is shown. In
 * read-only mode the picker is disabled, the delete control is hidden, and any picker change is
 * reset to the stored quantity. When a delete does happen, it removes the product from
 * DatabaseHandler and from the shared list.
 */
package com.talvanor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvanor.CheckoutActivity;
import com.talvanor.DetailsOrderActivity;
import com.talvanor.R;
import com.talvanor.model.Product;
import com.talvanor.sqlite.DatabaseHandler;
import com.talvanor.utils.Configs;
import com.squareup.picasso.Picasso;
import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;
import com.travijuu.numberpicker.library.NumberPicker;

import java.util.List;

public class OrderDetailsAdapter extends BaseAdapter {

	static class ViewHolder {
		TextView txtName;
		TextView txtAdd;
		TextView txtPrice1;
		TextView txtPrice2;
		ImageView imgProduct;
		NumberPicker number_picker;

	}
	private List<Product> listStorage ;
	private LayoutInflater layoutinflater;
	private DetailsOrderActivity context;
	public static int id=0;
	DatabaseHandler db;
	ListView lvListe;
	/**
	 * False unless the constructor is given true; it is never changed after construction.
	 */
	private boolean isEnabledMode=false;

	public OrderDetailsAdapter(DetailsOrderActivity context, List<Product> customizedListView, ListView lvListe, boolean isEnabledMode) {
		this.context = context;
		this.lvListe = lvListe;
		this.isEnabledMode=isEnabledMode;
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
	public View getView(final int position, View convertView, ViewGroup parent) {


		// Rows are reused through the holder kept in the view's tag; only a new row is inflated
		// and looked up.
		final ViewHolder listViewHolder;
		if (convertView == null) {
			listViewHolder = new ViewHolder();
			convertView = layoutinflater.inflate(R.layout.item_checkout, parent, false);
			listViewHolder.number_picker = (NumberPicker) convertView.findViewById(R.id.number_picker);
			listViewHolder.txtAdd = (TextView) convertView.findViewById(R.id.txtAdd);
			listViewHolder.imgProduct = (ImageView) convertView.findViewById(R.id.imgProduct);
			listViewHolder.txtPrice1 = (TextView) convertView.findViewById(R.id.txtPrice1);
			listViewHolder.txtPrice2 = (TextView) convertView.findViewById(R.id.txtPrice2);
			listViewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			convertView.setTag(listViewHolder);
		} else {
			listViewHolder = (ViewHolder) convertView.getTag();
		}
		listViewHolder.txtPrice1.setText(listStorage.get(position).getSell_price()+" ريال ");
		listViewHolder.txtPrice1.setPaintFlags(listViewHolder.txtPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		listViewHolder.txtPrice2.setText(listStorage.get(position).getBuy_price()+" ريال ");

		listViewHolder.txtName.setText(listStorage.get(position).getName());

		// The struck-out sell price is hidden only when it equals the buy price; it is made
		// visible again otherwise, because recycled rows keep the state of their last bind.
		if(listStorage.get(position).getSell_price()==listStorage.get(position).getBuy_price())
		{
			listViewHolder.txtPrice1.setVisibility(View.GONE);
		}else{
			listViewHolder.txtPrice1.setVisibility(View.VISIBLE);
		}


		// Loads Configs.BaseUrlServer plus the photo path, scaled to 100 px wide with the height
		// following the aspect ratio.
		Picasso.with(context)
				.load(Configs.BaseUrlServer+listStorage.get(position).getPhoto())
				.resize(100,0)
				.into(listViewHolder.imgProduct);

		db = new DatabaseHandler(context);
		// The delete handler captures this Product object, so it removes the right entry even
		// after other rows have shifted.
		final Product pr = listStorage.get(position);
		// Removes the line from DatabaseHandler and from the shared list, then resizes the
		// ListView to the new row count and recomputes the totals.
		listViewHolder.txtAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				db.deleteProduct(pr.getId());

				Toast.makeText(context, "تم حذف المنتج من السلة", Toast.LENGTH_LONG).show();
				listStorage.remove(pr);
				notifyDataSetChanged();
				CheckoutActivity.setListViewHeightBasedOnChildren(lvListe);
				context.setTotalTexts();

			}

		});
		listViewHolder.number_picker.setValue(listStorage.get(position).getQuantity());
		listViewHolder.number_picker.setValueChangedListener(new ValueChangedListener() {
			@Override
			public void valueChanged(int value, ActionEnum action) {
				// In enabled mode a quantity change reaches only the in-memory product and the
				// totals; unlike CheckoutAdapter, this adapter makes no database write for it.
				if( isEnabledMode)
				{
					listStorage.get(position).setQuantity(listViewHolder.number_picker.getValue());
					context.setTotalTexts();
				}
			}
		});

		// Set on every bind, so a recycled row always takes the adapter's mode.
		listViewHolder.number_picker.setEnabled(isEnabledMode);
		if(!isEnabledMode) {
			// INVISIBLE rather than GONE, so the row keeps the control's space and the layout does
			// not shift.
			listViewHolder.txtAdd.setVisibility(View.INVISIBLE);
			// Read-only mode: undo any change by restoring the stored quantity
			listViewHolder.number_picker.setValueChangedListener(new ValueChangedListener() {
				@Override
				public void valueChanged(int value, ActionEnum action) {
					listViewHolder.number_picker.setValue(listStorage.get(position).getQuantity());
				}});
		}
		return convertView;
	}
}
