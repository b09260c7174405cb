/*
 * Routes clipboard reads and writes across the clipboard lists that PolicyManager supplies,
 * through one instance created on first use. Reads walk the paste clipboards in order and take the
 * first one that yields content, resetting those before it that yield nothing; getPrimaryClip also
 * resets every one after it. Writes fill every copy clipboard and then reset each clipboard that
 * policy clears on copy. Change listeners are added to and removed from the public clipboard only.
 */
package com.pelvaro.APIContainment.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.util.Log;

import com.pelvaro.APIContainment.policies.PolicyManager;

import java.util.List;

public class CtxClipboardStrategy {

	private static CtxClipboardStrategy strategy = null;
	
	private CtxClipboardStrategy()
	{
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static CtxClipboardStrategy getStrategy()
	{
		if(null == strategy) 
			strategy = new CtxClipboardStrategy();
		return strategy;
	}
	
	/*  for clipboard monitoring */
	
	public void addPrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener what) { 
		CtxClipboardImpl clipboard = PolicyManager.getPublicClipboard();
		clipboard.addPrimaryClipChangedListener(what);
    } 
	
	/* returns the clip of the first paste clipboard that holds text;
	   every other clipboard is reset */
	public ClipData getPrimaryClip()
	{	
		Log.d("ctxClipboardStrategy", "getPrimaryClip");
	    List<CtxClipboardImpl> clipboards = PolicyManager.getPasteClipboards();
	    ClipData lastValidClipData = null;
	    for (CtxClipboardImpl it : clipboards)
	    {
            CharSequence clipDataCS = it.getText();
	    	// Once a clip has been taken, every later clipboard is reset too, so for paste
	    	// clipboards [A empty, B holding "hi", C holding "x"], A and C are reset and B's clip
	    	// is returned; null comes back when none holds text, including for an empty list.
	    	if ((null != lastValidClipData) || (null == clipDataCS) || (clipDataCS.length() == 0)) {
	            it.reset();
	    	}
	    	else
	    	{
	    		lastValidClipData = it.getPrimaryClip();
	    		
	    	}
	    }
	    return lastValidClipData;
	}

	public ClipDescription getPrimaryClipDescription() {
		Log.d("ctxClipboardStrategy", "getPrimaryClipDescription");
        List<CtxClipboardImpl> clipboards = PolicyManager.getPasteClipboards();
        for (CtxClipboardImpl it : clipboards)
        {
            // Returns at the first clipboard that has a clip, so clipboards after it are neither
            // read nor reset.
            if (null != it.getPrimaryClip())
            {   
                return it.getPrimaryClip().getDescription();
            }
            else
            {
                // to reset existing clip data on this clipboard, not to get it now.
                it.reset();
            }
        }
        // pick the description of only clip data which is first available.
        return null;
    }

	public CharSequence getText() 
	{
		Log.d("ctxClipboardStrategy", "getText");
	    List<CtxClipboardImpl> clipboards = PolicyManager.getPasteClipboards();
		CharSequence cs= "";
	    for (CtxClipboardImpl it : clipboards)
	    {
    		cs = null;
	    	// From HONEYCOMB on, the text comes from the first item of the primary clip, and a
	    	// clip with no items counts as empty.
	    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	    		ClipData cd = it.getPrimaryClip();
	    		if (null != cd && cd.getItemCount() > 0)
	    			cs = cd.getItemAt(0).getText();
	    	}
	    	else
	    		cs = it.getText();
	    	// The first non-empty text wins and only the clipboards before it are reset; if none
	    	// has text, an empty string is returned rather than null.
	    	if (null != cs && cs.length() > 0)
	    		return cs;
            it.reset();
	    }
	    return "";
	}
	
	public boolean hasPrimaryClip() 
	{
		Log.d("ctxClipboardStrategy", "hasPrimaryClip");
		
        List<CtxClipboardImpl> clipboards = PolicyManager.getPasteClipboards();
        boolean hasData = false;
        for (CtxClipboardImpl it : clipboards)
        {
            // The non-short-circuit | calls hasPrimaryClip on every clipboard even after one has
            // returned true; the result is false for an empty list.
            hasData = it.hasPrimaryClip() | hasData;
        }
		return hasData;	
	}
	
	public boolean hasText() 
	{
		Log.d("ctxClipboardStrategy", "hasText");
        List<CtxClipboardImpl> clipboards = PolicyManager.getPasteClipboards();
        boolean hasText = false;
        for (CtxClipboardImpl it : clipboards)
        {
            hasText = it.hasText() | hasText;
        }
		return hasText;
	}
	
	public void setPrimaryClip(ClipData clip)
	{
		Log.d("ctxClipboardStrategy", "setPrimaryClip");
        List<CtxClipboardImpl> clipboards = PolicyManager.getCopyClipboards();
        for (CtxClipboardImpl it : clipboards)
        {
            it.setPrimaryClip(clip);
            // Clipboards other than the system one also get the first item's text, so the clip
            // must have at least one item whenever such a clipboard is in the copy list.
            if (!it.isAndroidSystemClipboard())
                it.setText(clip.getItemAt(0).getText());
        }

        clipboards = PolicyManager.getClipboardsToClearOnCopy();
        for (CtxClipboardImpl it : clipboards)
        {
            it.reset();
        }

    }

	/**
	 * Both text setters call this after writing, so clear-on-copy clipboards are emptied only once
	 * all copy clipboards hold the new text.
	 */
	void postProcessSetText()
	{
		List<CtxClipboardImpl> clipboards = PolicyManager.getClipboardsToClearOnCopy();
        for (CtxClipboardImpl it : clipboards)
        {
               it.reset();
        }
	}
	
	public void setText(CharSequence text)
	{
		Log.d("ctxClipboardStrategy", "setText");
        List<CtxClipboardImpl> clipboards = PolicyManager.getCopyClipboards();
        for (CtxClipboardImpl it : clipboards)
        {
            it.setText(text);
        	// From HONEYCOMB on, each clipboard also receives a label-less plain-text clip holding
        	// the same text.
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                ClipData cd = ClipData.newPlainText(null, text);
                it.setPrimaryClip(cd);
            }
        }

        postProcessSetText();
    }
	
	public void setTextSamsung(CharSequence text)
	{
		Log.d("ctxClipboardStrategy", "setText");
        List<CtxClipboardImpl> clipboards = PolicyManager.getCopyClipboards();
        for (CtxClipboardImpl it : clipboards)
        {
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        		// From HONEYCOMB on, only CtxLocalClipboard instances get setText while every copy
        		// clipboard gets the plain-text clip; older releases get setText alone.
        		if (it instanceof CtxLocalClipboard)
        			it.setText(text);
                ClipData cd = ClipData.newPlainText(null, text);
                it.setPrimaryClip(cd);
            }
        	else
        		it.setText(text);
        }

        postProcessSetText();

	}
	
	public void removePrimaryClipChangedListener(ClipboardManager.OnPrimaryClipChangedListener what) {
		CtxClipboardImpl clipboard = PolicyManager.getPublicClipboard();
		clipboard.removePrimaryClipChangedListener(what);
    } 
}
