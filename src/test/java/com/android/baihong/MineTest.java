/*
 * Robolectric tests of the Mine tab of MainActivity. Logged out, the entries lead to
 * LoginActivity. Logged in, the member info is filled and the member pages open, and a picked
 * portrait image is type-checked, uploaded and saved on the server. Login is simulated by writing
 * preference values before the activity is built. A content provider registered under the media
 * authority answers the picker's query with the path held in the static field picked, so each test
 * controls which file the app sees.
 */
package com.android.baihong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.baihong.activity.LoginActivity;
import com.android.baihong.activity.MainActivity;
import com.android.baihong.activity.SettingsActivity;
import com.android.baihong.activity.WapActivity;
import com.android.baihong.common.PreferenceHelper;
import com.android.baihong.http.entity.UserQueryEntity;
import com.android.baihong.http.manager.UserQueryManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
	/** The file path the media provider gives for any picked image. */
	private static String picked;

	public static class MediaProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its uri or projection, returns one row whose DATA column holds
			// picked. The other operations do nothing.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picked });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private interface Cond {
		boolean ok();
	}

	/**
	 * Returns after 100 rounds, about 5 s, even if cond is still false, so callers assert the
	 * outcome afterwards.
	 */
	private static void waitFor(Cond cond) throws InterruptedException {
		for (int i = 0; i < 100 && !cond.ok(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Before
	public void setUp() {
		ShopServer.ensureStarted();
		MainActivity.index = 0;
		// The provider is built again for each test.
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
	}

	/** Opens the Mine tab, logged in as memberId (with merchantId) unless memberId is null. */
	private MainActivity openMine(String memberId, String merchantId, String phone) {
		// Preferences are written before the activity is built, because the tab reads them when it
		// shows. With a null memberId nothing is written.
		PreferenceHelper pref = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
		if (memberId != null) {
			pref.setBooleanValue("log_flag", true);
			pref.setStringValue("member_id", memberId);
			pref.setStringValue("merchant_id", merchantId);
			pref.setStringValue("userName", phone);
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) activity.findViewById(R.id.rb_mime)).performClick();
		// One looper drain lets the tab switch run before the caller reads any views.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Bitmap portrait(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.head_portrait)).getDrawable()).getBitmap();
	}

	/** Clicks the view and returns the activity it started. */
	private static Intent click(MainActivity a, int id) {
		a.findViewById(id).performClick();
		// Returns null when the click started nothing, so the callers' chained calls need a start
		// to have happened.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String url(Intent intent) {
		assertEquals(WapActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getBundleExtra("bundle").getString("url");
	}

	@Test
	public void loggedOutShowsLoginAndEntriesLeadToLogin() {
		MainActivity a = openMine(null, null, null);
		assertEquals("登录/注册", text(a, R.id.tv_user_name));
		// Logged out, the portrait is the default resource, and the info and settings rows are
		// hidden.
		assertEquals(R.drawable.pic_default_portrait,
				shadowOf(((ImageView) a.findViewById(R.id.head_portrait)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, a.findViewById(R.id.layout_info).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_settings).getVisibility());
		assertEquals(LoginActivity.class.getName(), click(a, R.id.layout_orders).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), click(a, R.id.head_portrait).getComponent().getClassName());
		// help is open to everyone
		assertEquals("https://www.shop.example/m/help_index.html", url(click(a, R.id.layout_help)));
	}

	@Test
	public void loggedInFillsInfoAndOpensMemberPages() throws Exception {
		final MainActivity a = openMine("1001", "8", "13800138000");
		waitFor(new Cond() {
			public boolean ok() {
				// The wait ends once the collection count is in and the portrait has left its 16
				// px width, meaning the face image has loaded. It is then 150 px wide.
				return text(a, R.id.tv_collection).equals("12") && portrait(a).getWidth() != 16;
			}
		});
		assertEquals("13800138000", text(a, R.id.tv_user_name));
		assertEquals("12", text(a, R.id.tv_collection));
		assertEquals("2680", text(a, R.id.tv_score));
		assertEquals("168.50", text(a, R.id.tv_amount));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_info).getVisibility());
		assertEquals(150, portrait(a).getWidth()); // images/face.png from the query's facePic
		assertEquals("https://www.shop.example/m/mt/8/admin.html", url(click(a, R.id.layout_seller_center)));
		// A merchant_id stored as the text null sends the seller center to a different page than
		// the shop admin page.
		PreferenceHelper.getInstance(a).setStringValue("merchant_id", "null");
		assertEquals("https://www.shop.example/m/zhaoshang.html", url(click(a, R.id.layout_seller_center)));
		assertEquals("https://www.shop.example/m/member_point.html", url(click(a, R.id.tv_score_title)));
		assertEquals(SettingsActivity.class.getName(), click(a, R.id.layout_settings).getComponent().getClassName());
	}

	@Test
	public void portraitUploadChecksTypeAndSavesFacePic() throws Exception {
		final MainActivity a = openMine("1002", "null", "13900139000");
		ShadowActivity sa = shadowOf(a);
		Uri image = Uri.parse("content://media/external/images/media/7");

		a.findViewById(R.id.head_portrait).performClick();
		// The portrait tap starts an ACTION_PICK on external images with request code 1.
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals(1, pick.requestCode);
		// A .txt path is refused by its extension before anything is uploaded, since no such file
		// is created.
		picked = "/sdcard/notes.txt";
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertEquals("只能上传gif,jpg,bmp,png格式的图片", ShadowToast.getTextOfLatestToast());

		// A real 64x48 JPEG is written to the app files folder. Its upper-case .JPG extension is
		// accepted.
		File file = new File(a.getFilesDir(), "IMG_1.JPG");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		picked = file.getPath();
		// Each pick needs a new tap, because receiveResult answers the intent that was just
		// started.
		a.findViewById(R.id.head_portrait).performClick();
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(image));
		waitFor(new Cond() {
			public boolean ok() {
				return "上传成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// 64 is wider than 48, so the portrait now holds the picked image.
		assertTrue(portrait(a).getWidth() > portrait(a).getHeight()); // the picked 64x48 image

		// the saved path comes back from the server's member query
		final String[] face = new String[1];
		// A separate member query confirms that the server stored the upload: facePic is a url
		// under upload/face ending in .JPG.
		UserQueryManager query = UserQueryManager.newInstance();
		query.setUserQueryListener(new UserQueryManager.UserQueryListener() {
			public void onSuccess(String msg, String userName, String facePic, String fav, String point, String adv) {
				face[0] = facePic;
			}

			public void onFailure(String msg) {
			}

			public void onError(String msg) {
			}
		});
		query.submit(new UserQueryEntity("1002"));
		waitFor(new Cond() {
			public boolean ok() {
				return face[0] != null;
			}
		});
		// The message is the returned path itself, so a mismatch shows what came back.
		assertTrue(face[0], face[0].matches("https://www\\.shop\\.example/upload/face/\\w+\\.JPG"));
	}
}
