/*
 * Shows the about screen. It puts the installed package's version name in a label, opens a web
 * page in the browser when the powered-by label is tapped, and keeps a logo image drifting and
 * spinning without end. All of this is set up once in onCreate, and no options menu is shown.
 */
package co.nz.lantazo.wxcspeedway;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends Activity {

    TextView lblAppVersion, lblPoweredBy;
    ImageView imgLantazo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("About");

        // Version
        String sAppVersion = "";
        // If the lookup throws NameNotFoundException, the exception is swallowed and the version
        // label is left blank.
        try {
            sAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        lblAppVersion = (TextView) findViewById(R.id.lblAppVersion);
        lblAppVersion.setText(sAppVersion);

        lblPoweredBy = (TextView)findViewById(R.id.lblPoweredBy);
        lblPoweredBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address goes to whatever app handles ACTION_VIEW; startActivity throws
                // ActivityNotFoundException when no app can open it.
                Uri uri = Uri.parse("http://www.appmaker.example");
                Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(browser);
            }
        });

        imgLantazo = (ImageView)findViewById(R.id.imgLantazo);

        // The three animations run in one set, so their offsets combine: the logo spins while it
        // moves sideways and downward at the same time.
        AnimationSet animationSet = new AnimationSet( true );
        // Rotate
        Animation rotate = new RotateAnimation( 0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
        rotate.setDuration( 5000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new AccelerateInterpolator());
        rotate.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation( rotate );

        // Move in X
        Animation translationx = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.0f,
                Animation.RELATIVE_TO_PARENT,0.75f,Animation.RELATIVE_TO_SELF,0.0f,
                Animation.RELATIVE_TO_SELF,0.0f);
        translationx.setDuration(12000);
        translationx.setRepeatCount(Animation.INFINITE);
        translationx.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(translationx);


        // Move in Y
        Animation translationy = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.0f,
                Animation.RELATIVE_TO_PARENT,0.00f,Animation.RELATIVE_TO_SELF,0.0f,
                Animation.RELATIVE_TO_SELF,2.0f);
        translationy.setDuration(9000);
        translationy.setRepeatCount(Animation.INFINITE);
        translationy.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(translationy);


        imgLantazo.startAnimation( animationSet );


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means the options menu is never shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action_settings item is consumed without doing anything; any other item goes to the
        // default handling.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
