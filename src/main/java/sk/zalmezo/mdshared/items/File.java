/*
 * Represents one entry in a file-picker list. The constructor inflates a row view and fills it
 * with the name, the path as the row's tag, and either a scaled thumbnail (for image extensions)
 * or a file or folder icon. Clicking a folder opens a new dialog listing its contents. Clicking a
 * file acts on the numeric type given at construction: type 1 attaches the file to a message if it
 * is at most 512 KiB, and any other type previews it as a ringtone and saves its path in the sound
 * setting for types 2 to 5. compareTo sorts folders before files, then by name.
 */
package sk.zalmezo.mdshared.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Files;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.helpers.SettingsApplication;

/**
 * Class defines item for dialog
 *
 */
public class File implements Comparable<File> {

	/** Status none */
	public static final int STATUS_NONE = 0;
	/** Status selected */
	public static final int STATUS_SELECTED = 1;
	
	private boolean directory;
	private String fileName;
	private String filePath;
	private int type;
	
	private int imageId;
	private int status = STATUS_NONE;

	// layout
	private int layoutId = R.layout.component_file;
	private TextView textView;
	private View view;
	
	/**
	 * Constructor
	 */
	public File(Context context, String filePath, String fileName, boolean directory, int type) {
		// generate view
		generateView(context);
		//
		this.filePath = filePath;
		this.fileName = fileName;
		this.directory = directory;
		this.type = type;
		// The icon defaults to the file drawable, and the folder drawable replaces it only when
		// directory is true.
		int icon = R.drawable.file;
		if (directory == true) {
			icon = R.drawable.folder;
		}
		// The extension is the text after the last dot of the lowercased path, so "/sdcard/A.JPG"
		// gives "jpg" and takes the thumbnail path. With no dot, lastIndexOf gives -1 and the
		// whole path is compared.
		String ext = filePath.toLowerCase(Locale.getDefault());
		ext = ext.substring(ext.lastIndexOf(".") + 1);
		if (ext.equals("gif")  || ext.equals("jpg")
				|| ext.equals("jpeg") || ext.equals("png")
				|| ext.equals("bmp")) {
			setImage();
		}else{
			this.setImageId(icon);	
		}
		this.setText(fileName);
		// The full path is kept as the view's tag, so getTag returns it later.
		this.setTag(filePath);} 
	
	/**
	 * setImageResourceId
	 */
	public void setImageId(int imageId) {
		this.imageId = imageId;
		// The id is recorded for getImageId even when there is no view to draw it on.
		if (getView() == null) return;
		// An id of -1 clears the background by setting resource 0.
		if (imageId != -1) {
			getView().findViewById(R.id.item_image).setBackgroundResource(imageId);
		} else {
			getView().findViewById(R.id.item_image).setBackgroundResource(0);
		}
	}
	
	/**
	 * Sets thumbnail of the image file
	 */
	public void setImage() {
		// The thumbnail is drawn into the inflated row, so nothing is decoded without a view.
		if (getView() == null) return;
		java.io.File c = new java.io.File(filePath);
        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and outHeight, without allocating
        // pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(c.getAbsolutePath(), o);
        //The new size we want to scale to
        final int REQUIRED_SIZE=32;
        //Find the correct scale value. It should be the power of 2.
        int width_tmp=o.outWidth, height_tmp=o.outHeight;
        int scale=1;
        // The loop halves both sides while both halves stay at least 32, doubling scale each time.
        // For example, 200x150 becomes 100x75 (scale 2), then 50x37 (scale 4), then stops because
        // 25 is below 32. Unreadable bounds stop it at once with scale 1.
        while(true){
            if (width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE) {
            	break;
            }
            width_tmp/=2;
            height_tmp/=2;
            scale *= 2;
        }
        //Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        // The second pass decodes at 1/scale of each side in 16-bit RGB_565, which keeps the small
        // thumbnail cheap in memory.
        o2.inSampleSize = scale;
        o2.inPreferredConfig = Bitmap.Config.RGB_565;
        o2.inDither = true;
        Bitmap bmap = BitmapFactory.decodeFile(c.getAbsolutePath(), o2);
		((ImageView) getView().findViewById(R.id.item_image)).setImageBitmap(bmap);
	}
	
	/**
	 * Returns imageResourceId
	 */
	public int getImageId() {
		return imageId;
	}

	/**
	 * setText
	 */
	public void setText(String text){
		// A null text is ignored and the current label kept.
		if (textView == null) return;
		if (text != null) {
			textView.setText(text);
		}
	}
	
	/**
	 * Returns text
	 */
	public String getText(){
		// Returns null only when no text view was found in the layout.
		if (textView == null) return null;
		return textView.getText().toString();
	}
	
