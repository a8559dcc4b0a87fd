/*
 * Feeds the activations list view with one row per VendorStoreImpl in the given list, followed by
 * one extra row that starts the activation code wizard on the owning MainActivity. Vendor rows
 * show a display name and the remaining time in days and hours, measured against the current date
 * from IAppDataSettings. Vendor ID 0 is treated as the default activation and shows a fixed name
 * with no time. Tapping a vendor row shows a toast, either a fixed message or the expiration date.
 */
package com.bribevik.rwadiagnose.activations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevik.rwadiagnose.MainActivity;
import com.bribevik.rwadiagnose.R;
import com.bribevik.rwadiagnose.providers.IAppDataSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorStoreAdapter extends BaseAdapter
{
	List<VendorStoreImpl> itemStore;
	MainActivity context;
	/**
	 * Static, so each new adapter's constructor replaces it, and all instances inflate with the
	 * inflater of the most recently supplied context.
	 */
	private static LayoutInflater inflater=null;
    /**
     *
     * Map for associating vendor IDs to internal string IDs
     *
     */
    private static final Map<Integer, Integer> vendorNameMap;

    /**
     * IDs 0 to 4 map to string resources, and a mapped ID overrides the vendor's own name: ID 2
     * shows vendor_name_firomatic, while ID 7 keeps its stored name.
     */
    static
    {
        Map<Integer, Integer> aMap = new HashMap<>();

        aMap.put(0, R.string.vendor_name_default);
        aMap.put(1, R.string.vendor_name_liku);
        aMap.put(2, R.string.vendor_name_firomatic);
        aMap.put(3, R.string.vendor_name_pavel);
        aMap.put(4, R.string.vendor_name_cp);

        vendorNameMap = Collections.unmodifiableMap(aMap);
    }

	IAppDataSettings appDataSettings;

	public VendorStoreAdapter(MainActivity context, List<VendorStoreImpl> itemStore, IAppDataSettings appDataSettings){
		this.appDataSettings = appDataSettings;
		this.itemStore = itemStore;
		this.context = context;
		inflater = ( LayoutInflater )context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The extra position, equal to itemStore.size(), is the add-activation row handled by the
		// else branch of getView.
		return itemStore.size() + 1; // +1 for add activation element
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a vendor store, so callers of getItem get no
		// store object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is not reused, so the Holder only
		// groups the views found in this row.
		final Holder holder=new Holder();
	    View rowView;
	    
	    if (position <= itemStore.size()-1)
		{
			// This local shadows the itemStore field, which is why the click listener below
			// reaches the list through VendorStoreAdapter.this.
			final VendorStoreImpl itemStore = this.itemStore.get(position);

			rowView = inflater.inflate(R.layout.creditstore_list_item, null);
		    holder.vendorName=(TextView) rowView.findViewById(R.id.vendor_textView);
		    holder.activationExpirationDate=(TextView) rowView.findViewById(R.id.creditAmount_textView);
		    holder.img=(ImageView) rowView.findViewById(R.id.creditStore_imageView);
	        holder.img.setImageResource(R.drawable.ic_sandclock);
		    
	        if (isDefaultActivation(itemStore))
		    {
		        holder.vendorName.setText(R.string.default_activation_name);
                holder.activationExpirationDate.setText("");

		        rowView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
					    if (context != null)
                        {
                            Toast.makeText(context, R.string.default_activation_remaining_duration_toast, Toast.LENGTH_LONG).show();
                        }
					}
			    });
          }
            else
            {
                holder.vendorName.setText(getVendorName(itemStore));

                // Remaining time is split into whole days and leftover hours: 90,000,000 ms is 25
                // hours, giving 1 day and 1 hour, and a lapsed store reports 0 and 0.
                String remainingDurationString = context.getResources().getString(R.string.remaining_duration_string,
                        getDurationDays(itemStore.remainingDuration(this.appDataSettings.getCurrentDate())),
                        getDurationHours(itemStore.remainingDuration(this.appDataSettings.getCurrentDate())));

                holder.activationExpirationDate.setText(remainingDurationString);
                holder.img.setImageResource(R.drawable.ic_sandclock);

                rowView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        if (context != null)
                        {
                            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                            // The store is looked up again by position when the row is tapped, so
                            // the toast reflects the list's content at that moment.
                            Toast.makeText(context, context.getString(R.string.expiration_date_display, dateFormat.format(VendorStoreAdapter.this.itemStore.get(position).getExpirationDate())), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
		}
		else
		{
			rowView = inflater.inflate(R.layout.creditstore_list_add_activation_item, null);

	        rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
		            if (context != null)
		            {
		            	context.runActivationCodeWizard();
		            }
				}
		    });
		}
	    return rowView;
	}

    private boolean isDefaultActivation(VendorStoreImpl vendorStoreImpl)
    {
        return vendorStoreImpl.getVendorId() == 0;
    }

	/**
	 * Vendor name will be resolved to a default name
	 * if the ID is registered within the static vendorNameMap
	 * map. Otherwise the original (set by vendor) name will be used
	 * 
	 * @return the name to display for the vendor
	 */
	public String getVendorName(IVendorStore vendorStore)
    {
		String vName = vendorStore.getVendorName(); // Set by vendor itself -default
		if (vendorNameMap.containsKey(vendorStore.getVendorId()))
        {
			vName = this.context.getResources().getString(vendorNameMap.get(vendorStore.getVendorId()));
		}
		return vName;
	}

    public class Holder
    {
        TextView vendorName;
        TextView activationExpirationDate;
        ImageView img;
    }

    /**
     * Hours left after removing whole days; truncating integer division drops minutes and seconds.
     */
    private long getDurationHours(long durationResult)
    {
        return (durationResult / 1000L) / 60L / 60L % 24L;
    }

    private long getDurationDays(long durationResult)
    {
        return (durationResult / 1000L) / 60L / 60L / 24L;
    }

}
