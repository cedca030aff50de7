/*
 * Lets the user choose a city region and a language from two button groups, storing each choice in
 * the session and highlighting the chosen button. A region change also moves the Firebase topic
 * subscription from the old region to the new one, unsubscribing before subscribing. Once both a
 * region and a language are stored, a click in either group restarts the app. The button tags set
 * in onCreate serve both as the stored values and as the topic names.
 */
package ca.garbebex.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import ca.garbebex.app.myApplication.ActivityGeneric;
import ca.garbebex.app.myApplication.SessionManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class ActivityRegionLang extends ActivityGeneric {
    private Button torBtn;
    private Button vanBtn;
    private Button calBtn;

    private Button hkBtn;
    private Button cnBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_lang);

        torBtn = findViewById(R.id.torCity);
        vanBtn = findViewById(R.id.vanCity);
        calBtn = findViewById(R.id.calCity);

        hkBtn = findViewById(R.id.langHK);
        cnBtn = findViewById(R.id.langCN);

        // A new SessionManager is created with this activity as context.
        sessionManager = new SessionManager(this);

        // These tags are what gets stored as the region and used as the Firebase topic name.
        torBtn.setTag("toronto");
        vanBtn.setTag("vancouver");
        calBtn.setTag("calgary");

        hkBtn.setTag("hk");
        cnBtn.setTag("cn");

    }

    public void onCityBtnClick(View v) {
        // The old region is read before the new one is stored so that its topic can be
        // unsubscribed.
        String btnTag = v.getTag().toString();

        String oldRegion = sessionManager.getMyRegion();
        sessionManager.setMyRegion(btnTag);

        // All city buttons are reset to white text and their active backgrounds, then the tapped
        // one gets blue text and the shape for its position: left, middle or right.
        clearCityButStyle();
        Button b = (Button) v;
        b.setTextColor(getResources().getColor(R.color.theme_blue));

        switch (btnTag) {
            case "toronto":
                v.setBackground(getResources().getDrawable(R.drawable.rounded_corners_left_btn));
                break;
            case "vancouver":
                v.setBackground(getResources().getDrawable(R.drawable.rounded_corners_mid_btn));
                break;
            case "calgary":
                v.setBackground(getResources().getDrawable(R.drawable.rounded_corners_right_btn));
                break;
        }



        // Section of firebase messaging --> remove old topic and add new topic
        applyFirebaseTopic(oldRegion, btnTag);

        //if Language already chosen. Re-Launch the application
        if (!sessionManager.getMyLang().isEmpty())
            restartApp();

    }

    /**
     * Same pattern as the city group, but a language change touches no Firebase topic.
     */
    public void onLangBtnClick(View v) {
        String btnTag = v.getTag().toString();
        sessionManager.setMyLang(btnTag);

        clearLangButStyle();
        Button b = (Button) v;
        b.setTextColor(getResources().getColor(R.color.theme_blue));

        switch (btnTag) {
            case "hk":
                v.setBackground(getResources().getDrawable(R.drawable.rounded_corners_left_btn));
                break;
            case "cn":
                v.setBackground(getResources().getDrawable(R.drawable.rounded_corners_right_btn));
                break;
        }

        //if Region already chosen. Re-Launch the application
        if(!sessionManager.getMyRegion().isEmpty())
            restartApp();
    }

    /**
     * Restores every city button to its default look before one is highlighted.
     */
    public void clearCityButStyle()
    {
        torBtn.setTextColor(getResources().getColor(R.color.white));
        vanBtn.setTextColor(getResources().getColor(R.color.white));
        calBtn.setTextColor(getResources().getColor(R.color.white));

        torBtn.setBackground(getResources().getDrawable(R.drawable.rounded_corners_left_btn_active));
        vanBtn.setBackground(getResources().getDrawable(R.drawable.rounded_corners_mid_btn_active));
        calBtn.setBackground(getResources().getDrawable(R.drawable.rounded_corners_right_btn_active));
    }

    public void clearLangButStyle()
    {
        hkBtn.setTextColor(getResources().getColor(R.color.white));
        cnBtn.setTextColor(getResources().getColor(R.color.white));

        hkBtn.setBackground(getResources().getDrawable(R.drawable.rounded_corners_left_btn_active));
        cnBtn.setBackground(getResources().getDrawable(R.drawable.rounded_corners_right_btn_active));
    }

    /**
     * The subscribe call is chained in the unsubscribe completion, so it runs after unsubscribing
     * finishes, whether or not that succeeded; an empty old topic, as on a first choice,
     * subscribes at once. Example: toronto to vancouver unsubscribes "toronto", then subscribes
     * "vancouver".
     */
    private void applyFirebaseTopic(final String oldTopic, final String newTopic){
        if(!oldTopic.isEmpty()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(oldTopic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // A failed unsubscribe is only logged, and the new subscription still
                            // goes ahead.
                            String msg = !task.isSuccessful() ? "remove topic " + oldTopic + " failed" : "remove topic " + oldTopic + " success";
                            Log.d("Firebase unsubscribe", msg);
                            addFirebaseTopic(newTopic);
                        }
                    });
        }else{
            addFirebaseTopic(newTopic);
        }
    }

    private void addFirebaseTopic(final String topic){
        // The result is only logged; a failed subscription is not retried.
        FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = !task.isSuccessful() ? "Subscribe topic " + topic + " failed" : "Subscribe topic " + topic + " success";
                        Log.d("Firebase subscribe", msg);
                    }
                });
    }


}