	/**
	 * getView
	 */
	public View getView(){
		return view;
	}
	
	/**
	 * Returns tag
	 */
	public Object getTag(){
		if (view != null) {
			return view.getTag();
		}
		return null;
	}
	
	/**
	 * setTag
	 */
	public void setTag(Object tag) {
		if (view != null) {
			view.setTag(tag);
		}
	}
	
	/**
	 * Method generates view
	 */
	private void generateView(Context context) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated without a parent; the caller places it in a list or dialog.
        view = vi.inflate(this.layoutId, null);
        textView  = (TextView) view.findViewById(R.id.item_text);
        // listener
        view.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View view) {
  				// filePath is read at click time because generateView runs in the constructor
  				// before filePath is assigned.
  				final java.io.File file = new java.io.File(filePath);
  	  			if (isDirectory()) {
	  				// dialog
					final Files files = new Files(ActivityMD.getActivity(), "", file.getAbsolutePath(), type);
	  			  	// The current dialog is hidden before a new one shows the folder's listing
	  			  	// with the same type, so each folder step replaces the dialog.
	  			  	Dialog.hide();
					new Dialog () {
						@Override
						public void onShowing() {
							super.onShowing();
							dialog.setContentView(files.getView(ActivityMD.getActivity()));
						}
			        }.show();
	  			}else{
	  				// Type 1 means a message attachment; every other type is handled as a sound
	  				// file.
	  				if (type == 1) {
	  			  		Dialog.hide();
	  			  		// The limit is 512 * 1024 = 524288 bytes. A larger file only shows a
	  			  		// toast, and the picker dialog is already closed.
	  			  		if (file.length() > 512 * 1024) {
	  			  			Toast.makeText(ActivityMD.getActivity(), 
	  			  				ActivityMD.getActivity().getString(R.string.attachment_too_big), Toast.LENGTH_LONG).show();
	 			  		}else{
	 			  			// The attachment name is stored and the attachment field is set to
	 			  			// "1".
	 			  			Messages.setAttachmentName(file.getAbsolutePath());
	 			  			((TextView) ActivityMD.getActivity().findViewById(R.id.attachment)).setText("1");
	 			  		}
	 			  	}else{
	 			  		Dialog.hide();
	  	  			  	try {  
	  	  			  		Uri uriLoc = Uri.fromFile(file);  
		  	  		  		// The preview plays only when the phone is neither ringing nor in a
		  	  		  		// call. The path is shown and saved either way.
		  	  		  		if (ApplicationMD.telephoneState != TelephonyManager.CALL_STATE_RINGING &&
		  	  		  				ApplicationMD.telephoneState != TelephonyManager.CALL_STATE_OFFHOOK) {
		  			  			ApplicationMD.ringTone = RingtoneManager.getRingtone(
		  				  				ApplicationMD.getApplication().getApplicationContext(), uriLoc);
		  	  			  		ApplicationMD.ringTone.play();
		  	  		  		}
		  	  			  	((TextView) 
		  	  			  		ActivityMD.getActivity().findViewById(R.id.select_sound)).setText(file.getAbsolutePath());
		  	  			  	// set sound
		  	  			  	SettingsApplication settings = ApplicationMD.getSettingsApplication();
		  	  			  	// Types 3, 2, 4 and 5 each map to one custom sound setting; any other
		  	  			  	// type changes no setting but still saves.
		  	  			  	if (type == 3) {
		  	  			  		settings.soundAlarmsCustom.setValue(file.getAbsolutePath());
			  			  	}else if (type == 2) {
			  			  		settings.soundMessagesCustom.setValue(file.getAbsolutePath());
			  			  	}else if (type == 4) {
			  			  		settings.soundNotificationsCustom.setValue(file.getAbsolutePath());
			  			  	}else if (type == 5) {
			  			  		settings.soundAutoAlarmsCustom.setValue(file.getAbsolutePath());
			  			  	}
		  	  			  	settings.save();
	  	  			  	} catch (Exception e) {  
	  	  			  		e.printStackTrace();  
	  	  			  	}
	 			  	}
	  			}
	  		}
	    });
	}

	/**
	 * Returns isDirectory
	 */
	public boolean isDirectory() {
		return directory;
	}

	/**
	 * Returns fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns filePath
	 */
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * Returns status
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * setStatus
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * compareTo
	 */
	@Override
	public int compareTo(File o) {
		// Folders sort before files. Within the same kind, String.compareTo orders names
		// case-sensitively, so "B.txt" comes before "a.txt".
		if(this.isDirectory() && !o.isDirectory()){ 
			return -1; 
		}else if(!this.isDirectory() && o.isDirectory()){ 
			return 1; 
		}else {
			return this.getFileName().compareTo(o.getFileName());
		}
	}
	
}
