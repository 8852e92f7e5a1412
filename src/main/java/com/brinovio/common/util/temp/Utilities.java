/*
 * Static helpers for Android views, text measurement, time-zone shifts and string templating. Many
 * helpers reach private framework fields or methods by reflection and report failure as false or
 * null after printing the stack trace, rather than throwing. Text helpers share two lazily created
 * static paints whose text size each call overwrites. The remaining helpers are independent: none
 * depends on another being called first.
 */
package com.brinovio.common.util.temp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinovio.common.util.Should;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.TimeZone;

public final class Utilities {
	/**
	 * Next value handed out by generateID; each call returns it and then increments it, so the
	 * first call yields 1610612736 and the second 1610612737.
	 */
	private static int id_base = 1610612736;
	/**
	 * Both paints get their transfer mode once in the static block below, so they are ready before
	 * any caller reads them.
	 */
	public static final Paint clearPaint = new Paint();
	public static final Paint srcPaint = new Paint();
	/**
	 * Created on first use by the text helpers and shared by all of them; setTextSize on every
	 * call means no size carries over between calls.
	 */
	private static Paint paint;
	private static TextPaint textPaint;
	private static final int OVER_SCROLL_IF_CONTENT_SCROLLS = 1;
	private static final int OVER_SCROLL_NEVER = 2;
	private static final String SCROLLBAR_DRAWABLE_SET_VERTICAL_THUMB = "setVerticalThumbDrawable";
	private static final String SCROLLBAR_DRAWABLE_SET_VERTICAL_TRACK = "setVerticalTrackDrawable";
	private static final String SCROLLBAR_DRAWABLE_SET_HORIZONTAL_THUMB = "setHorizontalThumbDrawable";
	private static final String SCROLLBAR_DRAWABLE_SET_HORIZONTAL_TRACK = "setHorizontalTrackDrawable";
	private static final String EDGEGLOW_TOP = "mEdgeGlowTop";
	private static final String EDGEGLOW_BOTTOM = "mEdgeGlowBottom";
	private static final String EDGEGLOW_LEFT = "mEdgeGlowLeft";
	private static final String EDGEGLOW_RIGHT = "mEdgeGlowRight";
	private static final int SYSTEM_UI_FLAG_HIDE_NAVIGATION = 2;
	
	public static boolean sLockWebHorizonScrollTemporary = false;
	static {
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}
	
	public static int generateID() {
		return id_base++;
	}
	
