/*
 * Fills a dialog's two labels, number and first name, from the Competitor that the caller assigns
 * to the public field before showing it.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Dialog with the number and name of the competitor set before it is shown.
 */
public class CompetitorFragment extends DialogFragment {

    /**
     * Must be set before the dialog creates its view, because onCreateView reads it without a null
     * check, so a null here throws there.
     */
    public Competitor competitor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View theView = inflater.inflate(R.layout.fragment_competitor, container, false);

        ((TextView) theView.findViewById(R.id.lblCompetitorNumber)).setText(competitor.getStringID());
        ((TextView) theView.findViewById(R.id.lblCompetitorName)).setText(competitor.getFirstName());
        return theView;
    }
}
