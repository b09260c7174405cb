package com.pelvaro.APIContainment.openin;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvaro.APIContainment.policies.PolicyManager;

public class CtxGallery {

	private static final String TAG = "CtxGallery";
	
	private static final String INTENTTYPE_IMAGE = "image/";
	private static final String INTENTTYPE_VIDEO = "video/";
	
	private static final String[] galleryExceptionMimeTypes = {"application/*", "text/*", "audio/*", "message/*", "model/*", "multipart/*", "file/*"};

	public static boolean isGalleryReadIntent(Intent intent) {
		boolean isGalleryRead = false;

		Log.d(TAG, intent.toString());
		Uri mediaUri = intent.getData();

		// The URI check wins, so an intent with a media URI counts as a read whatever its type; a
		// null type makes each later check false.
		if (CtxGallery.isMediaUri(mediaUri)) {
        	Log.d(TAG, "Media intent with external uri data intercepted");
        	isGalleryRead = true;
        }			
		else if (CtxGallery.isMediaType(intent.getType())) {
        	Log.d(TAG, intent.getType());
        	isGalleryRead = true;
        }
		else if (CtxGallery.isGenericIntent(intent)) {		// used on filterBlockedGalleryReadIntent
        	Log.d(TAG, "Media intent type */* intercepted");
        	isGalleryRead = true;        	
        }

		return isGalleryRead;
	}
	
	/**
	 * Returns the same intent object; it is changed only when it is a gallery read and the policy
	 * blocks.
	 */
	public static Intent filterBlockedGalleryReadIntent(Intent intent) {
		if (CtxGallery.isGalleryReadIntent(intent)) {
			if (PolicyManager.isBlocked("Gallery", false))
			{
				if (CtxGallery.isGenericIntent(intent)) {
					// generic */* requests are redirected to non-media types
					PolicyManager.isBlocked("Gallery", true);
					intent.setType("application/*");
					intent.putExtra(Intent.EXTRA_MIME_TYPES, galleryExceptionMimeTypes);
				}
				else {
					if (CtxGallery.isBothImageVideoTypeIntent(intent)) {
						Log.d(TAG, "Media type containing both image and video intercepted");
						PolicyManager.isBlocked("Gallery", true);
					}
					// Non-generic media intents are limited to the package
					// PolicyManager.getPackageName() returns, so only that package can resolve
					// them.
					intent.setPackage(PolicyManager.getPackageName());
				}
			}
		}
		return intent;
	}
	
	public static Boolean isMediaQueryBlocked(Uri uri, String selection) {
		
		boolean ret = false;
		
		 // A null uri returns false even when the selection mentions media_type, unlike
		 // isBlockedMedia, which tests the selection on its own.
		 if (uri != null) {
			if (CtxGallery.isMediaUri(uri) ||
				CtxGallery.isMediaSelection(selection)) {
 				 Log.d(TAG, "isMediaQuery: Media intent intercepted" );
				 if (PolicyManager.isBlocked("Gallery", true))
					 ret = true;
			 }
		 }
		
		 return ret;
    }
	
	/**
	 * Either a media URI or a media_type selection is enough to block; the policy is asked again
	 * for the selection only when the URI check did not return.
	 */
	public static Boolean isBlockedMedia(Uri uri, String selection) {
		boolean ret = false;
		
	     if (CtxGallery.isMediaUri(uri)) {
	    	 Log.d(TAG, "Media query intercepted uri: " + uri);
	     	 if(PolicyManager.isBlocked("Gallery", true)) {
	     		return true;
	     	 }
	     }
	     
	     if (CtxGallery.isMediaSelection(selection)) {
        	 Log.d(TAG, "Media query intercepted selection: " + selection);
        	 if(PolicyManager.isBlocked("Gallery", true)) {
        		 return true;
        	 }
	     }
	     
    	 return ret;
    }
    
    private static Boolean isBothImageVideoTypeIntent(Intent intent) {
		return intent.getType()==null ? false : intent.getType().contains(INTENTTYPE_IMAGE) && intent.getType().contains(INTENTTYPE_VIDEO);
	}
    
	private static Boolean isGenericIntent(Intent intent) {
		return intent.getType()==null ? false : intent.getType().contains("*/*");
	}
	
	private static Boolean isMediaType(String type) {
		return type==null ? false : (type.contains(INTENTTYPE_IMAGE) || 
										type.contains(INTENTTYPE_VIDEO) || 
										type.contains("vnd.android.cursor.dir/image") || 
										type.contains("vnd.android.cursor.dir/video"));										
	}

	private static Boolean isMediaUri(Uri uri) {
		// Because this is a substring match, item URIs that extend the external images or video
		// URI also match.
		return uri==null ? false : (uri.toString().contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()) || uri.toString().contains(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));		
	}
	
	private static Boolean isMediaSelection(String selection) {
		return selection==null ? false : selection.contains("media_type");
	}
}