    public static ColorStateList getColorStateList (int normal, int pressed, int selected) {
    	try {
            // Colors are matched by index to the state sets below; ColorStateList picks the first
            // matching set, so the empty set, which matches everything, must stay last or it would
            // hide selected and pressed.
            int [] _colors = new int [] { selected, pressed, normal };
            
            int [] [] _states = new int [] [] { 
            		{android.R.attr.state_selected},
                    {android.R.attr.state_pressed},
                    { } 
            };
            
            return new ColorStateList(_states, _colors);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     * Adds each view's left and top while walking up parents, giving the child's position in the
     * ancestor's coordinates without subtracting scroll offsets; returns false if the chain ends
     * before reaching ancestor, leaving partial sums in location.
     */
    public static boolean getChildLocationRelativeToAncestors(View ancestor, View child, int [] location) {
    	if (child != null && ancestor != null && location != null) {
    		location[0] = child.getLeft();
        	location[1] = child.getTop();
    		
        	ViewParent p = child.getParent();
    		View view;
        	while (p instanceof View && p != ancestor) {
        		view = (View) p;
        		location[0] += view.getLeft();
        		location[1] += view.getTop();
        		p = view.getParent();
        	}
        	return p == ancestor;
    	}
    	
    	return false;
    }

    public static float convertSpToPixels(Context context, float sp) {
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = sp * metrics.scaledDensity;
	    return px;
	}
    
    public static float convertDipToPixels(Context context, float dip) {
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // The added 0.5 makes a later int cast round to nearest: 10 dip at density 1.25 gives 12.5
	    // + 0.5 = 13.0, which casts to 13.
	    float px = dip * metrics.density+0.5f;
	    return px;
	}
    
    public static String cutStringForWidth(String srcString, int textPxSize, int maxWidth, TextUtils.TruncateAt at) {
    	if (paint == null) {
    		paint = new Paint();
    	}
    	if (textPaint == null) {
    		textPaint = new TextPaint();
    	}
    	
    	// Null and maxWidth of zero or less give null, while an empty string comes back unchanged.
    	if (srcString == null) {
    		return null;
    	} else if (srcString.length() == 0) {
    		return srcString;
    	} else if (maxWidth <= 0) {
    		return null;
    	}
    	
    	paint.setTextSize(textPxSize);
    	textPaint.set(paint);
    	// Ellipsizes to fit maxWidth pixels at the given text size, placing the ellipsis where at
    	// says.
    	CharSequence charSequence = TextUtils.ellipsize(srcString, textPaint, maxWidth, at);
    	return String.valueOf(charSequence);
    }
    
    public static int getStringWidth(float textPxSize, String srcString) {
    	int _width = 0;
    	// Yields 0 for a null string or a non-positive size; otherwise the measured width
    	// truncated to int.
    	if(textPxSize > 0 && srcString != null) {
	    	if(paint == null)
	    		paint = new Paint();
	    	paint.setTextSize(textPxSize);
	    	_width = (int)paint.measureText(srcString);
    	}
    	
		return _width;
    }
    
	public static boolean hideNavigationBar(View view) {
		try {
			// Called by reflection; any failure, including a missing method, yields false.
			Method method = View.class.getMethod("setSystemUiVisibility", int.class);
			method.invoke(view, SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean setScrollbarVerticalThumbDrawable(View view, Drawable drawable) {
		return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_VERTICAL_THUMB);
	}
	
	public static boolean setScrollbarVerticalTrackDrawable(View view, Drawable drawable) {
		return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_VERTICAL_TRACK);
	}
	
	public static boolean setScrollbarHorizontalThumbDrawable(View view, Drawable drawable) {
		return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_HORIZONTAL_THUMB);
	}
	
	public static boolean setScrollbarHorizontalTrackDrawable(View view, Drawable drawable) {
		return setScrollbarDrawable(view, drawable, SCROLLBAR_DRAWABLE_SET_HORIZONTAL_TRACK);
	}
	
	public static boolean setScrollbarDrawable(View view, Drawable drawable, String method) {
		try {
			Object scrollBarDrawableObj = getScrollBarDrawableObject(view);
			if (scrollBarDrawableObj != null) {
				// Looks up a public one-argument setter by name on the runtime class of the
				// scrollbar object; a missing method throws and yields false.
				Method method1 = scrollBarDrawableObj.getClass().getMethod(method, Drawable.class);
				method1.invoke(scrollBarDrawableObj, drawable);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static Object getScrollBarDrawableObject(View view) {
		try {
			// Reads the private mScrollCache of View and then its scrollBar field; null when the
			// cache is not yet set or either field is absent.
			Field scrollCacheField = View.class.getDeclaredField("mScrollCache");
			scrollCacheField.setAccessible(true);
			Object scrollCacheObj = scrollCacheField.get(view);
			if (scrollCacheObj == null) {
				return null;
			}
			
			Field scrollBarField = scrollCacheObj.getClass().getDeclaredField("scrollBar");
			scrollBarField.setAccessible(true);
			return scrollBarField.get(scrollCacheObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static void setCursorDrawableRes(TextView view) {
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				Field cursorDrawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
				cursorDrawableResField.setAccessible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static Object getCursorDrawableArrayObject(TextView view) {
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				Field editorField = TextView.class.getDeclaredField("mEditor");
				editorField.setAccessible(true);
				Object editorObj = editorField.get(view);
				if (editorObj == null) {
					return null;
				}

				// The editor's mCursorDrawable is read as an array; callers write into it with
				// Array.set.
				Field cursorDrawableField = editorObj.getClass().getDeclaredField("mCursorDrawable");
				cursorDrawableField.setAccessible(true);
				return cursorDrawableField.get(editorObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static void setCursorDrawable(TextView view, Drawable cursor) {
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				Utilities.setCursorDrawableRes(view);
				Object cursorDrawableArrayObj = getCursorDrawableArrayObject(view);
				if (cursorDrawableArrayObj == null) {
					return;
				}
				// The same drawable goes into slots 0 and 1; a shorter array throws inside the try
				// and is only printed.
				Array.set(cursorDrawableArrayObj, 0, cursor);
				Array.set(cursorDrawableArrayObj, 1, cursor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//invoke View.setOverScrollMode to enable or disable overScroll
	public static boolean enableEdgeEffect(View view) {
		return setViewOverScrollMode(view, OVER_SCROLL_IF_CONTENT_SCROLLS);
	}
	
	public static boolean disableEdgeEffect(View view) {
		return setViewOverScrollMode(view, OVER_SCROLL_NEVER);
	}
	
	private static boolean setViewOverScrollMode(View view, int mode) {
		try {
			// Mode values 1 and 2 come from the constants above and are passed straight to
			// setOverScrollMode; false on any reflection failure.
			Method method = View.class.getMethod("setOverScrollMode", int.class);
			method.invoke(view, mode);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static EditText editViewClickSelectAll(final Context context, EditText editViewBeSet) {
		return Utilities.editTextViewClickSelectName(context, editViewBeSet, true);
	}
	
	public static EditText editTextViewClickSelectName(final Context context, EditText editViewBeSet, final boolean is_select_all) {
		// setFocusable(false) also turns off focusable-in-touch-mode, so the first click passes
		// the check below, while later clicks skip it and the field behaves normally.
		editViewBeSet.setFocusable(false);
		editViewBeSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.isFocusableInTouchMode() == false) {
					v.setFocusableInTouchMode(true);
					Should.beTrue(v instanceof EditText);
					
					EditText editText = (EditText) v;
					if (is_select_all) {
						editText.selectAll();
					} else {
						// Selects the text before the last dot: "photo.jpg" selects 0..5, "photo".
						// With no dot or a leading dot (index 0 or -1) the selection is left
						// unchanged.
						String text = editText.getText().toString();
						int index = text.lastIndexOf('.');
						if (index > 0) {
							editText.setSelection(0, index);
						}
					}
					
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
				}
			}
		});
		
		return editViewBeSet;
	}

    public static long convertTime(long time, TimeZone from, TimeZone to){
         // getTimeZoneOffset returns to minus from in every branch, so a time at UTC+8 converted
         // to UTC-5 moves by -13 hours.
         return time +getTimeZoneOffset(time, from, to);
    }

    private static long getTimeZoneOffset(long time, TimeZone from, TimeZone to){
        long offset = 0;
        int fromOffset = from.getOffset(time);
        int toOffset = to.getOffset(time);
        if (fromOffset >= 0) {
            if (toOffset > 0) {
                // Four sign cases all reduce to toOffset - fromOffset; for example from =
                // +28800000, to = -18000000 gives -(28800000 + 18000000) = -46800000 ms.
                offset = (fromOffset - toOffset)*(-1);
            } else {
                offset = fromOffset + Math.abs(toOffset);
                offset = offset*(-1);
            }
        } else {
            if (toOffset <= 0) {
                offset = Math.abs(fromOffset) - Math.abs(toOffset);
            } else {
                offset = toOffset + Math.abs(fromOffset);
            }
        }

        return offset;
    }
    
    
    /**
     * Unlike getChildLocationRelativeToAncestors, this subtracts each parent's scroll offset and
     * stops at the first parent whose height is at least mark_height, without adding that parent's
     * position.
     */
    public static void getGlobalLocation(View view, Point point, int mark_height) {
    	point.x = view.getLeft();
    	point.y = view.getTop();
        ViewParent p = view.getParent();
		View view1;
    	while (p instanceof View && ((View)p).getHeight() < mark_height) {
    		view1 = (View) p;
    		point.x += view1.getLeft();
    		point.y += view1.getTop();
    		
    		
    		point.x -= view1.getScrollX();
    		point.y -= view1.getScrollY();
    		p = view1.getParent();
    	}
    }

	public static String formatString(String string, String ...args) {
		if (string != null) {
			for (int i = 0; i < args.length; i++) {
				// Replaces [spstr1] with args[0], [spstr2] with args[1] and so on in order:
				// "[spstr1] of [spstr2]" with "a", "b" gives "a of b". A null argument becomes
				// "null", and a placeholder inserted by an earlier argument is itself replaced
				// later.
				string = string.replace("[spstr" + (i + 1) + "]", "" + args[i]);
			}
		}
		return string;
	}
     
	public static String formatString(String string, int ...args) {
		if (string != null) {
			for (int i = 0; i < args.length; i++) {
				string = string.replace("[spstr" + (i + 1) + "]", "" + args[i]);
			}
		}
		return string;
	}

    public static byte[] encodeAccountInfo(byte[] originalByte) {
		// Scrambles the byte order using a key derived from the last byte; the key is appended as an extra trailing byte
    	byte[] newbyte = new byte[originalByte.length+1];
    	// An empty array throws ArrayIndexOutOfBoundsException here. With four bytes and key 3,
    	// walking i from 3 down puts byte 3 at the front and bytes 2, 1, 0 from the back, giving
    	// [b3, b0, b1, b2, '3'].
    	int i, desc_idx = (originalByte.length - 1);
    	int index = 0, okey = 0, nkey = 0;
    	okey = originalByte[desc_idx]%3+2;
    	nkey = okey;
    	
    	index = 0;
    	desc_idx = (originalByte.length - 1);
    	// Indices divisible by nkey fill from the front and the rest fill from position length-1
    	// backward; the two meet exactly, leaving the extra last slot for the key.
    	for (i = (originalByte.length - 1); i >= 0; i--) {
    		if (i % nkey == 0) {
    			newbyte[index++] = originalByte[i];
    		} else {
    			newbyte[desc_idx--] = originalByte[i];
    		}
    	}
    	newbyte[newbyte.length -1] = (byte) (48 + nkey);
    	return newbyte;
	}
    
    public static String getRealPathFromURI(Context context, Uri contentUri) {
    	String result = "";
    	// Returns "" for a null context, an empty result or a missing DATA column, and falls back
    	// to the URI's own path when the query returns no cursor; the cursor is closed in finally
    	// on every path.
    	if (context != null) {
	    	Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null); 
	        if (cursor == null) {
	            result = contentUri.getPath();
	        } else { 
	            try {
	                if (cursor.moveToFirst()) { 
	                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
	                    if (idx >= 0) {
	                        result = cursor.getString(idx); 
	                    }
	                }
	            } finally {
	                cursor.close();
	            }
	        }
    	}
        return result;
    }
    
    public static void lockWebHorizonScrollTemporary(boolean lock) {
    	// The flag is a public static field, so the setting applies process-wide until changed
    	// again.
    	Utilities.sLockWebHorizonScrollTemporary = lock;
    }
    
    public static String getSuitableString(int textPxSize, String srcString, int maxWidth) {
    	if (paint == null) {
    		paint = new Paint();
    	}
    	
    	if (paint == null || srcString == null || srcString.trim().length() == 0 || maxWidth <= 0) {
    		return "";
    	}
    	
    	paint.setTextSize(textPxSize);
    	// breakText counts the characters, measured from the start, that fit within maxWidth; the
    	// prefix of that length is returned.
    	int length = paint.breakText(srcString, 0, srcString.length(), true, maxWidth, null);
    	if (length > 0 && length <= srcString.length()) {
    		return (String) srcString.substring(0, length);
    	}
    	// Reached when not even one character fits (length 0), in which case the whole string is
    	// returned rather than an empty one.
    	return srcString;
    }
    
    
	public static boolean setEdgeEffectDrawable(ScrollView view, Drawable edgeDrawable, Drawable glowDrawable) {
		boolean isSuccess = true;
		// The non-short-circuit & makes sure both edges are attempted even if the first fails; the
		// result is true only if both succeed.
		isSuccess = setEdgeEffectDrawable(view, ScrollView.class, EDGEGLOW_TOP, edgeDrawable, glowDrawable) & isSuccess;
		isSuccess = setEdgeEffectDrawable(view, ScrollView.class, EDGEGLOW_BOTTOM, edgeDrawable, glowDrawable) & isSuccess;
		return isSuccess;
	}
	
	public static boolean setEdgeEffectDrawable(HorizontalScrollView view, Drawable edgeDrawable, Drawable glowDrawable) {
		boolean isSuccess = true;
		isSuccess = setEdgeEffectDrawable(view, HorizontalScrollView.class, EDGEGLOW_LEFT, edgeDrawable, glowDrawable) & isSuccess;
		isSuccess = setEdgeEffectDrawable(view, HorizontalScrollView.class, EDGEGLOW_RIGHT, edgeDrawable, glowDrawable) & isSuccess;
		return isSuccess;
	}
	
	public static boolean setEdgeEffectDrawable(AbsListView view, Drawable edgeDrawable, Drawable glowDrawable) {
		boolean isSuccess = true;
		isSuccess = setEdgeEffectDrawable(view, AbsListView.class, EDGEGLOW_TOP, edgeDrawable, glowDrawable) & isSuccess;
		isSuccess = setEdgeEffectDrawable(view, AbsListView.class, EDGEGLOW_BOTTOM, edgeDrawable, glowDrawable) & isSuccess;
		return isSuccess;
	}
	
	private static boolean setEdgeEffectDrawable(View view, Class<?> theClass, String field, Drawable edgeDrawable, Drawable glowDrawable) {
		try {
			// The field is looked up on theClass, not on the view's runtime class, so subclasses
			// still reach the parent's edge-glow field; a null field value throws at getClass and
			// yields false.
			Field edgeEffectField = theClass.getDeclaredField(field);
			edgeEffectField.setAccessible(true);
			Object edgeEffectObject = edgeEffectField.get(view);
			Class<?> edgeEffectClass = edgeEffectObject.getClass();
			
			Field edgeDrawableField = edgeEffectClass.getDeclaredField("mEdge");
			edgeDrawableField.setAccessible(true);
			edgeDrawableField.set(edgeEffectObject, edgeDrawable);
			
			Field glowDrawableField = edgeEffectClass.getDeclaredField("mGlow");
			glowDrawableField.setAccessible(true);
			glowDrawableField.set(edgeEffectObject, glowDrawable);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
