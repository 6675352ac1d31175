/*
 * Builds a price table for a station. onCreateView inflates the layout, sets the bold font on the
 * title and user-type labels, reads the "station" Parcelable from the arguments and gathers every
 * plug's charge deliveries into one list without duplicates. refreshTableRow then adds one row per
 * distinct delivery, showing its value and amount. The row layout is the one the plugs table uses,
 * so the amount lands in its state column. addTableRow depends on fields set in onCreateView.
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
import fr.sysato.kiwhipass.android.backend.model.ChargeDelivery;
import fr.sysato.kiwhipass.android.backend.model.Plug;
import fr.sysato.kiwhipass.android.backend.model.Price;
import fr.sysato.kiwhipass.android.backend.model.Station;

import java.util.ArrayList;
import java.util.List;

public class StationDetailsTarifsFragment extends SherlockFragment {

    private View mView;
    private Context mContext;
    private Station currentStation;
    private List<Plug> plugsList;
    private List<ChargeDelivery> finalChargeDeliveries;
    private List<Price> mListPrice;
    private TableLayout myTable;
    private LayoutInflater mInflater;
    private Typeface tfCenturyGothic, tfCenturyGothicBold;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.map_view_station_details_tarif_fragment,container, false);
		mContext = mView.getContext();
		mInflater = inflater;

		// Select the police
		tfCenturyGothic = Typeface.createFromAsset(mContext.getAssets(), "gothic.ttf");
		tfCenturyGothicBold = Typeface.createFromAsset(mContext.getAssets(), "gothicb.ttf");
		
		TextView txtvTitle = (TextView)mView.findViewById(R.id.textViewTitle);
		txtvTitle.setTypeface(tfCenturyGothicBold);
		
		TextView txtvUserTypeTitle = (TextView)mView.findViewById(R.id.textViewUserTypeTitle);
		txtvUserTypeTitle.setTypeface(tfCenturyGothicBold);
		
		TextView txtvUserType = (TextView)mView.findViewById(R.id.textViewUserType);
		txtvUserType.setTypeface(tfCenturyGothicBold);
		

		currentStation = getArguments().getParcelable("station");

		myTable = (TableLayout) mView.findViewById(R.id.tableLayoutTarifs);
		
		plugsList = currentStation.getPlugs();
		
		// Deliveries are merged across plugs in first-seen order. For example, plugs holding [A,
		// B] and [B, C] give [A, B, C]. Duplicates are detected with contains, so
		// ChargeDelivery.equals decides what counts as the same.
		finalChargeDeliveries = new ArrayList<ChargeDelivery>();
			
			for (Plug plug : plugsList) {
				
				List<ChargeDelivery> chargeDeliveries = plug.getChargeDeliveries();
				
				for (ChargeDelivery	chargeDelivery : chargeDeliveries) {

					// An empty list takes the first delivery directly. After that, a delivery is
					// added only when no equal one is present yet.
					if (finalChargeDeliveries.isEmpty()) {

						finalChargeDeliveries.add(chargeDelivery);
					
					} else if (!finalChargeDeliveries.contains(chargeDelivery)) {
						
						finalChargeDeliveries.add(chargeDelivery);
					}
				}				
			}

		refreshTableRow();
		return mView;
	}

	public static StationDetailsTarifsFragment create() {
		StationDetailsTarifsFragment fragment = new StationDetailsTarifsFragment();
		return fragment;
	}

	private void refreshTableRow() {

		// No header row is added here, so an empty delivery list leaves the table with no rows.
		for (int i = 0; i < finalChargeDeliveries.size(); i++) {

			addTableRow(i);
		}

	}

	public void addTableRow(final int pos) {

		// The row is inflated without a parent and is attached only by the addView call at the
		// end.
		TableRow tr = (TableRow) mInflater.inflate(R.layout.map_view_plug_tablerow, null,false);
		TextView txtvTypeCharge = (TextView) tr.findViewById(R.id.textViewLoadType);
		TextView txtvEtat = (TextView) tr.findViewById(R.id.textViewState);

		txtvTypeCharge.setText(finalChargeDeliveries.get(pos).getValue());
		txtvTypeCharge.setTypeface(tfCenturyGothic);
		txtvEtat.setText(finalChargeDeliveries.get(pos).getAmount());
		txtvEtat.setTypeface(tfCenturyGothic);
		myTable.addView(tr);
	}

}
