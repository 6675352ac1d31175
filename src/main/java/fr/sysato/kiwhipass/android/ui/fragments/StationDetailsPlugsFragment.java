/*
 * Builds a table of a station's plugs. onCreateView inflates the layout, loads two fonts from
 * assets, reads the "station" Parcelable from the fragment arguments and keeps its plug list.
 * refreshTableRow then adds a header row followed by one row per plug, showing a power value and a
 * state. addTableRow uses the inflater, fonts, table and list that onCreateView sets, so it can
 * only run after that.
 */
package fr.sysato.kiwhipass.android.ui.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import fr.sysato.kiwhipass.android.R;
import fr.sysato.kiwhipass.android.backend.model.Plug;
import fr.sysato.kiwhipass.android.backend.model.Station;

import java.util.List;

public class StationDetailsPlugsFragment extends SherlockFragment {

	private View mView;
	private Context mContext;
	private TableLayout myTable;
	private List<Plug> mListPrises;
	private Station currentStation;
	private LayoutInflater mInflater;
	private Typeface tfCenturyGothic, tfCenturyGothicBold;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView=inflater.inflate(R.layout.map_view_station_details_plugs_fragment,container,false);
		mContext=mView.getContext();
		mInflater=inflater;
		
		// Select the police
		tfCenturyGothic = Typeface.createFromAsset(mContext.getAssets(), "gothic.ttf");
		tfCenturyGothicBold = Typeface.createFromAsset(mContext.getAssets(), "gothicb.ttf");
		
		TextView tv_title = (TextView)mView.findViewById(R.id.textViewTitle);
		tv_title.setTypeface(tfCenturyGothicBold);
		
		// The arguments must carry a "station" Parcelable. create() sets none, so the caller has
		// to supply them before the view is built.
		currentStation=getArguments().getParcelable("station");

		myTable=(TableLayout)mView.findViewById(R.id.tableLayoutPrises);
		
		mListPrises = currentStation.getPlugs();
		
		refreshTableRow();
		return mView;
	}
	
	public static StationDetailsPlugsFragment create(){
		
		StationDetailsPlugsFragment fragment = new StationDetailsPlugsFragment();
		return fragment;
	}
	
	private void refreshTableRow(){
		
		// The loop starts at -1 so the header comes first. With 2 plugs, i runs -1, 0, 1 and gives
		// 3 rows. An empty plug list gives the header only.
		for( int i = -1 ; i < mListPrises.size() ; i++) {
			
			addTableRow(i);
		}
	}
	
	public void addTableRow(final int pos){
		
		TableRow tr=(TableRow)mInflater.inflate(R.layout.map_view_plug_tablerow, null, false);
		TextView tv_typeCharge=(TextView)tr.findViewById(R.id.textViewLoadType);
		TextView tv_etat=(TextView)tr.findViewById(R.id.textViewState);
			
	    // A position of -1 marks the header row, which gets fixed bold labels instead of plug
	    // data.
	    if (pos == -1){
	    	
	    	tv_typeCharge.setText ("Puissance");
	    	tv_typeCharge.setTypeface(tfCenturyGothicBold);
	    	
	    	tv_etat.setText ("Statut");
	    	tv_etat.setTypeface(tfCenturyGothicBold);
	    } else {
		
		// Only the first charge delivery of each plug is shown. get(0) needs every plug to have at
		// least one.
		tv_typeCharge.setText ( mListPrises.get(pos).getChargeDeliveries().get(0).getValue()  );
		tv_typeCharge.setTypeface(tfCenturyGothic);
		
		tv_etat.setText ( mListPrises.get(pos).getState().toString() );
		tv_etat.setTypeface(tfCenturyGothic);

	    }
		    	myTable.addView(tr);
		
	}
	
}
