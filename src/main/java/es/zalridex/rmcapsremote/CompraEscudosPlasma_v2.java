/*
 * Runs a shop screen where the user buys packs of "escudos" credits through an in-app purchase
 * helper, and shows the user's name, ranking, credit count and framed round photo. On creation it
 * loads credits in the background, fetches the photo, then binds the purchase service and fills a
 * horizontal list with the items it returns. A buy button stores the chosen item and its price,
 * then starts the account step. That step's result starts the purchase, and the purchase result
 * adds the credits locally, on the server and as a purchase record. On destruction the total
 * bought in this session is sent on as a device message.
 */
package es.zalridex.rmcapsremote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.i800.rmsmartscaps.model.dao.CreditDAO;
import com.i800.rmsmartscaps.model.dao.PurchaseDAO;
import com.i800.rmsmartscaps.model.dao.UserDAO;
import com.i800.rmsmartscaps.model.entity.UserEntity;
import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.sec.android.iap.sample.vo.ItemVO;
import com.sec.android.iap.sample.vo.PurchaseVO;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class CompraEscudosPlasma_v2 extends Activity implements
		SamsungIapHelper.OnInitIapListener, SamsungIapHelper.OnGetItemListListener {
	
	private final Context context = this;
	
	/**
	 * Mode value handed to the helper's getInstance when it is created in onCreate.
	 */
	private int mIapMode = 0;
	private String mItemType = "00";
	private static final String ITEM_GROUP_ID = "100000103288";
	
	private SamsungIapHelper mSamsungIapHelper = null;
	private ArrayList<ItemVO> mItemVOList = new ArrayList<ItemVO>();
	private ItemVO mSelectedItemVO = null;
	
	/**
	 * Unpressed text size of the back button, captured once so the touch listener can enlarge and
	 * then restore it.
	 */
	private float backButtTextSize;
	
	private Button back_button;
	private TextView username_tv;
	private TextView escudos_tv;
	private TextView ranking_tv;
	private ImageView userlogo_iv;
	
	/**
	 * Folder under the app's files directory where the photo cache stores the user's image;
	 * onDestroy deletes the photo file from it.
	 */
	private String userImgStorageDir = null;
	
	/**
	 * Running total of credits bought while this activity lives; onDestroy sends it as the text of
	 * the exit device message.
	 */
	private int escudos_comprados;
	
	/**
	 * Price of the last clicked item, set by the buy button and read by AddPurchaseTask as the
	 * transaction revenue, which then resets it to 0.0.
	 */
	private double lastPrice = 0.0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.compra_escudos_layout);

		// Starts every new instance at zero so only purchases made in this activity are reported
		// on destroy.
		escudos_comprados = 0;
		
		// Runs first so the credit label is filled from the backend while the rest of the screen
		// is built.
		GetCreditTask getCredits = new GetCreditTask(this);
		getCredits.execute();
		
		back_button = (Button) findViewById(R.id.back_button);
		backButtTextSize = back_button.getTextSize();
		back_button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) { 

				case MotionEvent.ACTION_DOWN: 
					back_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, backButtTextSize + 3);
					break; 
				case MotionEvent.ACTION_UP: 
					back_button.setTextSize(TypedValue.COMPLEX_UNIT_SP, backButtTextSize);
					break; 
				}
				// Returning false leaves the touch unconsumed, so the button's normal click
				// handling still runs after the size change.
				return false;
			}
		});

		username_tv = (TextView) findViewById(R.id.user_name_tv);
		escudos_tv = (TextView) findViewById(R.id.num_esc_user_tv);
		ranking_tv = (TextView) findViewById(R.id.ranking_user_tv);
		
		// Set USERNAME and ESCUDOS
		String uname;
		// Names containing the "@fb" marker are shown without it, e.g. "ana@fb" is displayed as
		// "ana".
		if (UserEntity.username.contains("@fb")) {
			uname = UserEntity.username.replace("@fb", "");
		}
		else {
			uname = UserEntity.username;
		}
		
		username_tv.setText(uname);
		// Left blank until GetCreditTask's onPostExecute writes the loaded credit count.
		escudos_tv.setText("");
		ranking_tv.setText(" " + UserEntity.ranking.toString());
		
		userlogo_iv = (ImageView) findViewById(R.id.user_logo_comprar);
		userImgStorageDir = new File(context.getFilesDir(), "/user_img/").getAbsolutePath();

		/* Create an imageInfo object */
		ImageInfo img = new ImageInfo();
		img.id = UserEntity.uid;
		img.imageUrl = "http://media.example:8080/mdbfs/RMSmartCaps/pub/" + UserEntity.uid + ".jpg";
		img.sample = false;
		img.format = Bitmap.CompressFormat.JPEG;
		
		/* Provide an imageCacheListener so we can be notified when handler finishes */
		img.listener = new ImageCacheListener() {
			@Override
			public void onSuccess(ImageInfo imageInfo, Bitmap bitmap) {
				
				// Covers the case where the image is only available after the cache finishes
				// fetching it.
				setUserImg(bitmap);
			}
			@Override
			public void onFailure(Throwable error, ImageInfo imageInfo) {
				super.onFailure(error, imageInfo);
			}
		};

		RemoteImageCache ric = new RemoteImageCache(context, 1, userImgStorageDir, 1);
		Bitmap bm_foto = ric.getImage(img);

		// A bitmap returned at once is shown right away; a null return leaves the image to the
		// listener's onSuccess.
		if (bm_foto != null) {
			setUserImg(bm_foto);
		}

        mSamsungIapHelper = SamsungIapHelper.getInstance(context, mIapMode);
        mSamsungIapHelper.setOnInitIapListener(this);
        mSamsungIapHelper.setOnGetItemListListener(this);

        // Install IAP package if not installed,update the version if not valid, and start to bind the service.
        if(mSamsungIapHelper.isInstalledIapPackage(context))
        {
        	if(mSamsungIapHelper.isValidIapPackage(context))
	        {
	            getItemListService();
	        }
        	else
        	{
        		mSamsungIapHelper.showIapDialog(CompraEscudosPlasma_v2.this, getString(R.string.in_app_purchase), getString(R.string.invalid_iap_package), true, null);
        	}
        }
        else
        {
        	mSamsungIapHelper.installIapPackage(CompraEscudosPlasma_v2.this);
        }
	}

	/**
	 * Clips a bitmap to an ellipse: an opaque rounded rectangle whose radii are half the width and
	 * height is drawn first, and SRC_IN then keeps only the source pixels that fall inside it. For
	 * a 100x100 bitmap the radii are 50 and 50, so the result is a circle with transparent
	 * corners.
	 */
	private Bitmap createRoundCornerBitmap(Bitmap bitmap) {
		Bitmap finalBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		
		float roundPxX = (float) (bitmap.getWidth() / 2.0);
		float roundPxY = (float) (bitmap.getHeight() / 2.0);
		
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		paint.setColor(0xff000000);
		canvas.drawRoundRect(rectF, roundPxX, roundPxY, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return finalBitmap;
	}

	/**
	 * Scales the photo to the default icon's size, clips it round, centers it on a transparent
	 * canvas the size of the frame and draws the frame on top. With a 120x120 frame and a 100x100
	 * icon the photo is drawn at offset 10,10.
	 */
	private void setUserImg(Bitmap bm_foto) {
		Bitmap bm_marco = BitmapFactory.decodeResource(getResources(),R.drawable.marco_user);
		Bitmap bm_icon = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
		
		Bitmap bm_foto_s = Bitmap.createScaledBitmap(bm_foto, bm_icon.getWidth(), bm_icon.getHeight(), false);
		bm_foto_s = createRoundCornerBitmap(bm_foto_s);
		
		Bitmap bmOverlay = Bitmap.createBitmap(bm_marco.getWidth(), bm_marco.getHeight(), bm_marco.getConfig());
		Canvas canvas = new Canvas(bmOverlay);

		canvas.drawBitmap(bm_foto_s, (bm_marco.getWidth() - bm_foto_s.getWidth()) / 2,(bm_marco.getHeight() - bm_foto_s.getHeight()) / 2, null);
		canvas.drawBitmap(bm_marco, new Matrix(), null);

		userlogo_iv.setImageBitmap(bmOverlay);
	}
	
	/**
	 * Provides only the row count and the row views; getItem and getItemId return placeholders, so
	 * rows are looked up by position in mItemVOList.
	 */
	private class HAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mItemVOList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// The item name must start with a number followed by a space: "500 Escudos" gives
			// "500", which selects the coins3 image. A name with no space makes indexOf return -1,
			// and substring then throws.
			String name = mItemVOList.get(position).getItemName();
			int pos = name.indexOf(" ");
			String num_esc = name.substring(0, pos);
			int credits = Integer.valueOf(num_esc);
			
			// A new row is inflated on every call, and convertView is not reused.
			View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, null);
			ImageView coins = (ImageView) retval.findViewById(R.id.coins);
			if (coins != null) {
				switch (credits) {
				case 100:
					coins.setImageResource(R.drawable.coins1);
					break;
				case 200:
					coins.setImageResource(R.drawable.coins2);
					break;
				case 500:
					coins.setImageResource(R.drawable.coins3);
					break;
				case 1000:
					coins.setImageResource(R.drawable.coins4);
					break;
				case 2000:
					coins.setImageResource(R.drawable.coins5);
					break;
				default:
					coins.setImageResource(R.drawable.coins6);
					break;
				}
			}
			
			TextView escudos = (TextView) retval.findViewById(R.id.item_escudos);
			escudos.setText(num_esc);

			TextView price = (TextView) retval.findViewById(R.id.item_price);
			price.setText(mItemVOList.get(position).getItemPriceString());
			
			Button comprar = (Button) retval.findViewById(R.id.comprar_btn);
			comprar.setOnClickListener(comprarClicked);
			// Stores the row position so the shared click listener can find which item was
			// pressed.
			comprar.setTag(position);
			
			return retval;
		}
		
        private View.OnClickListener comprarClicked = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				Button bt = (Button)v;
				int pos_item = (Integer) bt.getTag();
				
				// The selected item stays set after the click, since onSucceedInitIap reads it
				// once the account step and init have finished.
				mSelectedItemVO = mItemVOList.get(pos_item);
				if(mSelectedItemVO != null)
				{
					lastPrice = mItemVOList.get(pos_item).getItemPrice();
					
					mSamsungIapHelper.showProgressDialog(context);
					// Starts the account step; its result comes back to onActivityResult as
					// request code 2.
					mSamsungIapHelper.startAccountActivity(CompraEscudosPlasma_v2.this);
				}
			}
		};
	}
	
    @Override
	public void onSucceedGetItemList(ArrayList<ItemVO> _itemList)
	{
    	mSamsungIapHelper.dismissProgressDialog();
    	// Appends rather than replaces, so each successful list result adds its items to those
    	// already present.
    	mItemVOList.addAll(_itemList);
    	
		final HorizontalListView listItems = (HorizontalListView)findViewById(R.id.list_items);
		listItems.setAdapter(new HAdapter());
	}
	
	@Override
	public void onSucceedInitIap()
    {
		mSamsungIapHelper.dismissProgressDialog();

		// With no item selected, init finishes without starting a purchase.
		if(mSelectedItemVO != null)
		{
			// Start purchase the item which you selected.
			mSamsungIapHelper.startPurchase(CompraEscudosPlasma_v2.this, 1, ITEM_GROUP_ID, mSelectedItemVO.getItemId());
		}
    }

	public void getItemListService()
    {
        mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener()
        {
			@Override
			public void onBindIapFinished(int result) 
			{
	            // A result of 0 means the bind succeeded and the item list for ITEM_GROUP_ID and
	            // mItemType is requested; any other value ends in the progress dialog closing and
	            // an error dialog.
	            if(result == 0)
	            {
					mSamsungIapHelper.safeGetItemList(CompraEscudosPlasma_v2.this, ITEM_GROUP_ID, 1, 15, mItemType);
	            }
	            else
	            {
					mSamsungIapHelper.dismissProgressDialog();
					mSamsungIapHelper.showIapDialog(CompraEscudosPlasma_v2.this, getString(R.string.in_app_purchase), getString(R.string.error_obtain_elements_plasma), false, null);
	            }
			}
		});
    }

	@Override
	protected void onActivityResult(final int _requestCode, final int _resultCode, final Intent _intent) {

		String errorString = "";
		
		// Treated as an error unless the payment result says otherwise
		int statusCode = 1;
		
		switch(_requestCode)
		{
	        case 1:
	        {
	        	// A null intent skips all handling, so no dialog is shown for this request code.
	        	if(_intent != null)
	        	{
            		Bundle extras = _intent.getExtras();
            		
            		// When extras are missing, statusCode stays 1, so an OK result also falls into
            		// the error branch and shows the empty errorString.
            		if(extras != null)
            		{
	                	statusCode      = extras.getInt("STATUS_CODE");
	                	errorString     = extras.getString("ERROR_STRING");
            		}
            		else
            		{
    					mSamsungIapHelper.showIapDialog(CompraEscudosPlasma_v2.this, getString(R.string.dlg_title_payment_error), getString(R.string.msg_payment_was_not_processed_successfully), false, null);
            		}
            		
		    		if(_resultCode == Activity.RESULT_OK)
		    		{
		    			if(statusCode == 0)
		    			{
		    				// Item names are expected to look like "500 Escudos": removing
		    				// "Escudos" and trimming leaves "500", which is added both to this
		    				// session's total and to UserEntity.credit.
		    				PurchaseVO purchaseVO = new PurchaseVO(extras.getString("RESULT_OBJECT"));
		    				
		    				String itemName2 = purchaseVO.getItemName().toString();
		    				itemName2 = itemName2.replace("Escudos", "");
		    				itemName2 = itemName2.trim();
		    				
		    				int esc = Integer.valueOf(itemName2);	    				
		    				escudos_comprados = escudos_comprados + esc;
		    				
		    				UserEntity.credit = UserEntity.credit + Integer.valueOf(itemName2);
		    				
		    				/* Add Credits to Server */
		    		    	escudos_tv.setText(UserEntity.credit + " " + getResources().getString(R.string.escudos));

		    				// The amount is passed as its original string, and the purchase
		    				// summary is passed as the text the task shows when it finishes.
		    				AddCreditsTask task = new AddCreditsTask();
		    				task.execute(itemName2, getPurchaseToast(purchaseVO));

		    				/* Add Purchase to Server */
		    				JSONObject receipt = PurchaseDAO.getSAppsReceipt(purchaseVO.getItemId(), purchaseVO.getPaymentId(), purchaseVO.getPurchaseId());
		    				AddPurchaseTask addPurchaseTask = new AddPurchaseTask();
		    				addPurchaseTask.execute(receipt);
		    			}
		    			else
		    			{
		    				mSamsungIapHelper.showIapDialog(CompraEscudosPlasma_v2.this, getString(R.string.dlg_title_payment_error), errorString, false, null);
		    			}
		    		}
		    		else if(_resultCode == Activity.RESULT_CANCELED)
		    		{
		    			mSamsungIapHelper.showIapDialog(CompraEscudosPlasma_v2.this, getString(R.string.dlg_title_payment_cancelled), getString(R.string.dlg_msg_payment_cancelled), false, null);
		    		}
	        	}
	        }
	        break;
		    // Account step result: on OK, initialization of the purchase service leads to
		    // onSucceedInitIap and then the purchase; on cancel, the progress dialog is closed and
		    // an authentication-cancelled dialog is shown.
		    case 2:
		    {
		    	if(_resultCode == Activity.RESULT_OK)
		    	{
		        	mSamsungIapHelper.safeInitIap(CompraEscudosPlasma_v2.this);
		    	}
		    	else if(_resultCode == Activity.RESULT_CANCELED)
		    	{
		    		mSamsungIapHelper.dismissProgressDialog();
		    		mSamsungIapHelper.showIapDialog(CompraEscudosPlasma_v2.this, getString(R.string.dlg_title_samsungaccount_authentication), getString(R.string.msg_authentication_has_been_cancelled), false, null);
		     	}
		    }
		    break;
		}
	}
	
	/**
	 * Builds the five-line purchase summary shown as a toast, each line a label followed by a
	 * value, and the last line the price followed by its currency unit.
	 */
	private String getPurchaseToast(PurchaseVO purchaseData) {
		String itemNameLabel = getResources().getString(R.string.purchased_item) + ": ";
		String itemName = purchaseData.getItemName();

		String itemIdLabel = getResources().getString(R.string.item_id) + ": ";
		String itemId = purchaseData.getItemId();

		String purchaseIdLabel = getResources().getString(R.string.purchase_id) + ": ";
		String paymentId = purchaseData.getPaymentId();

		String purchaseDateLabel = getResources().getString(R.string.purchase_date) + ": ";
		String purchaseDate = purchaseData.getPurchaseDate();

		String itemPriceLabel = getResources().getString(R.string.item_price) + ": ";
		String itemPrice = "" + purchaseData.getItemPrice() + " " + purchaseData.getCurrencyUnit();

		return new StringBuilder()
		.append(itemNameLabel).append(itemName).append("\n")
		.append(itemIdLabel).append(itemId).append("\n")
		.append(purchaseIdLabel).append(paymentId).append("\n")
		.append(purchaseDateLabel).append(purchaseDate).append("\n")
		.append(itemPriceLabel).append(itemPrice).toString();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics start and stop calls are paired with the activity's visible lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
    @Override
	protected void onDestroy()
    {
    	// Add Credits to Device
    	int credits_comprados = escudos_comprados;
		// Sends the number of credits bought in this session, as text, through the shared message
		// queue so the device side can add them.
		DeviceMessage message = new DeviceMessage(RMSCCSTVCApp.EXIT_BC, RMSCCSTVCApp.EXIT_BC);
		message.text = credits_comprados + "";
		MessageQueueManager.SharedInstance(context).SendMessage(message);

    	if (userImgStorageDir != null) {
			// Removes the cached photo so each visit downloads it again.
			File userImg = new File(userImgStorageDir + "/" + UserEntity.uid + ".jpg");
			if (userImg.exists()) {
				userImg.delete();
			}
    	}
    	
    	if(mSamsungIapHelper != null)
    	{
    		// Stops the helper's running background work before the activity is destroyed.
    		mSamsungIapHelper.stopRunningTask();
    	}
    	
        super.onDestroy();
    }
    
   	public void volver(View view) {
		
		finish();
	}
	
	private class AddCreditsTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				// params[0] is the credit amount as a string. Errors are only printed, so the
				// toast in params[1] is shown whether or not the server call succeeded.
				CreditDAO.addCredit(UserEntity.uid, params[0], true);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			
			return params[1];
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(context, result, Toast.LENGTH_LONG).show();
		}
	}
	
	private class AddPurchaseTask extends AsyncTask<JSONObject, Void, Void> {
		@Override
		protected Void doInBackground(JSONObject... params) {
			// Records the receipt and then sends an analytics transaction whose revenue is
			// lastPrice, with zero tax and shipping in EUR. This runs on the background thread,
			// which reads and then clears the price set by the click handler.
			PurchaseDAO.addPurchase("samsung", params[0]);

			EasyTracker easyTracker = EasyTracker.getInstance(context);
			easyTracker.send(MapBuilder.createTransaction(
					params[0].optString("PurchaseID"),    // (String) Transaction ID
					"Samsung",   						  // (String) Affiliation
					lastPrice, 							  // (Double) Order revenue
					0.0,                                  // (Double) Tax
					0.0,                                  // (Double) Shipping
					"EUR")                                // (String) Currency code
					.build());
			lastPrice = 0.0;
			return null;
		}
	}
	
	/** Reads the user's credits from the backend and shows them on a compra_escudos_layout screen. */
	static class GetCreditTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Kept so onPostExecute can reach the credit label on the activity that started the task.
		 */
		private final Activity activity;

		GetCreditTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONObject user_info = UserDAO.getUserByUid(UserEntity.uid);
			// If the lookup returns null, UserEntity.credit keeps its earlier value, and that
			// value is what gets displayed.
			if (user_info != null) {
				UserEntity.credit = user_info.optInt("credit");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			((TextView) activity.findViewById(R.id.num_esc_user_tv)).setText(" " + UserEntity.credit + " "
					+ activity.getResources().getString(R.string.escudos));
		}
	}
}
