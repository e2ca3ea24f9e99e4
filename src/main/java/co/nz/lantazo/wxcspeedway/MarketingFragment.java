/*
 * Turns horizontal swipes on the fragment's view flipper into page changes. The touch listener
 * stores the x position of the finger-down event in a field and compares it with the x position on
 * finger-up. A rightward drag calls showNext unless the first child is showing, and a leftward
 * drag calls showPrevious unless the second child is showing.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

public class MarketingFragment extends Fragment {

    ViewFlipper viewFlipper;
    /**
     * X of the last finger-down event, read only by the ACTION_UP branch, so a gesture gives a
     * meaningful result only after an ACTION_DOWN has set it.
     */
    float lastX;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_marketing, container, false);

        //
        // Setup switch flipper
        //
        viewFlipper = (ViewFlipper) v.findViewById(R.id.viewflipper);
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true on ACTION_DOWN is what lets the later ACTION_UP reach this
                // listener; every other action, such as a move, returns false and goes to the
                // flipper's own handling.
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        lastX = motionEvent.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: down at 100 and up at 250 gives lastX < currentX, a rightward
                        // swipe. Equal positions, as in a tap, match neither branch and only
                        // consume the event. Each inner break leaves the whole switch, so those
                        // cases still return true.
                        float currentX = motionEvent.getX();

                        // Handling left to right screen swap.
                        if (lastX < currentX) {

                            // If the first view is showing,
                            // just break.
                            if (viewFlipper.getDisplayedChild() == 0)
                                break;

                            // Display next screen.
                            viewFlipper.showNext();
                        }

                        // Handling right to left screen swap.
                        if (lastX > currentX) {

                            // If the second view is showing, just break.
                            if (viewFlipper.getDisplayedChild() == 1)
                                break;

                            // Display previous screen.
                            viewFlipper.showPrevious();
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        return v;
    }
}
