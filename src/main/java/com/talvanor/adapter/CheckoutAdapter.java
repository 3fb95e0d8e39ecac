/*
 * Binds cart products to the rows of a ListView and keeps DatabaseHandler in step with edits made
 * on those rows. The product list is shared with CheckoutActivity. Each row shows the name,
 * description, photo and buy price, plus the sell price struck through unless the two prices are
 * equal; a number picker holds the quantity. Deleting a row or changing its quantity writes to
 * both the database and the in-memory list, then asks the activity to recompute its totals.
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
import com.talvanor.R;
import com.talvanor.model.Product;
import com.talvanor.sqlite.DatabaseHandler;
import com.talvanor.utils.Configs;
import com.squareup.picasso.Picasso;
import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;
import com.travijuu.numberpicker.library.NumberPicker;

import java.util.List;

public class CheckoutAdapter extends BaseAdapter {

	/**
	 * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		TextView txtName;
		TextView txtAdd;
		TextView txtPrice1;
		TextView txtPrice2;
		TextView txtDesc;
		ImageView imgProduct;
		NumberPicker number_picker;

	}

	private List<Product> listStorage;
	private LayoutInflater layoutinflater;
	private CheckoutActivity context;
	public static int id=0;
	DatabaseHandler db;
	ListView lvListe;


	/**
	 * The list is kept by reference, so rows removed by the delete handler also disappear from the
	 * caller's list; lvListe is kept so its height can be recomputed after a removal.
	 */
	public CheckoutAdapter(CheckoutActivity context, List<Product> customizedListView, ListView lvListe) {
		this.context = context;
		this.lvListe = lvListe;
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


		final ViewHolder listViewHolder;
		// Only a new row is inflated; a recycled row gets its holder back from the tag.
		if (convertView == null) {
			listViewHolder = new ViewHolder();
			convertView = layoutinflater.inflate(R.layout.item_checkout, parent, false);
			listViewHolder.number_picker = (NumberPicker) convertView.findViewById(R.id.number_picker);
			listViewHolder.txtAdd = (TextView) convertView.findViewById(R.id.txtAdd);
			listViewHolder.imgProduct = (ImageView) convertView.findViewById(R.id.imgProduct);
			listViewHolder.txtPrice1 = (TextView) convertView.findViewById(R.id.txtPrice1);
			listViewHolder.txtPrice2 = (TextView) convertView.findViewById(R.id.txtPrice2);
			listViewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			listViewHolder.txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
			convertView.setTag(listViewHolder);
		} else {
			listViewHolder = (ViewHolder) convertView.getTag();
		}
		listViewHolder.txtPrice1.setText(listStorage.get(position).getSell_price()+" ريال ");
		// The strike-through bit is OR-ed into the existing flags on every bind; setting it again
		// leaves it unchanged.
		listViewHolder.txtPrice1.setPaintFlags(listViewHolder.txtPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		listViewHolder.txtPrice2.setText(listStorage.get(position).getBuy_price()+" ريال ");

		listViewHolder.txtName.setText(listStorage.get(position).getName());
		listViewHolder.txtDesc.setText(listStorage.get(position).getShort_description());

		// When sell and buy prices are equal, the struck price is hidden with GONE so it takes no
		// space; the else branch shows it again, because a recycled row may have been hidden
		// before.
		if(listStorage.get(position).getSell_price()==listStorage.get(position).getBuy_price())
		{
			listViewHolder.txtPrice1.setVisibility(View.GONE);
		}else{
			listViewHolder.txtPrice1.setVisibility(View.VISIBLE);
		}


		listViewHolder.number_picker.setValue(listStorage.get(position).getQuantity());

		// The image URL is Configs.BaseUrlServer followed by the product's photo path; a height of
		// 0 in resize makes Picasso scale to 100 px wide while keeping the aspect ratio.
		Picasso.with(context)
				.load(Configs.BaseUrlServer+listStorage.get(position).getPhoto())
				.resize(100,0)
				.into(listViewHolder.imgProduct);

		db = new DatabaseHandler(context);
		// Keeps this row's Product object, so the delete handler removes it by identity rather
		// than by position.
		final Product pr = listStorage.get(position);
		listViewHolder.txtAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is deleted from the database by id first, then from the list;
				// notifyDataSetChanged redraws the rows, the totals are recomputed, and the
				// ListView height is recomputed for one fewer row.
				db.deleteProduct(pr.getId());

				Toast.makeText(context, "تم حذف المنتج من السلة", Toast.LENGTH_LONG).show();
				listStorage.remove(pr);
				notifyDataSetChanged();
				context.setTotalTexts();
				CheckoutActivity.setListViewHeightBasedOnChildren(lvListe);

			}

		});
		listViewHolder.number_picker.setValueChangedListener(new ValueChangedListener() {
			@Override
			public void valueChanged(int value, ActionEnum action) {

				// Reads the picker's current value instead of the callback argument, stores it on
				// the product, persists it by id, then refreshes the totals.
				listStorage.get(position).setQuantity(listViewHolder.number_picker.getValue());
				db.updateQuantity(listStorage.get(position).getId(),listStorage.get(position).getQuantity());
				context.setTotalTexts();
			}
		});
		return convertView;
	}



}
