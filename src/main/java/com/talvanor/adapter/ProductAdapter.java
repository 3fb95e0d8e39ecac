/*
 * Lists catalogue products for ListProductsActivity, each row with a toggle that adds the product
 * to, or removes it from, the cart kept by DatabaseHandler. Each Product's stored flag decides the
 * row's label, colour and click action. A click flips that flag and calls notifyDataSetChanged, so
 * the row is rebound with the opposite action. The caller's productsStoredIds list tracks cart ids
 * as strings. After each click, the activity's counter and ListProductsActivity.numberProducts are
 * set to the database's row count.
 */
package com.talvanor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvanor.ListProductsActivity;
import com.talvanor.R;
import com.talvanor.model.Product;
import com.talvanor.sqlite.DatabaseHandler;
import com.talvanor.utils.Configs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends BaseAdapter {

	static class ViewHolder {
		TextView txtName;
		TextView txtAdd;
		TextView txtPrice1;
		TextView txtPrice2;
		TextView txtSHortDescription;
		ImageView imgProduct;

	}

	private List<Product> listStorage;
	private LayoutInflater layoutinflater;
	private ListProductsActivity context;
	public static int id = 0;
	DatabaseHandler db;
	/**
	 * Cart product ids as strings, kept by reference, so the adds and removes here also change the
	 * caller's list.
	 */
	List<String> productsStoredIds;
	public List<Product> listProducts = new ArrayList<Product>();


	public ProductAdapter(ListProductsActivity context, List<Product> customizedListView,List<String> productsStoredIds) {
		this.context = context;
		layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listStorage = customizedListView;
		this.productsStoredIds=productsStoredIds;
		db = new DatabaseHandler(context);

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
		if (convertView == null) {
			listViewHolder = new ViewHolder();
			convertView = layoutinflater.inflate(R.layout.item_product, parent, false);
			listViewHolder.txtAdd = (TextView) convertView.findViewById(R.id.txtAdd);
			listViewHolder.imgProduct = (ImageView) convertView.findViewById(R.id.imgProduct);
			listViewHolder.txtPrice1 = (TextView) convertView.findViewById(R.id.txtPrice1);
			listViewHolder.txtPrice2 = (TextView) convertView.findViewById(R.id.txtPrice2);
			listViewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			listViewHolder.txtSHortDescription = (TextView) convertView.findViewById(R.id.txtSHortDescription);
			convertView.setTag(listViewHolder);
		} else {
			listViewHolder = (ViewHolder) convertView.getTag();
		}
		listViewHolder.txtPrice1.setText(listStorage.get(position).getSell_price()+" ريال ");
		listViewHolder.txtPrice1.setPaintFlags(listViewHolder.txtPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		listViewHolder.txtPrice2.setText(listStorage.get(position).getBuy_price()+" ريال ");
		listViewHolder.txtSHortDescription.setText(listStorage.get(position).getShort_description());
		// Unlike the cart adapters, the struck price is shown based on the discount: it is hidden
		// only when the discount is exactly 0, and any other value shows it.
		if(listStorage.get(position).getDiscount()==0)
		{
			listViewHolder.txtPrice1.setVisibility(View.GONE);
		}else{
			listViewHolder.txtPrice1.setVisibility(View.VISIBLE);
		}

		listViewHolder.txtName.setText(listStorage.get(position).getName());

		// Logs the full image URL at error level every time a row is bound.
		Log.e("Link",Configs.BaseUrlServer+listStorage.get(position).getPhoto());
		Picasso.with(context)
				.load(Configs.BaseUrlServer+listStorage.get(position).getPhoto())
				.resize(100,0)
				.into(listViewHolder.imgProduct);
		db = new DatabaseHandler(context);
		final Product pr = listStorage.get(position);



			// A stored product gets a remove action and a product not yet stored gets an add
			// action; both paths set the label, colour and listener again, because the row may be
			// a recycled one.
			if(pr.getStored())
			{
				listViewHolder.txtAdd.setText("حذف");
				listViewHolder.txtAdd.setTextColor( context.getResources().getColor(R.color.txtAdd));
				listViewHolder.txtAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes by the id at the position captured when this row was bound.
						db.deleteProduct(listStorage.get(position).getId());

						listViewHolder.txtAdd.setText("أضف للسلة");
						listViewHolder.txtAdd.setTextColor( context.getResources().getColor(R.color.colorAccent));
						Toast.makeText(context, "تم حذف المنتج من السلة", Toast.LENGTH_LONG).show();
						try{
							// The argument is a String, so this calls List.remove(Object), which
							// drops the first equal id; any exception is caught and logged so the
							// rest of the click still runs.
							productsStoredIds.remove(""+listStorage.get(position).getId());
						}
						catch (Exception e)
						{
							Log.e("Exception","ExceptionException");
						}

						// Decrements the shown counter unless it reads "0", for example "3"
						// becomes 2; the value is then replaced below by the database count.
						String number=context.getTextNumber();
						if(!number.equals("0"))
							context.setTextNumber(Integer.parseInt(number)-1);
						pr.setStored(false);
						notifyDataSetChanged();




						// The final count comes from the database rows, so the shown number
						// matches the stored cart whatever the interim steps set.
						ListProductsActivity.numberProducts=db.getAllProducts().size();
						context.setTextNumber(ListProductsActivity.numberProducts);
					}

				});

			}else{

				listViewHolder.txtAdd.setText("أضف للسلة");
				listViewHolder.txtAdd.setTextColor( context.getResources().getColor(R.color.colorAccent));
				listViewHolder.txtAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Inserts the product with a quantity of 1 and the product's prices, photo
						// and short description.
						db.insertProduct(pr.getId(),pr.getName(),pr.getPhoto(),pr.getBuy_price(),pr.getSell_price(),1,pr.getShort_description());
						listViewHolder.txtAdd.setText("حذف");
						listViewHolder.txtAdd.setTextColor( context.getResources().getColor(R.color.txtAdd));
						Toast.makeText(context, "تم إضافة المنتج إلى السلة", Toast.LENGTH_LONG).show();


						productsStoredIds.add(""+pr.getId());
						// An interim count from the id list's size; it is replaced a few lines
						// later by the database row count.
						context.setTextNumber(productsStoredIds.size());

						// Flipping the flag before notifyDataSetChanged makes the rebind take the
						// remove branch, so the label and listener switch together.
						pr.setStored(true);
						notifyDataSetChanged();



						ListProductsActivity.numberProducts=db.getAllProducts().size();
						context.setTextNumber(ListProductsActivity.numberProducts);
					}

				});

			}



		return convertView;
	}



}
