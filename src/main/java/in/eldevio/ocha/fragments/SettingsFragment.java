/*
 * Lets the user switch a persistent notification on or off with a toggle, saving the choice under
 * persistant_notification in the Ocha_Pref shared preferences. Turning it on builds an ongoing
 * notification that opens SplashActivity when tapped; turning it off cancels every notification
 * this app has posted. The stored flag only sets the toggle's starting state and does not post the
 * notification when the screen opens.
 */
package in.eldevio.ocha.fragments;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import in.eldevio.ocha.R;
import in.eldevio.ocha.SplashActivity;

public class SettingsFragment extends Fragment {

	public static final SettingsFragment newInstance(){
		return new SettingsFragment();
	} 
  
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_settings,
				container, false);
		final ToggleButton notificationtoggle = (ToggleButton)rootView.findViewById(R.id.notification_toggle);
		final SharedPreferences sharedpreferences = getActivity().getSharedPreferences("Ocha_Pref", Context.MODE_PRIVATE);
		boolean result = sharedpreferences.getBoolean("persistant_notification", false);
		// One editor is shared by every toggle change, and each change is committed right away
		// inside the listener.
		final SharedPreferences.Editor editor = sharedpreferences.edit();
		// Only the unchecked state is forced here; when the stored flag is true the toggle keeps
		// whatever checked state the layout gives it.
		if(!result){
			notificationtoggle.setChecked(false);
		}
		notificationtoggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The listener fires only on later changes, so the setChecked(false) above, made
				// before it was attached, does not trigger it.
				if (isChecked) {			
					editor.putBoolean("persistant_notification", true);
					createPersistantNotification(true);
				} else {					
					editor.putBoolean("persistant_notification", false);
					 NotificationManager notificationManger = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
					 // cancelAll removes all of this app's notifications, not only the one posted
					 // with id 6848.
					 notificationManger.cancelAll();
				}	
				editor.commit();
			}
			
			private void createPersistantNotification(boolean pref) {
				if(pref){
				Intent intent = new Intent(getActivity(), SplashActivity.class);
				// Request code 1 identifies this PendingIntent; the activity starts in a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 1, intent, 0);
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo);
				// The logo is scaled to the platform's large notification icon width and height so
				// it matches the size the system uses for that slot.
				bm = Bitmap.createScaledBitmap(bm, getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width), getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height), true);	
				NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity().getApplicationContext());
				builder.setContentTitle("Ocha");
				builder.setContentText("Reply to your chats with voice memes!");
				builder.setContentIntent(pendingIntent);
				builder.setTicker("Ocha");
				builder.setSmallIcon(R.drawable.ic_small_logo);
				builder.setLargeIcon(bm);
				// With ongoing set, swiping does not clear it, and without auto-cancel tapping
				// leaves it up while the setting is on.
				builder.setAutoCancel(false);
				builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
				builder.setOngoing(true);
				Notification notification = builder.build();
				NotificationManager notificationManger = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);		    
			    // Posting again with the same id 6848 replaces the existing notification instead
			    // of adding a second one.
			    notificationManger.notify(6848, notification);
				}
			}
		});
		return rootView;
	}
		
}
