package in.eldevio.ocha;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Parent of the activities with an action bar: inflates the one options menu, whose search and
 * share items show while the track actions stay hidden until a subclass enables them, and shares
 * the app from the share item.
 */
public class ActionBarParentActivity extends AppCompatActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_share) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_app_text));
			startActivity(Intent.createChooser(share, getResources().getString(R.string.menu_share)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
